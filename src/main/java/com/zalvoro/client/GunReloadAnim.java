/*
 * Holds one client-wide reload window measured in game ticks: start records its length and end
 * tick, active reports whether the current tick lies inside it, and firstPerson turns the
 * remaining time into a drop-and-return arm transform.
 */
package com.zalvoro.client;

/** Client reload-tween state. */
public final class GunReloadAnim {
    private static long until;
    private static int total;

    private GunReloadAnim() {}

    public static void start(net.minecraft.world.item.ItemStack gun) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) return;
        total = gun.getItem() instanceof com.zalvoro.item.ShizuRifleItem ? 40 : 30;
        // Storing the end tick lets later calls count down with left = until - now, from total to
        // 0.
        until = mc.level.getGameTime() + total;
    }

    public static boolean active(net.minecraft.client.player.LocalPlayer player) {
        // total stays 0 until start runs, so nothing is active before the first reload.
        if (player.level() == null || total <= 0) return false;
        long left = until - player.level().getGameTime();
        // The upper bound rejects an end tick more than total ahead, as when game time is lower
        // than at start.
        return left > 0 && left <= total;
    }

    public static boolean isGun(net.minecraft.world.item.ItemStack stack) {
        return stack.getItem() instanceof com.zalvoro.item.MachineGunItem
                || stack.getItem() instanceof com.zalvoro.item.ShizuRifleItem;
    }

    /** First-person tween, driven by world game time. Returns true if it moved the arm. */
    public static boolean firstPerson(com.mojang.blaze3d.vertex.PoseStack pose, net.minecraft.client.player.LocalPlayer player,
                                      net.minecraft.world.entity.HumanoidArm arm, net.minecraft.world.item.ItemStack stack,
                                      float partialTick) {
        if (player.level() == null || total <= 0) return false;
        float left = until - player.level().getGameTime() - partialTick;
        if (left <= 0 || left > total) return false;
        float k = 1f - left / total; // 0 just reloaded -> 1 ready again
        // For a rifle with 20 of 40 ticks left, k is 0.5 and amount is sin(π/2) = 1, the deepest
        // drop; at both ends it is 0.
        float amount = net.minecraft.util.Mth.sin(k * (float) Math.PI); // drop-and-return arc
        float shake = k > 0.35f && k < 0.75f ? net.minecraft.util.Mth.sin(k * 60f) * 0.015f : 0f;
        int side = arm == net.minecraft.world.entity.HumanoidArm.RIGHT ? 1 : -1;
        // Base held-item offset, mirrored to the arm's side before the reload motion is added.
        pose.translate(side * 0.56f, -0.52f, -0.72f);
        pose.translate(-side * 0.12f * amount, -0.22f * amount + shake, 0.10f * amount);
        pose.mulPose(com.mojang.math.Axis.XP.rotationDegrees(35f * amount));
        pose.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(side * 28f * amount));
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(-side * 15f * amount));
        return true;
    }
}
