/*
 * Defines a boss guardian that has no weapon or spells of its own and instead copies another
 * guardian type picked at random from FORMS. The current form is a synced registry-id string,
 * empty when unformed. template() lazily builds a detached instance of that type, and race, class,
 * profile, spells, reach and servant count all delegate to it, with fallbacks when there is none.
 * customServerAiStep picks a new form when unformed, when formTimer runs out, or when another
 * third of health is lost. takeForm copies the weapon and sets attribute modifiers, and the
 * template's style decides which of three same-priority movement goals may run. Form and thirds
 * are saved, and loading re-derives the transient modifiers.
 */
package com.zalvoro.tomb;

import com.zalvoro.item.gear.HouyiBowItem;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Sakaar's Actor — a greater doppelgänger guardian. It takes the form of other
 * tomb guardians in turn, copying a share of their stats, their spells and their
 * weapon, and changes form over time and at each third of its health lost.
 */
public class SakaarsActorEntity extends TombGuardian implements RangedAttackMob {

    public static final int LEVEL = 100;
    /** Fraction of the copied form's stats and spell power. */
    public static final float COPY = 0.9F;

    public static final int FORM_TICKS = 600;
    public static final double GOLD_FACTOR = 5.0;
    /** The forms he can take. */
    public static final List<Supplier<? extends EntityType<? extends TombGuardian>>> FORMS = List.of(
            ModEntities.SEBASTIAN, ModEntities.SAKTEAR, ModEntities.COCOTUS,
            ModEntities.AURELLA, ModEntities.MARELLO, ModEntities.ARCHITECT);

