package com.zalvoro.client;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Arm poses blended onto humanoid models while an ability cast plays. Purely cosmetic. */
public final class CastAnimations {

    private CastAnimations() {}

    private record Cast(int pose, int startAge, int duration) {}

    private static final Map<Integer, Cast> CASTS = new HashMap<>();

    public static void start(LivingEntity entity, int pose, int duration) {
        // Duration is at least 4 ticks so the fade-in and fade-out have room. A new cast replaces
        // any running one for the entity.
        CASTS.put(entity.getId(), new Cast(pose, entity.tickCount, Math.max(4, duration)));
    }

    public static void clear() {
        CASTS.clear();
    }

    /** [pose, blend] while the cast animates, or null when there isn't one. */
    @Nullable
    public static float[] current(LivingEntity entity, float ageInTicks) {
        Cast cast = CASTS.get(entity.getId());
        if (cast == null) return null;
        // Uses the entity age from the render call, so partial ticks give a smooth blend.
        float t = ageInTicks - cast.startAge();
        if (t < 0 || t > cast.duration()) {
            // Keeps the entry for a 2-tick margin either side of the window before removing it.
            if (t > cast.duration() + 2 || t < -2) CASTS.remove(entity.getId()); // drop casts well outside their window
            return null;
        }
        // Blend ramps up over the first 3 ticks and down over the last 3: in a 10-tick cast, t=1.5
        // gives 0.5 and t=5 gives 1.
        return new float[] { cast.pose(), Mth.clamp(Math.min(t / 3.0F, (cast.duration() - t) / 3.0F), 0.0F, 1.0F) };
    }

    public static void apply(HumanoidModel<?> model, LivingEntity entity, float ageInTicks) {
        float[] cur = current(entity, ageInTicks);
        if (cur == null) return;
        float blend = cur[1];
        float sway = Mth.sin(ageInTicks * 0.4F) * 0.06F;
        // The pose travels as a float in the array, so it is cast back to int here; unknown values
        // use the default pose.
        switch ((int) cur[0]) {
            case 1 -> { // both arms raised overhead
                set(model.rightArm, blend, -2.9F + sway, 0.0F, 0.35F);
                set(model.leftArm, blend, -2.9F - sway, 0.0F, -0.35F);
            }
            case 2 -> { // both arms held forward, following half the head's pitch
                float pitch = model.head.xRot * 0.5F;
                set(model.rightArm, blend, -1.45F + pitch + sway, -0.3F, 0.0F);
                set(model.leftArm, blend, -1.45F + pitch - sway, 0.3F, 0.0F);
            }
            default -> { // right arm pointed where the head looks, left arm slightly raised
                set(model.rightArm, blend, -1.57F + model.head.xRot, model.head.yRot - 0.1F, 0.0F);
                set(model.leftArm, blend * 0.4F, -0.35F + sway, 0.1F, -0.1F);
            }
        }
    }

    private static void set(ModelPart part, float blend, float x, float y, float z) {
        // Blend 0 keeps the model's own rotation, 1 sets the cast pose fully.
        part.xRot = Mth.lerp(blend, part.xRot, x);
        part.yRot = Mth.lerp(blend, part.yRot, y);
        part.zRot = Mth.lerp(blend, part.zRot, z);
    }
}
