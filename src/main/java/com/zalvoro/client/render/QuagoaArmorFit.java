package com.zalvoro.client.render;

import com.zalvoro.client.RaceAppearance;
import com.zalvoro.monster.TalpianEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Fits baked vanilla armor to the talpian body. */
public final class QuagoaArmorFit {
    private QuagoaArmorFit() {}

    /** Vanilla humanoid part bounds, {minX, minY, minZ, maxX, maxY, maxZ}. */
    private static final float[] HEAD  = {-4, -8, -4,   4, 0,  4};
    private static final float[] BODY  = {-4, 0, -2, 4, 12, 2};
    private static final float[] ARM_R = {-3, -2, -2, 1, 10, 2};
    private static final float[] ARM_L = {-1, -2, -2, 3, 10, 2};
    private static final float[] LEG   = {-2, 0, -2, 2, 12, 2};

    /** Whether {@code entity} is a talpian mob or a player with the talpian body. */
    public static boolean wears(LivingEntity entity) {
        return entity instanceof TalpianEntity
                || (entity instanceof AbstractClientPlayer p && "talpian".equals(RaceAppearance.bodyOf(p)));
    }

    public static void apply(HumanoidModel<?> m) {
        // Each part is refitted from the vanilla bounds to the talpian bounds; head and hat share
        // the same bounds so the helmet overlay stays aligned.
        InsectoidArmorFit.fit(m.head,     HEAD,  Q_HEAD);
        InsectoidArmorFit.fit(m.hat,      HEAD,  Q_HEAD);
        InsectoidArmorFit.fit(m.body,     BODY,  Q_BODY);
        InsectoidArmorFit.fit(m.rightArm, ARM_R, Q_ARM);
        InsectoidArmorFit.fit(m.leftArm,  ARM_L, Q_ARM);
        InsectoidArmorFit.fit(m.rightLeg, LEG,   Q_LEG);
        InsectoidArmorFit.fit(m.leftLeg,  LEG,   Q_LEG);
    }

    /** Talpian part bounds the vanilla armor is fitted to. */
    static final float[] Q_HEAD = {-4, -7, -4,   4, 0,  2.6f};
    /**
     * Body y runs from -12.6 to 0.8 instead of vanilla 0 to 12, so chest armor sits almost
     * entirely above the body pivot.
     */
    static final float[] Q_BODY = {-5.4f, -12.6f, -3, 5.4f, 0.8f, 2.8f};
    static final float[] Q_ARM  = {-2.6f, -2, -2.6f, 2.6f, 10.2f, 2.6f};
    static final float[] Q_LEG  = {-2.5f, -0.6f, -2.6f, 2.5f, 11, 2.6f};

    /**
     * Resets the armor model to the vanilla fit, then applies the insectoid fit or the
     * talpian fit if {@code entity} needs one.
     */
    public static void fitTo(LivingEntity entity, HumanoidModel<?> m) {
        // The reset must come first, since the model is shared and may still carry the fit from
        // the last entity drawn.
        InsectoidArmorFit.reset(m);
        // The insectoid fit is checked first; an entity that matches both gets only the insectoid
        // fit.
        if (InsectoidArmorFit.wears(entity)) InsectoidArmorFit.apply(m);
        else if (wears(entity)) apply(m);
    }
}
