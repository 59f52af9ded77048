package com.zalvoro.monster;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.SpawnPacks;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.ShieldDef;
import com.zalvoro.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

/** A small melee greenskin. A naturally spawned goblin gets a random light kit
 *  via {@link #equipRandom}; a gang member gets a fuller kit via {@link #equipGang}.
 *  Every piece of gear it wears lowers its own base armor, toughness or damage
 *  to offset the gear's stats, so an equipped goblin is not much stronger than
 *  a bare one. */
public class GoblinEntity extends Monster {
    // texture names of the goblin skins
    public static final String[] SKIN_NAMES = {"goblin_green", "goblin_olive", "goblin_moss"};

    /** whether a kit has been applied yet (so re-load/spawn doesn't redo it). */
    private boolean geared = false;

    /** chance that an armed goblin in the random kit also carries a GOBLIN shield. */
    public static final float SHIELD_CHANCE = 0.3f;
    /** drop chance of the goblin shield. */
    public static final float SHIELD_DROP = 0.05f;

    public GoblinEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 12.0D)
            .add(Attributes.ATTACK_DAMAGE, 2.5D)
            .add(Attributes.MOVEMENT_SPEED, 0.3D)
            .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    // goblins are always treated as the small (baby) variant
    @Override
    public boolean isBaby() { return true; }

    // but, unlike a baby, a slain goblin still leaves its experience and gear
    @Override
    public boolean shouldDropExperience() { return true; }

    @Override
    protected boolean shouldDropLoot() { return true; }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // retaliate and rally other goblins, hunt players, and go after whatever MonsterPrey counts as prey.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, GoblinEntity.class).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // The 10 is the random-interval argument, so this prey check runs less often than the
        // player check above it.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, false, false,
            living -> MonsterPrey.isPrey(living)));
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // Natural spawns come one at a time. Groups only come from SpawnPacks in finalizeSpawn.
        return 1;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData ret = super.finalizeSpawn(level, difficulty, type, data);
        RandomSource rnd = level.getRandom();
        // only a goblin that hasn't been equipped yet gets the random kit here.
        if (!geared) {
            equipRandom(rnd, 0.6f, 0.25f);
        }
        // Companions are spawned after this goblin's own kit is settled. ret is still returned, so
        // the parent's spawn data passes through unchanged.
        SpawnPacks.spawnCompanions(this, level, difficulty, type, data);
        return ret;
    }

    /** the random light kit: a weapon at {@code weaponChance} (cleaver or spear),
     *  possibly with a shield, and each armor piece at {@code armorChance}. */
    public void equipRandom(RandomSource rnd, float weaponChance, float armorChance) {
        // The flag is set before any roll, so a goblin that rolls no gear at all still counts as
        // geared. finalizeSpawn and a reload will then not roll it again.
        geared = true;

        // Weapon: 60% cleaver, otherwise spear; an armed goblin may also get a
        // shield. Low drop rates so they're not a gear mine.
        if (rnd.nextFloat() < weaponChance) {
            // This roll only happens after the weapon roll succeeds. Overall, 0.6 × 0.6 = 36% of
            // goblins spawn with a cleaver and 24% with a spear.
            if (rnd.nextFloat() < 0.6f) {
                give(EquipmentSlot.MAINHAND, ModItems.GOBLIN_CLEAVER.get(), 0.06f);
            } else {
                give(EquipmentSlot.MAINHAND, ModItems.GOBLIN_SPEAR.get(), 0.06f);
            }
            // With the random kit, 0.6 × 0.3 = 18% of goblins end up with a shield.
            if (rnd.nextFloat() < SHIELD_CHANCE) {
                give(EquipmentSlot.OFFHAND, ModItems.shield(ShieldDef.GOBLIN), SHIELD_DROP);
            }
        }

        // each GOBLIN armor piece rolled on its own.
        EquipmentSlot[] body = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (EquipmentSlot s : body) {
            if (rnd.nextFloat() < armorChance) {
                give(s, ModItems.armor(ArmorSet.GOBLIN, s), 0.04f);
            }
        }
    }

    /** the gang kit: every member is armed, shields and GOBLIN armor are more
     *  common than in {@link #equipRandom}, and the leader gets the full set. */
    public void equipGang(RandomSource rnd, boolean leading) {
        geared = true;

        // mainhand: always armed; the leader carries a spear, the others a spear
        // 40% of the time and a cleaver otherwise.
        boolean cleaver = !leading && !(rnd.nextFloat() < 0.4f);
        give(EquipmentSlot.MAINHAND,
            cleaver ? ModItems.GOBLIN_CLEAVER.get() : ModItems.GOBLIN_SPEAR.get(), 0.08f);

        // the leader always has a shield, the rest sometimes
        if (leading || rnd.nextFloat() < 0.3f) {
            give(EquipmentSlot.OFFHAND, ModItems.shield(ShieldDef.GOBLIN), SHIELD_DROP);
        }

        // body: most pieces present; the leader always wears the full set.
        EquipmentSlot[] body = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (EquipmentSlot s : body) {
            // A follower wears 0.65 × 4 = 2.6 pieces on average. The leader always wears all four.
            if (leading || rnd.nextFloat() < 0.65f) {
                give(s, ModItems.armor(ArmorSet.GOBLIN, s), 0.05f);
            }
        }
    }

    /** equip an item in a slot, set its drop chance and apply the stat compensation. */
    private void give(EquipmentSlot slot, Item item, float dropChance) {
        this.setItemSlot(slot, new ItemStack(item));
        this.setDropChance(slot, dropChance);
        compensate(slot, item);
    }

    /** lower the goblin's own stats to offset the gear in a slot: the shield
     *  offsets its armor, the weapon lowers attack damage (more for the cleaver
     *  than the spear), and each armor piece lowers armor by its slot and
     *  toughness by a fixed amount. */
    private void compensate(EquipmentSlot slot, Item item) {
        if (slot == EquipmentSlot.OFFHAND) {
            // shield: offsets only its armor, not toughness
            setModifier(Attributes.ARMOR, ZalvoRo.id("goblin_gear_" + slot.getName()), -ShieldDef.GOBLIN.armor);
            return;
        }
        double armor = switch (slot) {
            // These values are ADD_VALUE amounts taken off the goblin's base. A full GOBLIN set
            // adds up to 2+5+4+2 = -13 armor and 4 × -2 = -8 toughness.
            case HEAD, FEET -> -2.0;
            case CHEST -> -5.0;
            case LEGS -> -4.0;
            default -> 0.0;
        };
        // Every slot gets its own id, so one piece of gear can only ever cancel itself.
        // Re-equipping a slot swaps its offset, but removing the gear leaves the offset in place.
        ResourceLocation id = ZalvoRo.id("goblin_gear_" + slot.getName());
        if (slot == EquipmentSlot.MAINHAND) {
            // the cleaver takes off a little more damage than the spear
            double dmg = item == ModItems.GOBLIN_CLEAVER.get() ? -1.5 : -1.0;
            setModifier(Attributes.ATTACK_DAMAGE, id, dmg);
        } else if (armor != 0.0) {
            setModifier(Attributes.ARMOR, id, armor);
            // also offset the toughness the armor piece adds
            setModifier(Attributes.ARMOR_TOUGHNESS, id, -2.0);
        }
    }

    /** replace-by-id, then add PERMANENT — giving twice must not double-stack. */
    private void setModifier(Holder<Attribute> attr, ResourceLocation id, double amount) {
        AttributeInstance inst = this.getAttribute(attr);
        // An entity whose attribute map lacks this attribute just skips the offset. It does not
        // fail.
        if (inst == null) return;
        // The old modifier is removed before the new one is added, because adding a permanent
        // modifier under an id that is already present is not a plain overwrite. If this order is
        // dropped, giving the same slot twice would stack or clash.
        inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    // Goblin has no sound set of its own, so it borrows the pillager's, pitched
    // up in getVoicePitch.
    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.PILLAGER_AMBIENT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PILLAGER_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PILLAGER_DEATH; }

    // higher voice than the pillager whose sounds it uses.
    @Override
    public float getVoicePitch() {
        // This gives a pitch from 1.6 up to, but not including, 1.9.
        return 1.6F + this.random.nextFloat() * 0.3F;
    }

    // --- persistence ---

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The flag is saved so a loaded goblin keeps its kit and is not re-rolled on spawn. A tag
        // written without "Geared" reads back as false.
        tag.putBoolean("Geared", this.geared);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.geared = tag.getBoolean("Geared");
    }

    // goblins are allied with other goblins and with their BruteKin kin.
    @Override
    public boolean isAlliedTo(Entity other) {
        // Goblins and kin count as allies before the parent's team rules are checked, so a team
        // setting cannot make two goblins hostile to each other.
        if (other instanceof GoblinEntity || BruteKin.kin(this, other)) {
            return true;
        }
        return super.isAlliedTo(other);
    }

    // accepts every spawn position
    @Override
    public boolean checkSpawnRules(LevelAccessor world, MobSpawnType spawnReason) {
        return true;
    }
}
