/*
 * Applies server-side combat and status-effect rules as static NeoForge event handlers whose only
 * shared state is a cooldown stamp in each entity's persistent NBT. Mob target changes are checked
 * against nearby mythril wearers, pre-damage events against Guardian wearers taking a lethal melee
 * hit, effect applicability against protective effects and artifacts, and effect expiry against
 * Limit Breaker: Mind.
 */
package com.zalvoro.kingdom;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.item.ArtifactItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.registry.ModEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Server-side armour and effect rules:
 *  - MYTHRIL armour draws aggro: a hostile mob targeting an ally of a
 *    mythril wearer within 16 blocks attacks the wearer instead.
 *  - GUARDIAN armour, once per 30 seconds, turns a lethal direct hit
 *    into one that leaves a single point of health.
 */
public final class KingdomEvents {

    /**
     * Added to each side of the target's bounding box, so the search covers a box, not a sphere.
     */
    public static final double MYTHRIL_RADIUS = 16.0;
    /**
     * 600 game ticks, which is 30 seconds at 20 ticks per second.
     */
    public static final int GUARDIAN_COOLDOWN = 600;
    private static final String GUARDIAN_READY = "ogr_guardian_ready";

    private KingdomEvents() {}

    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (target == null || !(event.getEntity() instanceof Mob mob)) return;
        if (!(mob instanceof Enemy)) return;                 // mythril doesn't redirect peaceful mobs
        if (!(mob.level() instanceof ServerLevel)) return;
        if (RpgArmorItem.fullSet(target) == ArmorSet.MYTHRIL) return; // the shield may take its own hits

        // The first candidate in search order that passes every check below takes the aggro, so
        // with several wearers nearby the pick depends on that order.
        for (LivingEntity candidate : mob.level().getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(MYTHRIL_RADIUS),
                e -> e != target && e != mob && e.isAlive()
                        && RpgArmorItem.fullSet(e) == ArmorSet.MYTHRIL)) {
            // A wearer shields only allies of the mob's target and never draws a mob that counts
            // as its own ally.
            if (!AllyUtil.isAlly(candidate, target)) continue;
            if (AllyUtil.isAlly(candidate, mob)) continue;
            if (!mob.canAttack(candidate)) continue;          // respect the mob's own targeting rules
            // The cast to ServerLevel below holds because candidates come from the mob's level,
            // which was checked earlier.
            event.setNewAboutToBeSetTarget(candidate);
            ((ServerLevel) candidate.level()).sendParticles(ParticleTypes.END_ROD,
                    candidate.getX(), candidate.getY() + 1.2, candidate.getZ(),
                    6, 0.3, 0.5, 0.3, 0.02);
            return;
        }
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        LivingEntity e = event.getEntity();
        if (e.level().isClientSide) return;
        if (RpgArmorItem.fullSet(e) != ArmorSet.GUARDIAN) return;
        DamageSource src = event.getSource();
        // Only melee counts: the causing entity must also be the direct one, so a player's arrow,
        // whose direct entity is the arrow, never triggers the save.
        boolean direct = (src.is(DamageTypes.PLAYER_ATTACK)
                || src.is(DamageTypes.MOB_ATTACK)
                || src.is(DamageTypes.MOB_ATTACK_NO_AGGRO))
                && src.getEntity() != null && src.getDirectEntity() == src.getEntity();
        if (!direct) return;
        // With 10 health and 4 absorption, a 14-damage hit counts as lethal and a 13-damage one
        // does not.
        if (event.getNewDamage() < e.getHealth() + e.getAbsorptionAmount()) return; // not lethal

        long now = e.level().getGameTime();
        // A missing key reads as 0, so the first save is available; the cooldown is spent only
        // once a hit is proven lethal.
        if (e.getPersistentData().getLong(GUARDIAN_READY) > now) return;
        e.getPersistentData().putLong(GUARDIAN_READY, now + GUARDIAN_COOLDOWN);

        // For 10 health and 4 absorption the damage becomes 13; when the total is below 1, max
        // clamps the damage to 0.
        event.setNewDamage(Math.max(0, (e.getHealth() + e.getAbsorptionAmount()) - 1f));
        if (e.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, e.getX(), e.getY() + 1, e.getZ(),
                    30, 0.4, 0.8, 0.4, 0.2);
        }
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.ANVIL_LAND,
                SoundSource.PLAYERS, 0.8f, 1.4f);
        if (e instanceof ServerPlayer p) {
            p.displayClientMessage(Component.translatable("message.zalvoro.guardian_armor_saves")
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    // Strengthen Perception blocks blindness and darkness
    @SubscribeEvent
    public static void onApplicable(MobEffectEvent.Applicable event) {
        Holder<MobEffect> effect = event.getEffectInstance().getEffect();
        LivingEntity e = event.getEntity();
        // The three checks are independent and only ever set DO_NOT_APPLY, so their order does not
        // matter and either artifact blocks mining fatigue.
        boolean blind = effect.equals(MobEffects.BLINDNESS) || effect.equals(MobEffects.DARKNESS);
        if (blind && e.hasEffect(ModEffects.STRENGTHEN_PERCEPTION)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
        // the Gauntlets of Endurance block mining fatigue
        if (effect.equals(MobEffects.DIG_SLOWDOWN)
                && ArtifactItem.wearing(e, ArtifactItem.Kind.GAUNTLETS_OF_ENDURANCE)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
        // Jarngreipr blocks weakness and mining fatigue
        if ((effect.equals(MobEffects.WEAKNESS) || effect.equals(MobEffects.DIG_SLOWDOWN))
                && ArtifactItem.wearing(e, ArtifactItem.Kind.JARNGREIPR)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        // Limit Breaker: Mind leaves its user exhausted when it runs out.
        if (event.getEffectInstance() != null
                && event.getEffectInstance().getEffect().equals(ModEffects.LIMIT_BREAKER_MIND)
                && !event.getEntity().level().isClientSide) {
            // Exhaustion runs only on the server, after the null check guards against an event
            // that carries no effect instance.
            KingdomArts.exhaust(event.getEntity());
        }
    }
}
