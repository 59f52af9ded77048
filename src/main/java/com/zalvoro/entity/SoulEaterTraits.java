package com.zalvoro.entity;

import com.zalvoro.ZalvoRo;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.Passives;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Traits of the Soul-Eater: it devours nearby souls below a level threshold,
 * grows stronger with each kill and weakens again over time. Living players
 * get eaten like everything else; creative players are refused; undead
 * players may tame it after enough attempts.
 */
public final class SoulEaterTraits {

    public static final double AURA_RANGE = 5.0;
    /** Levels at which a victim is already beyond devouring. */
    public static final int AURA_LEVEL = 30;
    public static final int AURA_INTERVAL = 10;
    /** Feeding caps here. */
    public static final int SOUL_MAX = 5;
    /** One feeding sustains 30 seconds; starve it and it shrinks back. */
    public static final int SOUL_TICKS = 600;
    /** Attack damage per feeding. */
    public static final double SOUL_DAMAGE = 3.0;
    public static final float SOUL_HEAL = 0.2f;

    private SoulEaterTraits() {
    }

    /** Whether the player's passive race is undead. */
    public static boolean isUndeadPlayer(Player p) {
        return p.getData(ModAttachments.PLAYER_DATA).passiveRace() == Race.UNDEAD;
    }

    /** Undead souls it cannot swallow. */
    public static boolean spared(LivingEntity e) {
        return UndeadHostility.isUndead(e) || SpellHelper.isUndead(e);
    }

