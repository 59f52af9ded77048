package com.zalvoro.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Gun recoil.
 *
 * The first-person kick is a settling spring fed by this client's own shots. Every
 * shooter also gets a per-entity arm lift, fed by its bullets joining the client
 * level and decaying with the same spring.
 */
public final class GunRecoil {
    private static final float PITCH = 4.5f;
    private static final float PITCH_HEAVY = 7.5f;  // rifle kick
    private static final float BACK = 0.055f;
    private static final float BACK_HEAVY = 0.085f;
    private static final float YAW = 1.4f;          // sideways wander, per-shot random
    private static final float ROLL = 2.6f;         // barrel twist, per-shot random
    private static final float MAX_PITCH = 14f;     // rapid fire stacks a little, not forever
    private static final float MAX_BACK = 0.16f;
    private static final float MAX_YAW = 4f;
    private static final float MAX_ROLL = 6f;
    private static final double TAU = 0.085;        // spring time constant, seconds
    public static final float STEADY = 0.4f;        // kick multiplier for a steadied shooter
    private static final float ARM_PER_DEGREE = 0.022f;

    private static float pitch, back, yaw, roll;
    private static long localAt;

    private GunRecoil() {}

    // Per-shooter arm lift: each shot stacks toward a ceiling and decays with the spring.
    private static final java.util.Map<net.minecraft.world.entity.LivingEntity, float[]> SEEN = new java.util.WeakHashMap<>();
    private static final java.util.Map<net.minecraft.world.entity.LivingEntity, Long> SEEN_AT = new java.util.WeakHashMap<>();

    /**
     * Fraction of a kick left after the time since the given nanoTime stamp, exp(-t / TAU): about
     * 0.31 after 0.1 s and 0.0028 after 0.5 s.
     */
    private static float decay(long since) {
        return (float) Math.exp(-(System.nanoTime() - since) / 1e9 / TAU);
    }

    /**
     * Decays the stored kick up to now and restamps, so each later decay covers only the time
     * since this call.
     */
    private static void settleLocal() {
        float k = decay(localAt);
        pitch *= k;
        back *= k;
        yaw *= k;
        roll *= k;
        localAt = System.nanoTime();
    }

    // Our own shot kicks the view; every shooter, ourselves included, lifts its arms.
    public static void onJoin(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide() || !(event.getEntity() instanceof com.zalvoro.entity.BulletEntity bullet)) return;
        if (!(bullet.getOwner() instanceof LivingEntity shooter)) return;
        boolean isRifle = shooter.getMainHandItem().getItem() instanceof com.zalvoro.item.ShizuRifleItem;
        float k = steady(shooter, isRifle) ? STEADY : 1f;
        float kick = (isRifle ? PITCH_HEAVY : PITCH) * k;
        var random = shooter.getRandom();
        if (shooter == net.minecraft.client.Minecraft.getInstance().player) {
            // Settle before adding so the new kick stacks on what is left of the old one, not on a
            // stale value.
            settleLocal();
            pitch = Math.min(MAX_PITCH, pitch + kick);
            back = Math.min(MAX_BACK, back + (isRifle ? BACK_HEAVY : BACK) * k);
            // Random in [-1, 1) times the scale, so sideways whip and twist can go either way and
            // tend to cancel over a burst.
            yaw = Mth.clamp(yaw + (random.nextFloat() * 2 - 1) * YAW * k, -MAX_YAW, MAX_YAW);
            roll = Mth.clamp(roll + (random.nextFloat() * 2 - 1) * ROLL * k, -MAX_ROLL, MAX_ROLL);
        }
        // Every shooter is tracked, the local player too, so third-person models lift arms for
        // everyone.
        float[] seen = SEEN.computeIfAbsent(shooter, s -> new float[1]);
        Long at = SEEN_AT.get(shooter);
        // With no previous stamp the old lift counts as zero; the sum is capped at MAX_PITCH like
        // the view kick.
        seen[0] = Math.min(MAX_PITCH, (at == null ? 0f : seen[0] * decay(at)) + kick);
        SEEN_AT.put(shooter, System.nanoTime());
    }

    private static boolean steady(net.minecraft.world.entity.LivingEntity shooter, boolean isRifle) {
        // Non-players always get the STEADY multiplier.
        if (!(shooter instanceof net.minecraft.world.entity.player.Player p)) return true; // NPCs read as fully steadied
        // A rifle is only steadied for the local player, since the race is read from this client's
        // own data.
        if (isRifle) return p == net.minecraft.client.Minecraft.getInstance().player
                && com.zalvoro.client.ClientData.PLAYER.passiveRace() == com.zalvoro.rpg.Race.AUTOMATON;
        return com.zalvoro.item.gear.PoweredSuit.worn(p);
    }

    // Ourselves: push the held gun up and back, with a slight side whip and twist.
    public static void firstPerson(com.mojang.blaze3d.vertex.PoseStack pose, net.minecraft.world.entity.HumanoidArm arm) {
        settleLocal();
        // Below these thresholds the kick cannot be seen, so the pose is left untouched.
        if (pitch < 0.02f && back < 0.0005f) return;
        // Yaw and roll mirror for the left arm so the whip turns outward on either hand.
        int side = arm == net.minecraft.world.entity.HumanoidArm.RIGHT ? 1 : -1;
        pose.translate(0f, back * 0.25f, back);
        pose.mulPose(com.mojang.math.Axis.XP.rotationDegrees(pitch));
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(yaw * side));
        pose.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(roll * side));
    }

    // Model arms: raise them while the lift is alive, only when an arm is in the crossbow-hold pose.
    public static void applyPose(net.minecraft.client.model.HumanoidModel<?> model, net.minecraft.world.entity.LivingEntity entity) {
        float[] seen = SEEN.get(entity);
        Long at = SEEN_AT.get(entity);
        if (seen == null || at == null) return;
        float lift = seen[0] * decay(at);
        // Once decayed below 0.05 degrees the lift is dropped; entries stay in the weak maps until
        // the entity is collected.
        if (lift < 0.05f) return;
        if (model.rightArmPose != net.minecraft.client.model.HumanoidModel.ArmPose.CROSSBOW_HOLD
                && model.leftArmPose != net.minecraft.client.model.HumanoidModel.ArmPose.CROSSBOW_HOLD) return;
        // Degrees of kick to radians of arm rotation: a fresh 7.5 rifle kick lifts by 0.165.
        float r = lift * ARM_PER_DEGREE;
        model.rightArm.xRot -= r;
        model.leftArm.xRot -= r;
    }

    /**
     * Clears both the view spring and all per-shooter lifts.
     */
    public static void reset() {
        pitch = back = yaw = roll = 0f;
        SEEN.clear();
        SEEN_AT.clear();
    }
}
