package com.zalvoro.tomb;

import com.zalvoro.ZalvoRo;
import com.zalvoro.cemetery.Zurrernorn;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.RaisedAllies;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.magic.Spells;
import com.zalvoro.rpg.Passives;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Base for tomb guardian bosses: a fixed-level mob with a boss bar that is bound to a tomb, a
 * floor and a home position. It casts weighted arts from a repertoire and reports its death to
 * TombProgress.
 */
public abstract class TombGuardian extends Monster {

    /** Distance from home past which an idle guardian walks back. */
    public static final double LEASH = 24.0D;

    /** Drop chances for the signature item and for armor pieces. */
    public static final float SIGNATURE_DROP = 0.50F;
    public static final float ARMOR_PIECE_DROP = 0.25F;

    /**
     * The bar follows the display name, tracks health each server AI step, and is shown to players
     * as they start seeing the entity.
     */
    private final ServerBossEvent bossEvent;

    @Nullable private BlockPos home;
    /**
     * Zero means the guardian is not bound to a tomb, and die() then records nothing.
     */
    private long tomb;
    private int floor;

    /** Per-art cooldown ledger, in game ticks. */
    private final Map<String, Long> artReady = new HashMap<>();
    /** Ticks till the next art attempt. Starts low so the first volley lands early. */
    protected int artCooldown = 40;
    /** Game time before which arts above tier 10 stay locked. */
    private long superTierReady;

    /** Ranged arts, only weighted with sight of the target and within 12 blocks. */
    public static final Set<String> RANGED_ARTS = Set.of(
            "dragon_breath", "frost_breath", "piercing_icicles", "ice_pillar",
            "faerie_fire", "dragon_roar",
            "hellfire", "spatial_slash",
            "ki_burst");

    /**
     * Persistence is set here, so a guardian is kept even when no player is nearby.
     * removeWhenFarAway also returns false.
     */
    protected TombGuardian(EntityType<? extends Monster> type, Level level, BossEvent.BossBarColor color) {
        super(type, level);
        this.bossEvent = (ServerBossEvent) new ServerBossEvent(getDisplayName(), color, BossEvent.BossBarOverlay.NOTCHED_10)
                .setDarkenScreen(true);
        setPersistenceRequired();
    }

    // ---------------------------------------------------------------- subclass surface

    /** The guardian's fixed level. */
    public abstract int fixedLevel();

    /** Gold multiplier, 1 by default. */
    public double goldFactor() { return 1D; }

    /** The guardian's race / lineage / class as a profile, or null for none. */
    @Nullable
    public GreatTombMagic.Profile profile() { return null; }

    /** The spells this guardian may throw. */
    protected List<Spell> repertoire() {
        return List.of();
    }

    /** Cast power for a spell. */
    protected float castPower(Spell spell) {
        return SpellHelper.power(this, spell);
    }

    /** Distance within which melee arts are weighted. */
    protected double meleeReach() {
        return 4.5D;
    }

    /** How far out the guardian fights with arts. */
    protected double castRange() {
        return 28D;
    }

    /** Servant cap summons won't stack past. */
    protected int maxServants() {
        return 4;
    }

    /** Ticks between arts, jittered. */
    protected int artPause() {
        return 35 + this.random.nextInt(25);
    }

    @Nullable public Race race() { GreatTombMagic.Profile p = profile(); return p == null ? null : p.race(); }
    @Nullable public SubRace lineage() { GreatTombMagic.Profile p = profile(); return p == null ? null : p.sub(); }
    @Nullable public RpgClass rpgClass() { GreatTombMagic.Profile p = profile(); return p == null ? null : p.cls(); }

    /** Source of the racial stat modifiers; defaults to what profile() says. */
    @Nullable protected Race statRace() { return race(); }
    @Nullable protected SubRace statLineage() { return lineage(); }

    /** Racial stat modifiers are applied once, as transients; a zero amount removes the modifier. */
    private boolean racialStats;
    /** Health read from save data, restored once the racial stats are back on; -1 when not loaded. */
    private float loadedHealth = -1F;