    /** Soul decay and the devouring aura; runs on the beast's interval. */
    public static void tick(BeastEntity b) {
        // Runs only every AURA_INTERVAL (10) ticks, so everything below, including the timer,
        // advances in steps of 10 ticks.
        if (b.tickCount % AURA_INTERVAL != 0) return;
        if (!(b.level() instanceof ServerLevel level)) return;

        // soul fuel: time runs down, power drops with it
        CompoundTag data = b.getPersistentData();
        int power = data.getInt(KEY_POWER);
        if (power > 0) {
            // The timer is cut by the interval because this body runs once per 10 ticks.
            // SOUL_TICKS of 600 therefore lasts 60 calls. A missing timer reads as 0, so power
            // drops on the first pass.
            int t = data.getInt(KEY_TIMER) - AURA_INTERVAL;
            // Each expiry removes one feeding and restarts the full 600 ticks. A full pool of 5
            // empties in about 5 × 30 s.
            if (t <= 0) {
                power--;
                t = SOUL_TICKS;
                data.putInt(KEY_POWER, power);
                apply(b, power);
            }
            data.putInt(KEY_TIMER, t);
        } else if (b.getAttribute(Attributes.ATTACK_DAMAGE) != null
                && b.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(POWER_ID) != null) {
            apply(b, 0);
        }

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                b.getBoundingBox().inflate(AURA_RANGE), e -> victim(b, e))) {
            devour(b, e);
        }
        level.sendParticles(ParticleTypes.SOUL, b.getX(), b.getY() + 1, b.getZ(),
                2, 0.7, 0.5, 0.7, 0.01);
    }

    static boolean victim(BeastEntity b, LivingEntity e) {
        // Excludes the beast itself, dead or dying entities, armor stands and spectators before
        // the costlier checks below.
        if (e == b || !e.isAlive() || e instanceof ArmorStand || e.isSpectator()) return false;
        if (spared(e)) return false;
        if (UndeadHostility.spared(e)) return false;
        // Creative players and undead-race players are never aura victims. Undead players go
        // through approach instead.
        if (e instanceof Player p && (p.isCreative() || isUndeadPlayer(p))) return false;
        // Its rider, its owner and its allies are left alone.
        if (e.getVehicle() == b || b.isOwnedBy(e) || AllyUtil.isAlly(b, e)) return false;
        // Soul-Eaters never eat each other.
        if (e instanceof BeastEntity other && other.kind() == BeastEntity.Kind.SOUL_EATER) return false;
        // Only victims below level 30 are eaten. Level 30 and above is immune.
        return Passives.level(e) < AURA_LEVEL;
    }

    /**
     * Devour one soul: lethal damage attributed to the beast. If the kill is
     * real, the beast heals a little and feeds its soul pool.
     */
    public static void devour(BeastEntity b, LivingEntity e) {
        if (!(b.level() instanceof ServerLevel level)) return;
        DamageSource source = new DamageSource(level.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(SOUL_DEVOUR), b, b);
        // Clears the hurt cooldown so a victim hit recently still takes this hit.
        e.invulnerableTime = 0;
        // Float.MAX_VALUE is meant to kill outright. Whether it does is checked afterwards, not
        // assumed.
        e.hurt(source, Float.MAX_VALUE);

        // siphon the soul along a particle trail into the beast
        Vec3 from = e.position().add(0, e.getBbHeight() * 0.6, 0);
        Vec3 to = b.position().add(0, b.getBbHeight() * 0.7, 0);
        for (int i = 0; i < 12; i++) {
            // i / 12.0 runs from 0 to 11/12, so the trail starts at the victim and stops just
            // short of the beast.
            Vec3 p = from.lerp(to, i / 12.0);
            level.sendParticles(ParticleTypes.SOUL, p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, 0.0);
        }
        level.playSound(null, e.getX(), e.getY(), e.getZ(),
                SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.HOSTILE, 1.4f, 0.6f);

        // The beast is only fed if the victim really died. A cancelled or absorbed hit gives
        // nothing.
        if (e.isDeadOrDying() || !e.isAlive()) {
            // Heals 20% of max health. For example, a 40 HP beast gains 8.
            b.heal(b.getMaxHealth() * SOUL_HEAL);
            CompoundTag data = b.getPersistentData();
            // Capped at SOUL_MAX, so the bonus tops out at 5 × 3.0 = +15 attack damage. Each
            // feeding also resets the timer to the full 600 ticks.
            int power = Math.min(SOUL_MAX, data.getInt(KEY_POWER) + 1);
            data.putInt(KEY_POWER, power);
            data.putInt(KEY_TIMER, SOUL_TICKS);
            apply(b, power);
            level.sendParticles(ParticleTypes.FLAME, b.getX(), b.getY() + 1.2, b.getZ(),
                    20, 0.8, 0.6, 0.8, 0.03);
        }
    }

    private static void apply(BeastEntity b, int power) {
        AttributeInstance dmg = b.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg == null) return;
        // Removes the old modifier first so the bonus is replaced rather than stacked. Power 0
        // leaves no modifier at all.
        dmg.removeModifier(POWER_ID);
        if (power > 0) {
            // Transient, so the bonus itself is not saved. It is rebuilt from the stored SoulPower
            // when the power next changes.
            dmg.addTransientModifier(new AttributeModifier(
                    POWER_ID, SOUL_DAMAGE * power,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Right-click approach. Creative players are refused, other living players
     * get eaten; undead players tame it once their tries reach its temper.
     */
    public static void approach(BeastEntity b, ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Only a non-undead player reaches the refuse-or-devour branch.
        if (!isUndeadPlayer(player)) {
            if (player.isCreative()) {
                player.displayClientMessage(Component.translatable(
                        "message.zalvoro.soul_eater_living").withStyle(ChatFormatting.RED), true);
                return;
            }
            // the living serve as meat, not conversation
            devour(b, player);
            return;
        }
        CompoundTag data = b.getPersistentData();
        int temper = data.getInt(KEY_TEMPER);
        // Temper is rolled once, on the first undead approach, and then kept in persistent data.
        if (temper <= 0) {
            temper = 3 + b.getRandom().nextInt(4); // 3..6
            data.putInt(KEY_TEMPER, temper);
        }
        int tries = data.getInt(KEY_TRIES) + 1;
        data.putInt(KEY_TRIES, tries);
        // Both buck and tame clear the beast's current aggression toward anyone.
        b.setTarget(null);
        b.setLastHurtByMob(null);
        // With temper 3..6, the 3rd to 6th try tames it. Tries keep counting past temper.
        if (tries >= temper) {
            b.subjugate(player);
            level.playSound(null, b.getX(), b.getY(), b.getZ(),
                    SoundEvents.SKELETON_HORSE_AMBIENT,
                    SoundSource.NEUTRAL, 1.2f, 0.7f);
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.soul_eater_tamed").withStyle(ChatFormatting.GREEN), false);
        } else {
            // a buck: the player is thrown back
            Vec3 away = player.position().subtract(b.position()).normalize();
            player.push(away.x * 0.8, 0.35, away.z * 0.8);
            // Marks the velocity change so it is sent to the player's client.
            player.hurtMarked = true;
            level.sendParticles(ParticleTypes.SMOKE, b.getX(), b.getY() + 1.0, b.getZ(),
                    10, 0.6, 0.4, 0.6, 0.02);
            level.sendParticles(ParticleTypes.SOUL, b.getX(), b.getY() + 1.2, b.getZ(),
                    6, 0.6, 0.4, 0.6, 0.02);
            level.playSound(null, b.getX(), b.getY(), b.getZ(),
                    SoundEvents.SKELETON_HORSE_HURT,
                    SoundSource.NEUTRAL, 1.0f, 0.6f);
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.soul_eater_buck"), true);
        }
    }

    private static final ResourceLocation POWER_ID = ZalvoRo.id("soul_power");
    private static final String KEY_POWER = "SoulPower";
    private static final String KEY_TIMER = "SoulTimer";
    private static final String KEY_TEMPER = "SoulTemper";
    private static final String KEY_TRIES = "SoulTries";

    public static final ResourceKey<DamageType> SOUL_DEVOUR = ResourceKey.create(Registries.DAMAGE_TYPE,
            ZalvoRo.id("soul_devour"));
}