    /**
     * Held in synced entity data so both server and client read the same form string. An empty
     * string means no form.
     */
    private static final EntityDataAccessor<String> FORM =
            SynchedEntityData.defineId(SakaarsActorEntity.class, EntityDataSerializers.STRING);
    /**
     * One modifier id is shared by all four attributes. set() removes it before adding, so each
     * attribute carries at most one form modifier.
     */
    private static final ResourceLocation FORM_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "actor_form");

    /** Cached template for the current form. */
    @Nullable
    private TombGuardian template;

    /**
     * A change is forced whenever the form is empty, so this starting value matters only after a
     * saved form is loaded: the next timed change then comes after 200 steps.
     */
    private int formTimer = 200;
    /**
     * The value -1 means no previous form, so the first draw may pick any entry. This index is not
     * saved, so after loading, the next draw may repeat the current form.
     */
    private int formIndex = -1;

    public enum Style { MELEE, BOW, CASTER }

    /** Thirds of health lost so far; each new one forces a new form. */
    private int thirdsTaken;

    public SakaarsActorEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        xpReward = 1000;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 330.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FORM, "");
    }

    @Override
    public int fixedLevel() {
        return LEVEL;
    }

    @Override
    public double goldFactor() {
        return GOLD_FACTOR;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));

        // The form sets the range: he strikes at sword's length and shoots at bow's.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3, true) {
            @Override
            public boolean canUse() {
                return style() == Style.MELEE && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return style() == Style.MELEE && super.canContinueToUse();
            }
        });
        // A speed of 1.0, one shot per 25 ticks, and shots within 18 blocks.
        goalSelector.addGoal(2, new RangedBowAttackGoal<>(this, 1.0, 25, 18.0F) {
            @Override
            public boolean canUse() {
                return style() == Style.BOW && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return style() == Style.BOW && super.canContinueToUse();
            }
        });
        // Caster forms keep their distance.
        goalSelector.addGoal(2, new TombGuardian.KeepDistanceGoal(8.0, 18.0) {
            @Override
            public boolean canUse() {
                return style() == Style.CASTER && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                // Continuing requires the same conditions as starting, so the goal ends as soon as
                // its start test would fail.
                return style() == Style.CASTER && canUse();
            }
        });

        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ---- The form ------------------------------------------------------

    @Override
    protected void equipGuardian() {
        // Nothing of his own: the form's hand is all he has.
    }

    public String formId() {
        return entityData.get(FORM);
    }

    /**
     * An instance of the current form's type, cached and rebuilt only when
     * the form changes.
     */
    @Nullable
    private TombGuardian template() {
        String id = formId();
        if (id.isEmpty()) {
            this.template = null;
            return null;
        }
        // The cache is rebuilt only when the cached instance's registry key no longer matches the
        // id string, so repeated calls for one form reuse one instance. If the type cannot be
        // created or is not a TombGuardian, the result is null and every caller falls back to its
        // unformed behaviour.
        if (template == null || !BuiltInRegistries.ENTITY_TYPE.getKey(template.getType()).toString().equals(id)) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
            this.template = type.create(level()) instanceof TombGuardian g ? g : null;
        }
        return template;
    }

    public Style style() {
        TombGuardian t = template();
        // Only these two form classes change range. Every other form, and having no form, fights
        // in melee.
        if (t instanceof AurellaEntity) {
            return Style.BOW;
        }
        if (t instanceof MarelloEntity) {
            return Style.CASTER;
        }
        return Style.MELEE;
    }

    private void takeForm(EntityType<? extends TombGuardian> type) {
        // The id must be set first because template() reads it. If no template can be built, the
        // id stays set but the weapon, stats and effects are left unchanged.
        entityData.set(FORM, BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        TombGuardian t = template();
        if (t == null) {
            return;
        }
        // The copy keeps the template's stack from being shared. A drop chance of zero means the
        // borrowed weapon never drops on death. This must come before applyFormAttributes, which
        // reads the new main-hand item.
        setItemSlot(EquipmentSlot.MAINHAND, t.getMainHandItem().copy());
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        applyFormAttributes(t);
        // The new form may fight at another range; drop the current path.
        getNavigation().stop();

        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1, getZ(), 30, 0.4, 0.8, 0.4, 0.02);
            server.sendParticles(ParticleTypes.WITCH, getX(), getY() + 1, getZ(), 20, 0.4, 0.8, 0.4, 0.02);
        }
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 1.2F, 0.8F);
        announce(Component.translatable("message.zalvoro.actor_form", t.getType().getDescription()));
    }

    /**
     * Each modifier is the form's base × 0.9 minus his own base, so base plus modifier equals 0.9
     * × the form's base. For example, a form with armour 8 gives 7.2 − 10 = −2.8, leaving a total
     * of 7.2. For attack, with a form base of 12 and a held weapon whose def damage is 6, the
     * modifier is 10.8 − 10 − 5 = −4.2.
     */
    private void applyFormAttributes(TombGuardian t) {
        // Base stats become COPY of the form's; the held weapon's own damage is
        // subtracted so it is not counted twice.
        double weapon = getMainHandItem().getItem() instanceof RpgWeaponItem w
                ? w.getDef().damage - 1.0 : 0.0;
        set(Attributes.ATTACK_DAMAGE, t.getAttributeBaseValue(Attributes.ATTACK_DAMAGE) * COPY
                - getAttributeBaseValue(Attributes.ATTACK_DAMAGE) - weapon);
        set(Attributes.ARMOR, t.getAttributeBaseValue(Attributes.ARMOR) * COPY
                - getAttributeBaseValue(Attributes.ARMOR));
        set(Attributes.ARMOR_TOUGHNESS, t.getAttributeBaseValue(Attributes.ARMOR_TOUGHNESS) * COPY
                - getAttributeBaseValue(Attributes.ARMOR_TOUGHNESS));
        set(Attributes.MOVEMENT_SPEED, t.getAttributeBaseValue(Attributes.MOVEMENT_SPEED) * COPY
                - getAttributeBaseValue(Attributes.MOVEMENT_SPEED));
    }

    /**
     * Removing before adding makes repeated calls replace the value rather than stack it. The
     * modifier is transient, so it is not written to the save and must be reapplied on load. An
     * attribute he lacks is skipped.
     */
    private void set(Holder<Attribute> attr, double amount) {
        AttributeInstance inst = getAttribute(attr);
        if (inst == null) return;
        inst.removeModifier(FORM_MODIFIER);
        inst.addTransientModifier(new AttributeModifier(FORM_MODIFIER, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Strips the current form: clears the form, its weapon and its attribute
     * modifiers.
     */
    public void unmask() {
        // With no form this is a no-op, so a repeated call plays no second sound or smoke.
        if (formId().isEmpty()) {
            return;
        }
        entityData.set(FORM, "");
        template = null;
        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // These are the same four attributes that applyFormAttributes sets, so afterwards his
        // stats are back to his own base values.
        for (Holder<Attribute> attr : List.of(
                Attributes.ATTACK_DAMAGE, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.MOVEMENT_SPEED)) {
            AttributeInstance inst = getAttribute(attr);
            if (inst != null) {
                inst.removeModifier(FORM_MODIFIER);
            }
        }
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1, getZ(), 30, 0.4, 0.8, 0.4, 0.02);
        }
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 1.2F, 0.5F);
        formTimer = 40;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity target = getTarget();
        // Without a living target nothing below runs, so the form timer is frozen and no health
        // thirds are counted.
        if (target == null || !target.isAlive()) {
            return;
        }
        // The Metamorphosis Seal keeps him from changing form.
        if (hasEffect(ModEffects.METAMORPHOSIS_SEAL)) {
            return;
        }

        // One forced change at each third of his health lost, counted once each.
        int thirds = (int) ((1.0F - getHealth() / getMaxHealth()) * 3.0F);
        // No form, form held too long, or a new third lost: he takes another.
        if (formId().isEmpty() || --formTimer <= 0 || thirds > thirdsTaken) {
            // The value is (1 − health / max) × 3, truncated. At 200 of 330 health that is 1.18 →
            // 1, at 100 it is 2.09 → 2. thirdsTaken only grows, so healing and losing the same
            // third again does not force another change. Because of short-circuiting, the timer is
            // decremented only while a form is held.
            thirdsTaken = Math.max(thirdsTaken, thirds);
            // The timer is reset on every change, forced or timed, so a forced change also
            // postpones the next timed one.
            formTimer = FORM_TICKS;
            int next;
            // Rerolls until the pick differs from the last one. The size check keeps the loop from
            // spinning forever when only one form exists.
            do {
                next = random.nextInt(FORMS.size());
            } while (next == formIndex && FORMS.size() > 1);
            formIndex = next;
            takeForm(FORMS.get(next).get());
        }
    }

    // ---- Copied profiles -------------------------------------------------

    @Override
    @Nullable
    public Race race() {
        TombGuardian t = template();
        // When unformed he reports his own doppelgänger race and lineage. When formed he reports
        // whatever the template returns, which may be null.
        return t == null ? Race.DOPPELGANGER : t.race();
    }

    @Override
    @Nullable
    public SubRace lineage() {
        TombGuardian t = template();
        return t == null ? SubRace.GREATER_DOPPELGANGER : t.lineage();
    }

    @Override
    @Nullable
    public RpgClass rpgClass() {
        TombGuardian t = template();
        // There is no class of his own, so this is null when unformed.
        return t == null ? null : t.rpgClass();
    }

    // His stat race is always the greater Doppelgänger's, whatever form he wears.

    @Override
    protected Race statRace() {
        return Race.DOPPELGANGER;
    }

    @Override
    protected SubRace statLineage() {
        return SubRace.GREATER_DOPPELGANGER;
    }

    @Override
    @Nullable
    public GreatTombMagic.Profile profile() {
        TombGuardian t = template();
        // Also null when unformed.
        return t == null ? null : t.profile();
    }

    @Override
    protected List<Spell> repertoire() {
        TombGuardian t = template();
        // An empty list when unformed, so he casts nothing until he takes a form.
        return t == null ? List.of() : t.repertoire();
    }

    @Override
    protected float castPower(Spell spell) {
        // Spells are cast at 0.9 of the normal power: a power of 20 becomes 18.
        return super.castPower(spell) * COPY;
    }

    @Override
    protected double meleeReach() {
        TombGuardian t = template();
        // Reach and servant count follow the form, and use the superclass values when there is
        // none.
        return t == null ? super.meleeReach() : t.meleeReach();
    }

    @Override
    protected int maxServants() {
        TombGuardian t = template();
        return t == null ? super.maxServants() : t.maxServants();
    }

    /** Aurella's solar shot, when he wears her form and holds a bow. */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Both the form and a held bow are required. Any other call does nothing.
        if (template() instanceof AurellaEntity && getMainHandItem().getItem() instanceof BowItem) {
            AurellaEntity.solarShot(this, target, power, COPY);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The aura runs only on the client and only while a matching bow is held. It is told
        // whether he is drawing it.
        if (level().isClientSide && getMainHandItem().getItem() instanceof HouyiBowItem) {
            HouyiBowItem.aura(level(), this, isUsingItem());
        }
    }

    // ---- Loot ------------------------------------------------------------

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Each uniform piece drops at 25%, the Blood Drinker at 50%.
        for (Item drop : new Item[] {
                ModItems.ACTOR_UNIFORM_CAP.get(), ModItems.ACTOR_UNIFORM.get(),
                ModItems.ACTOR_UNIFORM_TROUSERS.get(), ModItems.ACTOR_UNIFORM_BOOTS.get(),
                ModItems.BLOOD_DRINKER.get()}) {
            // Each item is rolled on its own. All five drop together only with a chance of 0.25⁴ ×
            // 0.5 ≈ 0.002.
            if (random.nextFloat() < (drop == ModItems.BLOOD_DRINKER.get() ? 0.5F : 0.25F)) {
                ItemEntity e = new ItemEntity(level, getX(), getY() + 1, getZ(), new ItemStack(drop));
                e.setUnlimitedLifetime();
                level.addFreshEntity(e);
            }
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ILLUSIONER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return SoundEvents.ILLUSIONER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ILLUSIONER_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // An empty string is saved when he is unformed, and reading skips restoring it.
        tag.putString("Form", formId());
        tag.putInt("Thirds", thirdsTaken);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as 0 and the empty string, so a tag without them loads with no thirds
        // taken and no form.
        thirdsTaken = tag.getInt("Thirds");
        String form = tag.getString("Form");
        if (!form.isEmpty()) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(form));
            // The main-hand item is restored by the superclass read before this, so the weapon
            // subtraction matches the saved weapon. The transient modifiers were not saved, so
            // they are rebuilt here.
            entityData.set(FORM, form);
            TombGuardian t = template();
            if (t != null && type != null) {
                applyFormAttributes(t);
            }
        }
    }
}