    /**
     * The flag is set before the null check, so a guardian with no race is not tried again every
     * tick. Calling this again would replace the modifiers, not stack them, because each one uses
     * a fixed id.
     */
    private void applyRacialStats() {
        this.racialStats = true;
        Race r = statRace();
        SubRace s = statLineage();
        if (r == null) return;
        // Lineage values add on top of race values. A missing lineage adds nothing.
        double hp = r.health + (s != null ? s.health : 0),
                dmg = r.damage + (s != null ? s.damage : 0),
                armor = r.armor + (s != null ? s.armor : 0),
                tough = r.toughness + (s != null ? s.toughness : 0),
                speed = r.speed + (s != null ? s.speed : 0);
        stat(Attributes.MAX_HEALTH, RACE_HEALTH, hp, AttributeModifier.Operation.ADD_VALUE);
        stat(Attributes.ATTACK_DAMAGE, RACE_DAMAGE, dmg, AttributeModifier.Operation.ADD_VALUE);
        stat(Attributes.ARMOR, RACE_ARMOR, armor, AttributeModifier.Operation.ADD_VALUE);
        stat(Attributes.ARMOR_TOUGHNESS, RACE_TOUGHNESS, tough, AttributeModifier.Operation.ADD_VALUE);
        // Speed is a multiplier of base speed, so a value of 0.1 here means ten percent faster.
        stat(Attributes.MOVEMENT_SPEED, RACE_SPEED, speed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // freshly spawned: top up to the raised max health
        if (this.loadedHealth > 0F) {
            this.setHealth(this.loadedHealth);
        } else if (hp > 0D && this.getHealth() < this.getMaxHealth() && this.tickCount < 5) {
            this.setHealth(this.getMaxHealth());
        }
    }

    /** Replaces or removes one transient modifier of the attribute. */
    protected void stat(Holder<Attribute> attr,
                        ResourceLocation id, double amount,
                        AttributeModifier.Operation op) {
        AttributeInstance inst = getAttribute(attr);
        if (inst == null) return;
        // The old modifier is removed first, because adding a modifier whose id is already present
        // on the attribute would conflict.
        inst.removeModifier(id);
        if (amount != 0D) inst.addTransientModifier(new AttributeModifier(id, amount, op));
    }
    private static final ResourceLocation RACE_HEALTH = ZalvoRo.id("tomb_race_health");
    private static final ResourceLocation RACE_DAMAGE = ZalvoRo.id("tomb_race_damage");
    private static final ResourceLocation RACE_ARMOR = ZalvoRo.id("tomb_race_armor");
    private static final ResourceLocation RACE_TOUGHNESS = ZalvoRo.id("tomb_race_toughness");
    private static final ResourceLocation RACE_SPEED = ZalvoRo.id("tomb_race_speed");

    /** Lineage power added to every cast. */
    protected float racialPower() {
        SubRace s = lineage();
        return s == null ? 0F : (float) s.power;
    }

    /** Undead-like races invert heal and harm. */
    @Override
    public boolean isInvertedHealAndHarm() {
        Race r = race();
        return (r != null && r.isUndeadLike()) || super.isInvertedHealAndHarm();
    }

    /** Demons are fire immune. */
    @Override
    public boolean fireImmune() {
        return race() == Race.DEMON || super.fireImmune();
    }

    /** Undead-like races ignore poison and regeneration. */
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        Race r = race();
        if (r != null && r.isUndeadLike()
                && (effect.getEffect().equals(MobEffects.POISON)
                || effect.getEffect().equals(MobEffects.REGENERATION))) return false;
        return super.canBeAffected(effect);
    }

    private static final ResourceLocation MONK_SPEED = ZalvoRo.id("tomb_monk_speed");

