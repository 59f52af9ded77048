/*
 * Pops a pose stack until the given pose is on top, stopping at the bottom pose if that pose never
 * appears.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

public final class PoseGuard {
    private PoseGuard() {
    }

    public static void unwind(PoseStack stack, PoseStack.Pose target) {
        while (stack.last() != target) {
            if (stack.clear()) {
                break;
            }
            stack.popPose();
        }
    }
}
