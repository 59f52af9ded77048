package com.zalvoro.entity;

import com.zalvoro.combat.Runes;
import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.LegendaryWeaponItem;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgClass;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Archangel Flame — a holy flying summon.
 *
 * <p>High-armor, high-HP flying tank/fighter wreathed in angel fire. Two things make it specific:
 * <ul>
 *   <li><b>Ordinary-weapon resistance</b> — takes only {@value #ORDINARY_TAKEN} of the hit unless
 *       the attacker wields a magical weapon or used a magic (spell) hit. Enforced in {@link #hurt}.</li>
 *   <li><b>Holy bolts</b> — ranged HOLY spell projectiles for reach, plus a fiery sword for
 *       up-close work.</li>
 * </ul>
 * May drop its flaming sword or an Archangel armor piece on death.
 */
public class ArchangelFlameEntity extends PathfinderMob implements IOwnedMinion, MeleeHits.Striker {

    /** Fraction of a hit it takes {@code [0..1]} from an ORDINARY physical weapon (1 = full damage). */
    public static final float ORDINARY_TAKEN = 0.20f;

    /**
     * Holy bolts fire only when the target is more than 4 and less than 16 blocks away. These are
     * distances in blocks, compared squared in HolyFireGoal.canUse, so 16 to 256 in squared units.
     */
    private static final double BOLT_MIN = 4, BOLT_MAX = 16;
    /**
     * Ticks between bolts. At 20 ticks a second that is 2.5 seconds.
     */
    private static final int BOLT_COOLDOWN = 50;

    /** Chance {@code [0..1]} an Archangel drops the flaming sword on death. */
    public static final float SWORD_DROP_CHANCE = 0.05f;
    /** Chance {@code [0..1]} an Archangel drops a random Archangel armor piece on death. */
    public static final float ARMOR_DROP_CHANCE = 0.05f;

    /**
     * Null means an unowned angel. finalizeSpawn then makes it permanent and persistent.
     */
    private @Nullable UUID ownerId;
    /** Ticks until the angel fades; {@code <= 0} means it never fades. */
    private int lifeTicks = 1800;
    /**
     * A freshly spawned angel waits 20 ticks (one second) before its first bolt.
     */
    private int boltCooldown = 20;

    /** How long the angel lasts before fading (ticks). */
    public void setLifeTicks(int ticks) { lifeTicks = ticks; }

    public ArchangelFlameEntity(EntityType<? extends ArchangelFlameEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.moveControl = new FlyingMoveControl(this, 20, true);
        // Gives it the flaming sword at construction. tick() re-equips it every second in case it
        // is lost.
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.ARCHANGEL_FLAME_SWORD.get());
        HeldWeapons.neutralize(this, WeaponDef.ARCHANGEL_FLAME_SWORD, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FLYING_SPEED, 0.62)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.30D);
    }

    /**
     * Summon up to {@code count} Archangels that follow and fight for their master, capped so that no
     * more than {@code maxCount} of the master's angels are alive nearby. Each is empowered by the caster.
     * Returns {@code false} at the cap.
     */
    public static boolean summon(ServerPlayer master, int count, int maxCount, int lifeTicks) {
        ServerLevel level = master.serverLevel();

        // How many of this master's Archangels already exist nearby — keeps the total under the cap.
        int alive = level.getEntitiesOfClass(ArchangelFlameEntity.class,
                master.getBoundingBox().inflate(64),
                e -> e.isAlive() && master.getUUID().equals(e.getOwnerUUID())).size();
        // Only tops up to the cap. For example, with count 3, maxCount 4 and 2 alive, n is 2. With
        // 4 alive, n is 0 and the summon is refused.
        int n = Math.min(count, maxCount - alive);
        if (n <= 0) {
            master.displayClientMessage(Component.translatable(
                    "message.zalvoro.too_many_summons"), true);
            return false;
        }

        int baseLevel = master.getData(ModAttachments.PLAYER_DATA).getLevel();
        for (int i = 0; i < n; i++) {
            ArchangelFlameEntity a = ModEntities.ARCHANGEL_FLAME.get().create(level);
            // A failed create is skipped without being counted, so fewer than n angels may appear.
            if (a == null) continue;
            // Fans the angels in an arc around the master, 0.8 rad apart and centered on the yaw.
            // With n = 3 the offsets are -0.8, 0 and +0.8 rad. A single angel gets no offset.
            double ang = Math.toRadians(master.getYRot() + 90) + (n <= 1 ? 0 : (i - (n - 1) / 2.0) * 0.8);
            Vec3 v = new Vec3(master.getX() + Math.cos(ang) * 2.2, master.getY() + 1.0, master.getZ() + Math.sin(ang) * 2.2);
            a.moveTo(v.x, v.y, v.z, master.getYRot(), 0f);
            // Must run before addFreshEntity so the scaled max health and owner are in place when
            // it joins the level.
            a.setupSummon(master, baseLevel, lifeTicks);
            ClassSummons.empower(master, a, false, false);
            level.addFreshEntity(a);
            level.sendParticles(ModParticles.HOLY_SPARK.get(), v.x, v.y + 1, v.z, 30, 0.5, 0.9, 0.5, 0.05);
            level.sendParticles(ParticleTypes.FLAME, v.x, v.y + 1.2, v.z, 20, 0.7, 0.6, 0.7, 0.02);
            SpellFx.circle(level, new Vec3(v.x, master.getY(), v.z), Spell.School.DIVINE, 1.6f, 40);
        }
        level.playSound(null, master.getX(), master.getY(), master.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 1.3f);
        level.playSound(null, master.getX(), master.getY(), master.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1f, 0.8f);
        return true;
    }

    /**
     * Configure this angel as a class-summon: its {@code casterLevel} drives scaled stats + effective level,
     * it follows this {@code owner}, and it fades after {@code lifeTicks}. Called right after spawn by
     * {@link #summon}.
     */
    public void setupSummon(LivingEntity owner, int casterLevel, int lifeTicks) {
        setOwnerUUID(owner.getUUID());
        this.lifeTicks = lifeTicks;
        MobLevelEvents.assignSummon(this, casterLevel); // scale stats + stamp effective level
        // Health has to be reset after assignSummon scales MAX_HEALTH. Without this the angel
        // keeps its pre-scale health.
        this.setHealth(this.getMaxHealth());   // heal to the (now scaled) max
        // Summons must not despawn. They are removed only by the lifetime countdown in tick().
        this.setPersistenceRequired();
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        // The angel flies, so it does not open doors. It may still path through open doorways.
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // A flier takes no fall damage. checkFallDamage below is emptied too, so fall distance
        // never builds up.
        return false;
    }

    @Override
    protected void checkFallDamage(double yd, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // HolyFireGoal sets no flags, so it runs alongside the melee and movement goals instead of
        // replacing them.
        goalSelector.addGoal(1, new HolyFireGoal());
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.1,
                10.0f, 4.0f, 24.0f,
                () -> getOwnerUUID() != null));
        goalSelector.addGoal(7, new WaterAvoidingRandomFlyingGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Unprovoked targeting of other mobs, filtered by AllyUtil.autoTarget. Randomness 10 means
        // it tries to acquire a target on about one tick in ten.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> AllyUtil.autoTarget(this, e)));
    }

    /** Holy-bolt shooter at mid range (too close: the fiery sword handles it). */
    private final class HolyFireGoal extends Goal {
        HolyFireGoal() { setFlags(EnumSet.noneOf(Flag.class)); }

        @Override
        public boolean canUse() {
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive()) return false;
            double d = distanceToSqr(t);
            // Outside this band the goal stops. Under 4 blocks the melee goal handles the fight.
            return d > BOLT_MIN * BOLT_MIN && d < BOLT_MAX * BOLT_MAX;
        }

        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            // The cooldown is spent only when a bolt is actually fired. No line of sight means no
            // shot and no cost.
            if (t == null || boltCooldown > 0 || !hasLineOfSight(t)) return;
            boltCooldown = BOLT_COOLDOWN;
            Vec3 dir = t.getBoundingBox().getCenter().subtract(getEyePosition());
            // A bolt hits for 110% of attack damage, so 6.6 at the base value of 6.
            float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.1f;
            SpellProjectile.shoot(ArchangelFlameEntity.this, SpellProjectile.Kind.HOLY, dmg, dir, 1.2f, t);
            swing(InteractionHand.MAIN_HAND);
            playSound(SoundEvents.BLAZE_SHOOT, 0.8f, 1.4f);
        }
    }

    /** Flaming sword hits light the target and burst holy sparks. */
    @Override public void onMeleeHit(LivingEntity target) {
        target.igniteForSeconds(3f);
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ModParticles.HOLY_SPARK.get(), target.getX(), target.getY() + target.getBbHeight() * 0.6,
                    target.getZ(), 8, 0.3, 0.4, 0.3, 0.05);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Fire particles are drawn only on the client. All cooldown, lifetime and weapon logic
        // below runs only on the server.
        if (level().isClientSide) {
            // Rising angel-fire wreathing its flanks, so it visibly isn't earthbound.
            if (random.nextInt(3) == 0) {
                double yr = Math.toRadians(yBodyRot);
                double side = random.nextBoolean() ? 1 : -1;
                // Offsets the flame 0.45 back from the body center along the facing, and 0.6 to
                // 2.0 out to one side.
                double fx = getX() + Math.sin(yr) * 0.45 + Math.cos(yr) * side * (0.6 + random.nextDouble() * 1.4);
                double fz = getZ() - Math.cos(yr) * 0.45 + Math.sin(yr) * side * (0.6 + random.nextDouble() * 1.4);
                level().addParticle(ParticleTypes.FLAME, fx, getY() + 1.5 + random.nextDouble() * 0.8, fz,
                        0.0, -0.02, 0.0);
            }
            return;
        }
        if (boltCooldown > 0) boltCooldown--;
        // Puts the sword back once a second if anything took or replaced it.
        if (tickCount % 20 == 0) HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.ARCHANGEL_FLAME_SWORD.get());
        // Fade the angel once its lifetime runs out (a lifetime of 0 never fades).
        if (lifeTicks > 0 && --lifeTicks == 0) {
            // The fade runs only while lifeTicks is positive. Pre-decrement makes it fire exactly
            // once, when the count reaches 0.
            if (level() instanceof ServerLevel s) {
                s.sendParticles(ModParticles.HOLY_SPARK.get(), getX(), getY() + 1.2, getZ(), 30, 0.4, 0.8, 0.4, 0.05);
                s.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.2, getZ(), 20, 0.5, 0.8, 0.5, 0.02);
            }
            playSound(SoundEvents.BEACON_DEACTIVATE, 1f, 1.3f);
            discard();
        }
    }

    // ---------------- The ordinary-weapon resistance ----------------

    /** True for a plain (un-enchanted, un-runed, non-legendary) physical melee/projectile hit. */
    public static boolean ordinaryPhysical(DamageSource source) {
        // Damage that bypasses invulnerability, fire and explosions is never reduced.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false; // /kill, void, etc.
        if (source.is(DamageTypeTags.IS_FIRE) || source.is(DamageTypeTags.IS_EXPLOSION)) return false;
        boolean proj = source.is(DamageTypeTags.IS_PROJECTILE);
        // Only projectiles and direct player or mob attacks count as physical. Anything else takes
        // full damage.
        if (!proj && !source.is(DamageTypes.PLAYER_ATTACK) && !source.is(DamageTypes.MOB_ATTACK)
                && !source.is(DamageTypes.MOB_ATTACK_NO_AGGRO)) return false; // magic / environment / generic = bypass
        // A hit landed while a spell school is being cast counts as magic.
        if (SpellHelper.castingSchool() != null) return false; // any magic (a spell etc.) bypasses the resistance

        ItemStack weapon = ItemStack.EMPTY;
        if (proj) {
            // Non-arrow projectiles are never reduced. An arrow is judged by the weapon that fired
            // it, if one is recorded.
            if (!(source.getDirectEntity() instanceof AbstractArrow arrow)) return false; // e.g. snowball
            if (arrow.getWeaponItem() != null) weapon = arrow.getWeaponItem();
        } else if (source.getEntity() instanceof LivingEntity living) {
            weapon = living.getMainHandItem();
            // An unarmed player with the monk passive bypasses the resistance.
            if (weapon.isEmpty() && living instanceof Player pl
                    && pl.getData(ModAttachments.PLAYER_DATA).passiveClass() == RpgClass.MONK) return false;
        }
        // An empty hand counts as ordinary, apart from the monk case above.
        return !magicWeapon(weapon); // ordinary unless the weapon itself is magical
    }

    /** A weapon counts as magical if it's enchanted, carries a rune, or is a legendary or trait-bearing RPG weapon. */
    public static boolean magicWeapon(ItemStack weapon) {
        if (weapon.isEmpty()) return false;
        if (weapon.isEnchanted() || Runes.has(weapon)) return true;
        // An RPG weapon is magical if it is legendary or its definition lists at least one trait.
        // Vanilla items qualify only through enchantment or a rune.
        return weapon.getItem() instanceof RpgWeaponItem rpg
                && (rpg instanceof LegendaryWeaponItem || !rpg.getDef().traits().isEmpty());
    }

    // ---------------- Hooks ----------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Hits from allies are ignored entirely, unless the damage bypasses invulnerability.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false; // allies can't wound it
        // The cut is applied server-side only. For example, a 10-damage plain sword hit becomes 2.
        if (!level().isClientSide && ordinaryPhysical(source)) {
            amount *= ORDINARY_TAKEN;
            if (level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.ENCHANTED_HIT, getX(), getY() + 1.2, getZ(), 6, 0.3, 0.4, 0.3, 0.1);
            }
            playSound(SoundEvents.ANVIL_LAND, 0.25f, 1.8f);
            if (source.getEntity() instanceof ServerPlayer p) {
                p.displayClientMessage(Component.translatable("message.zalvoro.archangel_resists")
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }
        return super.hurt(source, amount);
    }

    @Override public boolean isAlliedTo(Entity other) { return super.isAlliedTo(other) || AllyUtil.isAlly(this, other); }

    // An angel never hits its own side.
    @Override public boolean canAttack(LivingEntity target) { return !AllyUtil.isAlly(this, target) && super.canAttack(target); }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // An angel spawned without an owner never fades and is never despawned.
        if (ownerId == null) {
            // A lifetime of 0 disables the fade, so an unowned angel is permanent.
            lifeTicks = 0;
            setPersistenceRequired();
        }
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    /**
     * Never despawns by distance, whether owned or not.
     */
    @Override public boolean removeWhenFarAway(double d) { return false; }
    public boolean shouldDespawnInPeaceful() { return false; }

    @Override
    public void die(DamageSource source) {
        // Must be checked before super.die sets dead. Otherwise the guard against repeat calls
        // would also stop the first drop.
        boolean dropLoot = !dead && level() instanceof ServerLevel s
                && s.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT);
        super.die(source);
        if (dropLoot) {
            // Drops happen only for a living killer that is not an ally. The sword and armor rolls
            // are independent, so both can drop.
            if (source.getEntity() instanceof LivingEntity k && !AllyUtil.isAlly(this, k) && random.nextFloat() < SWORD_DROP_CHANCE)
                spawnAtLocation(new ItemStack(ModItems.ARCHANGEL_FLAME_SWORD.get()));
            if (source.getEntity() instanceof LivingEntity k && !AllyUtil.isAlly(this, k) && random.nextFloat() < ARMOR_DROP_CHANCE) {
                ArmorItem.Type[] parts = {
                        ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                        ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};
                spawnAtLocation(new ItemStack(ModItems.armor(
                        ArmorSet.ARCHANGEL, parts[random.nextInt(parts.length)])));
            }
        }
    }

    /** Loot is granted manually in {@link #die}. */
    @Override protected boolean shouldDropLoot() { return false; }

    @Override protected @Nullable SoundEvent getAmbientSound() { return SoundEvents.AMETHYST_BLOCK_CHIME; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.IRON_GOLEM_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.BEACON_DEACTIVATE; }
    @Override public float getVoicePitch() { return 1.4f; }

    // ---------------- Owner + NBT ----------------

    @Override public @Nullable UUID getOwnerUUID() { return ownerId; }
    @Override public void setOwnerUUID(@Nullable UUID uuid) { ownerId = uuid; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putInt("LifeTicks", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Old saves without the key fall back to the default 1800 ticks, which is 90 seconds.
        lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : 1800;
    }
}