    /** Periodic racial and class effects: true vampire regeneration out of sunlight,
     *  archdemon and commander auras, monk speed. */
    private void racialTick(ServerLevel server) {
        SubRace s = lineage();
        if (s == SubRace.TRUE_VAMPIRE && getHealth() < getMaxHealth()
                && (!server.isDay() || !server.canSeeSky(blockPosition()) || isInWaterRainOrBubble())) {
            // Heals 2 health every 40 ticks, through racialTick's schedule. It applies at night,
            // under cover, or while wet.
            heal(2F);
        }
        if (s == SubRace.ARCHDEMON) {
            for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(24D),
                    ee -> ee != this && ee.isAlive() && GreatTomb.member(ee))) {
                refresh(e, MobEffects.DAMAGE_BOOST, 0);
                refresh(e, MobEffects.DAMAGE_RESISTANCE, 0);
            }
        }
        RpgClass c = rpgClass();
        if (c == RpgClass.COMMANDER) {
            for (BeastEntity b : server.getEntitiesOfClass(BeastEntity.class,
                    getBoundingBox().inflate(16D),
                    beast -> beast.isAlive() && GreatTomb.FACTION.equals(beast.getOwnerUUID()))) {
                refresh(b, MobEffects.MOVEMENT_SPEED, 0);
                refresh(b, MobEffects.DAMAGE_BOOST, 0);
            }
        }
        // Monk: movement bonus scaled by the freedom passive, removed for other classes
        stat(Attributes.MOVEMENT_SPEED, MONK_SPEED,
                c == RpgClass.MONK ? 0.2D * Passives.monkFreedom(this) : 0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    /**
     * An effect is only reapplied when it has under 30 ticks left or a weaker amplifier. The
     * 60-tick duration then outlasts the 40-tick refresh cycle, so auras stay up without constant
     * reapplication.
     */
    private static void refresh(LivingEntity e, Holder<MobEffect> effect, int amp) {
        MobEffectInstance cur = e.getEffect(effect);
        if (cur == null || cur.getDuration() < 30 || cur.getAmplifier() < amp) {
            e.addEffect(new MobEffectInstance(effect, 60, amp, true, false, false));
        }
    }

    /**
     * Binds the guardian to a tomb, a floor and a home. A floor below 0, or a tomb of 0, keeps
     * kills out of TombProgress.
     */
    public void guard(long tomb, int floor, BlockPos home) {
        this.tomb = tomb;
        this.floor = floor;
        this.home = home;
    }

    public int floor() { return this.floor; }

    @Nullable
    public BlockPos home() { return this.home; }

    // ---------------------------------------------------------------- spawn
    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // The guardian is enlisted before its gear goes on. The home defaults to the spawn
        // position when guard() was not called first.
        GreatTomb.enlist(this);
        equipGuardian();
        if (this.home == null) this.home = blockPosition();
        return result;
    }

    /** Puts the guardian's gear on. */
    protected abstract void equipGuardian();

    // ---------------------------------------------------------------- ai

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Updated every AI step, so the bar follows damage without needing a hurt hook.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        // Runs here, not in the constructor, because profile() and statRace() are subclass
        // overrides and may depend on state set after construction.
        if (!racialStats) applyRacialStats();
        if (this.tickCount % 40 == 0 && level() instanceof ServerLevel rs) racialTick(rs);
        if (this.tickCount % 20 == 0) {
            // once a second: re-equip early on, stay enlisted, and walk home when idle and too far away
            if (this.tickCount == 20) equipGuardian();
            // Raised allies are never re-enlisted into the tomb faction.
            if (!GreatTomb.member(this) && !RaisedAllies.raised(this)) GreatTomb.enlist(this);
            Zurrernorn.command(this);
            // The leash only pulls an idle guardian home. While it has a live target it may chase
            // past 24 blocks.
            if ((getTarget() == null || !getTarget().isAlive())
                    && this.home != null && this.home.distToCenterSqr(position()) > LEASH * LEASH) {
                getNavigation().moveTo(this.home.getX() + 0.5D, this.home.getY(), this.home.getZ() + 0.5D, 1.0D);
            }
        }

        // The cooldown counts down even when there is no target, so the first art after an engage
        // can come at once.
        if (this.artCooldown > 0) this.artCooldown--;
        LivingEntity t = getTarget();
        if (!(level() instanceof ServerLevel server) || t == null || !t.isAlive()
                || distanceToSqr(t) > castRange() * castRange()) return;
        combat(server, t);
    }

    /** The guardian's turn in a fight; by default uses an art whenever the pause has run out. */
    protected void combat(ServerLevel server, LivingEntity t) {
        if (this.artCooldown <= 0) useArt(server, t);
    }

    /** One turn: roll the next art off the repertoire by weight, cast it at the target,
     *  set the next pause. True if anything was cast. */
    protected boolean useArt(ServerLevel server, LivingEntity t) {
        GreatTombMagic.Profile prof = profile();
        if (prof == null) return false;
        long now = server.getGameTime();
        double dist = Math.sqrt(distanceToSqr(t));
        boolean sight = getSensing().hasLineOfSight(t);
        float hp = getHealth() / getMaxHealth();
        // servant count: only summon weights ask, so it is counted lazily and at most once
        int[] servants = {-1};
        IntSupplier count = () ->
                servants[0] >= 0 ? servants[0] : (servants[0] = servants(server));

        List<Spell> pool = new ArrayList<>();
        List<Double> weights = new ArrayList<>();
        double total = 0D;
        for (Spell s : repertoire()) {
            // An art still on its personal cooldown is skipped before it is weighed.
            if (artReady.getOrDefault(s.id(), 0L) > now) continue;
            double w = artWeight(s, dist, sight, hp, now, count);
            if (w <= 0D) continue;
            pool.add(s);
            weights.add(w);
            total += w;
        }
        // With nothing castable, the guardian retries in 20 ticks and no art goes on cooldown.
        if (pool.isEmpty()) { this.artCooldown = 20; return false; }

        double r = this.random.nextDouble() * total;
        // The last entry is the fallback in case rounding leaves r slightly positive after every
        // weight is subtracted. Example: weights 1.5, 1.0 and r = 2.0 give 0.5 and then -0.5, so
        // the second art is picked.
        Spell pick = pool.get(pool.size() - 1);
        for (int i = 0; i < pool.size(); i++) {
            r -= weights.get(i);
            if (r <= 0D) { pick = pool.get(i); break; }
        }

        getLookControl().setLookAt(t, 60.0F, 60.0F);
        boolean ok = GreatTombMagic.cast(this, pick, t, castPower(pick) + racialPower(), prof);
        if (ok) {
            announce(pick.displayName());
            // The per-art cooldown is half the spell's own cooldown, but never under 60 ticks. For
            // example, 400 gives 200 and 80 gives 60.
            this.artReady.put(pick.id(), now + Math.max(60, pick.cooldownTicks() / 2));
            // Any art above tier 10 locks every such art for 6000 ticks.
            if (pick.tier() > 10) this.superTierReady = now + 6000L;
            this.artCooldown = artPause();
        } else {
            // A failed cast shelves only that art for 100 ticks, and the short pause of 8 lets a
            // different art be rolled soon.
            this.artReady.put(pick.id(), now + 100L); // failed: hold this art back, try another soon
            this.artCooldown = 8;
        }
        return ok;
    }

    /** Weight of an art for this turn; zero or less means it is not a candidate. */
    protected double artWeight(Spell s, double dist, boolean sight, float hp, long now,
                               IntSupplier servants) {
        // The checks run in a fixed order and the first category that matches decides the weight.
        // Reordering them changes which rule applies to a spell that fits more than one.
        if (s.tier() > 10) {
            // Arts above tier 10 are only offered below half health and after the shared lock has
            // expired.
            return hp < 0.5F && now >= this.superTierReady ? 3.0D : 0D;
        }
        if (GreatTombMagic.summons(s)) {
            return servants.getAsInt() < maxServants() ? 1.5D : 0D;
        }
        if (GreatTombMagic.support(s)) return hp < 0.6F ? 2.0D : 0D;
        if (Spells.physicalBuff(s)) return 0.7D;
        if (RANGED_ARTS.contains(s.id())) return sight && dist <= 12D ? 1.2D : 0D;
        if (Spells.isPhysical(s) || Spells.meleeBook(s)) return dist <= meleeReach() ? 1.5D : 0D;
        return sight ? 1.0D : 0D; // the rest: castable at anything in sight
    }

    /** Keeps the target between near and far: backs off when too close, closes in when too
     *  far or out of sight, holds position otherwise. Repaths every 10 ticks. */
    protected class KeepDistanceGoal extends Goal {
        private final double near, far;
        private int repath;

        public KeepDistanceGoal(double near, double far) {
            this.near = near;
            this.far = far;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = TombGuardian.this.getTarget();
            return t != null && t.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity t = TombGuardian.this.getTarget();
            if (t == null) return;
            TombGuardian.this.getLookControl().setLookAt(t, 30F, 30F);
            // The first tick repaths at once, because repath starts at zero.
            if (--this.repath > 0) return;
            this.repath = 10;
            double d = TombGuardian.this.distanceToSqr(t);
            boolean sight = TombGuardian.this.getSensing().hasLineOfSight(t);
            // Squared distances are compared, so near and far are squared to match.
            if (d < this.near * this.near) {
                // too close: move away from the target
                Vec3 away = DefaultRandomPos.getPosAway(TombGuardian.this, 10, 4, t.position());
                if (away != null) TombGuardian.this.getNavigation().moveTo(away.x, away.y, away.z, 1.15D);
            } else if (d > this.far * this.far || !sight) {
                // too far or out of sight: close the distance
                TombGuardian.this.getNavigation().moveTo(t, 1.0D);
            } else {
                TombGuardian.this.getNavigation().stop();
            }
        }
    }

    /** Living tomb members nearby, other guardians excluded - summons count toward the cap. */
    protected int servants(ServerLevel server) {
        // Counts every living tomb member within 40 blocks, not only this guardian's summons, so
        // other servants nearby also fill the cap.
        return server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(40D),
                e -> e != this && e.isAlive() && GreatTomb.member(e) && !(e instanceof TombGuardian)).size();
    }

    /** Name the art: nearby players get the spell on the action bar. */
    protected void announce(Component spellName) {
        Component line = Component.translatable("message.zalvoro.boss_art", getDisplayName(), spellName)
                .withStyle(ChatFormatting.GOLD);
        // True sends the line to the action bar instead of chat.
        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(32D))) {
            player.displayClientMessage(line, true);
        }
    }

    // ---------------------------------------------------------------- survival

    /** Never despawns. */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    // ---------------------------------------------------------------- boss bar

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // raised allies get no boss bar
        if (!RaisedAllies.raised(this)) this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        this.bossEvent.setName(this.getDisplayName());
    }

    // ---------------------------------------------------------------- the gate

    /** Any death of a guardian with a tomb and floor counts toward the floor's progress. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Kills are recorded only on the server and only for a guardian bound to a tomb and a
        // floor; floor 0 is the Pleiades outside.
        if (!level().isClientSide && this.tomb != 0 && this.floor >= 0
                && level() instanceof ServerLevel server) {
            TombProgress.get(server.getServer()).markDefeated(this.tomb, this.floor, getType());
        }
    }

    public long tomb() { return this.tomb; }

    // ---------------------------------------------------------------- save data

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Home is optional. A missing tag reads back as null, and finalizeSpawn is not called
        // again on load.
        if (this.home != null) tag.put("Home", NbtUtils.writeBlockPos(this.home));
        tag.putLong("Tomb", this.tomb);
        tag.putInt("Floor", this.floor);
        tag.putLong("SuperTierReady", this.superTierReady);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.home = NbtUtils.readBlockPos(tag, "Home").orElse(null);
        this.tomb = tag.getLong("Tomb");
        this.floor = tag.getInt("Floor");
        this.superTierReady = tag.getLong("SuperTierReady");
        this.loadedHealth = tag.getFloat("Health");
        // The boss bar was built with the default name in the constructor, so a saved custom name
        // must be pushed back to it.
        if (hasCustomName()) this.bossEvent.setName(getDisplayName());
    }
}
