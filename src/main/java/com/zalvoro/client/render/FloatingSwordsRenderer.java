package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.item.FloatingSwordsItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Floating swords drawn around their owner, as a Curios renderer or directly through {@link #renderFor}.
 *
 * <p>The swords <b>idle</b> at their formation's rest slots, positioned relative to a point {@link #EYE_OFFSET}
 * above the owner's feet in body-relative space, leaning toward the owner's nearest target. When {@link #strike}
 * is called with target ids, free swords are claimed by the target whose side matches their rest position; each
 * then dashes at its target, impales it with a spark burst, holds briefly, and flips back into formation.
 * All of this is client-side animation interpolated between render frames.
 */
public class FloatingSwordsRenderer implements ICurioRenderer {

    /** A weapon-drawing strategy. */
    public interface Formation {
        int count();
        /** Rest position in the owner's body-relative model space. */
        Vector3f restPos(int index, float age, Vector3f out);
        Quaternionf restRot(int index, float age, Quaternionf out);
        float scale();
        /** Horizontal rest spread used to give a strike the sword nearest its target's side. */
        float restX(int index);
        ItemStack stack(int index);

        /** Half the drawn blade length — used to stop the blade short of the target's center. */
        default float halfLength() { return 0.5f * scale() * 1.025f; }

        /** Extra roll around Z applied to the drawn model. */
        default float modelTilt() { return 0f; }
    }

    /** Copies of one blade fanned out in a crescent. */
    public record Crescent(ItemStack blade, int count, float scale) implements Formation {

        /** -1 (far left) through +1 (far right), evenly spread around the crescent; 0 for a single blade. */
        private float spreadOf(int i) {
            // A single blade has no spread; without this guard the division below would be 0/0.
            if (count <= 1) return 0f;
            // Maps index 0..count-1 linearly onto -1..+1; with count 5, index 1 gives (1 - 2) / 2
            // = -0.5.
            return (i - (count - 1) / 2f) / ((count - 1) / 2f);
        }

        /**
         * Uses the same 60-degree spread and 0.9 width as restPos, so strike assignment matches
         * where the blade actually rests; the far right blade gives sin(60°) * 0.9 ≈ 0.78.
         */
        @Override public float restX(int i) { return Mth.sin(spreadOf(i) * 60f * Mth.DEG_TO_RAD) * 0.9f; }

        @Override public Vector3f restPos(int i, float age, Vector3f out) {
            float t = spreadOf(i);
            float spread = t * 60f * Mth.DEG_TO_RAD;
            // The per-index phase offset keeps the blades from bobbing in lockstep.
            float bob = Mth.sin(age * 0.09f + i * 1.1f) * 0.035f;
            return out.set(
                    Mth.sin(spread) * 0.90f,
                    0.70f - Math.abs(t) * 0.30f + bob,
                    0.25f + Mth.cos(spread) * 0.40f);
        }

        @Override public Quaternionf restRot(int i, float age, Quaternionf out) {
            float t = spreadOf(i);
            float sway = Mth.sin(age * 0.07f + i * 0.9f) * 2f;
            return out.rotationY(-t * 30f * Mth.DEG_TO_RAD)
                    .rotateX(8f * Mth.DEG_TO_RAD)
                    .rotateZ((-t * 25f + sway) * Mth.DEG_TO_RAD);
        }

        @Override public ItemStack stack(int i) { return blade; }
    }

    /** A list of different weapons circling the owner. */
    public record Orbit(java.util.List<ItemStack> weapons, float scale) implements Formation {

        private static final float RADIUS = 1.35f;

        @Override public int count() { return weapons.size(); }

        /**
         * Evenly spaced around the full circle, drifting slowly with age; Math.max guards against
         * dividing by zero with an empty list.
         */
        private float angle(int i, float age) { return i * Mth.TWO_PI / Math.max(1, count()) + age * 0.025f; }

        /**
         * Evaluated at age 0, so strike assignment uses the fixed starting slot, not the drifting
         * orbit position.
         */
        @Override public float restX(int i) { return Mth.sin(angle(i, 0f)) * 0.9f; }

        @Override public Vector3f restPos(int i, float age, Vector3f out) {
            float a = angle(i, age);
            float bob = Mth.sin(age * 0.08f + i * 1.6f) * 0.06f;
            return out.set(Mth.sin(a) * RADIUS, 0.35f + bob, Mth.cos(a) * RADIUS);
        }

        @Override public Quaternionf restRot(int i, float age, Quaternionf out) {
            // Blade points roughly up, leaning a touch with a slow sway.
            float a = angle(i, age);
            float sway = Mth.sin(age * 0.06f + i * 1.3f) * 4f;
            return out.rotationY(-a).rotateX((6f + sway) * Mth.DEG_TO_RAD);
        }

        /**
         * Throws if the index is outside the weapon list; count() keeps callers within range.
         */
        @Override public ItemStack stack(int i) { return weapons.get(i); }
        @Override public float halfLength() { return 0.5f * scale() * 1.875f; }
        @Override public float modelTilt() { return (float) (Math.PI / 4); }
    }

    /** Height of the formation origin above the owner's feet, in model units. */
    private static final float EYE_OFFSET = 1.501f;

    /**
     * The strike times are in ticks since the strike began and must stay ascending: the course
     * runs to COURSE_END, the hold to IMPACT_END, and the return to STRIKE_END.
     */
    private static final float COURSE_END = 6f;    // swoop ends: sword at the target
    private static final float IMPACT_END = 8f;    // impaled and held
    private static final float STRIKE_END = 16f;   // withdrawn back to the formation

    private static final Vector3f UP = new Vector3f(0, 1, 0);

    /** Per-sword live state on one owner. Positions persist so a new strike starts where the blade already is. */
    private static final class Swords {
        final int count;
        final Vector3f[] pos;
        final Quaternionf[] rot;
        final Vector3f[] from;          // where the current course began
        final Quaternionf[] fromRot;
        final int[] target;             // strike target entity id, or -1
        final float[] start;            // age the course began
        final boolean[] impact;         // impact effect played
        /**
         * NaN marks the first frame so the ease step uses a one-tick delta rather than the whole
         * age.
         */
        float lastTime = Float.NaN;     // last render time, NaN until the first frame

        Swords(Formation form, float age) {
            count = form.count();
            pos = new Vector3f[count];
            rot = new Quaternionf[count];
            from = new Vector3f[count];
            fromRot = new Quaternionf[count];
            target = new int[count];
            start = new float[count];
            impact = new boolean[count];
            for (int i = 0; i < count; i++) {
                pos[i] = form.restPos(i, age, new Vector3f());
                rot[i] = form.restRot(i, age, new Quaternionf());
                from[i] = new Vector3f(pos[i]);
                fromRot[i] = new Quaternionf(rot[i]);
                target[i] = -1;
            }
        }

        boolean striking(int i, float age) {
            // The age >= start check keeps a strike from playing when the age runs behind the
            // stored start, as when a render age with partial ticks is compared to the tick age
            // strike() used.
            return target[i] >= 0 && age - start[i] < STRIKE_END && age >= start[i];
        }
    }

    /**
     * Keyed by entity id, and only ever emptied by clear(), so entries stay here until clear() is
     * called.
     */
    private static final Map<Integer, Swords> STATES = new HashMap<>();

    /** Drop the per-entity state so stale ids never collide with reassigned entity ids. */
    public static void clear() { STATES.clear(); }

    private static ItemStack swordsStack;

    /**
     * The weapons drawn around this entity. A {@link com.zalvoro.entity.FloatingWeaponsBearer} with weapons draws
     * those in its chosen formation; otherwise the worn Curios sword item is used if present (with its count),
     * else a default floating swords stack with six blades.
     */
    public static Formation formationFor(LivingEntity owner) {
        if (owner instanceof com.zalvoro.entity.FloatingWeaponsBearer bearer) {
            List<ItemStack> weapons = bearer.floatingWeapons();
            if (!weapons.isEmpty()) {
                return bearer.floatingFormation() == com.zalvoro.entity.FloatingWeaponsBearer.Formation.ORBIT
                        ? new Orbit(weapons, 0.8f * bearer.floatingScale())
                        : new Crescent(weapons.get(0), weapons.size(), 0.8f * bearer.floatingScale());
            }
        }
        ItemStack worn = top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(owner)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof FloatingSwordsItem))
                .map(result -> result.stack()).orElse(ItemStack.EMPTY);
        if (worn.getItem() instanceof FloatingSwordsItem sword)
            return new Crescent(worn, sword.count(), 0.8f);
        // Created lazily on first use and then reused for every fallback crescent.
        if (swordsStack == null) swordsStack = new ItemStack(com.zalvoro.registry.ModItems.FLOATING_SWORDS.get());
        return new Crescent(swordsStack, 6, 0.8f);
    }

    private static Swords state(LivingEntity owner, Formation form, float age) {
        Swords s = STATES.get(owner.getId());
        // A count change, such as a bearer gaining a weapon, rebuilds all state, which drops any
        // strikes in flight.
        if (s == null || s.count != form.count()) {
            s = new Swords(form, age);
            STATES.put(owner.getId(), s);
        }
        return s;
    }

    /**
     * Assign each target to the free sword whose rest position lies on that target's side, and start its strike.
     * Targets that are not living entities are skipped; once every sword is claimed the rest are ignored.
     */
    public static void strike(LivingEntity owner, List<Integer> targetIds) {
        // Strike ages use whole ticks, while rendering adds partial ticks; striking() allows for
        // that gap.
        float age = owner.tickCount;
        Formation form = formationFor(owner);
        Swords s = state(owner, form, age);
        // The weapons sit in body-relative space: resolve each target's side in that frame.
        Quaternionf toLocal = new Quaternionf().rotationY((float) Math.toRadians(owner.yBodyRot - 180f));
        // Local to this call, so a sword already mid-strike from an earlier call can be claimed
        // again and restart from where it is.
        boolean[] busy = new boolean[s.count];
        for (int m = 0; m < targetIds.size(); m++) {
            int id = targetIds.get(m);
            // Ids that resolve to nothing or to a non-living entity yield null and are skipped.
            var target = !(owner.level().getEntity(id) instanceof LivingEntity living) ? null : living;
            if (target == null) continue;
            Vector3f local = toLocal.transform(new Vector3f(
                    (float) (target.getX() - owner.getX()), 0, (float) (target.getZ() - owner.getZ())));
            // A target 2 or more blocks to the side saturates at ±1, which scales to ±0.8, close
            // to the outer crescent restX of about ±0.78.
            float side = Mth.clamp(local.x / 2f, -1f, 1f) * 0.8f;  // compared against each weapon's resting x
            int claim = -1;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < s.count; i++) {
                if (busy[i]) continue;
                float gap = Math.abs(form.restX(i) - side);
                if (gap < best) { best = gap; claim = i; }
            }
            // Happens only when every sword is already claimed, so the remaining targets are
            // ignored.
            if (claim < 0) break;
            busy[claim] = true;
            s.target[claim] = id;
            s.start[claim] = age;
            s.impact[claim] = false;
            // The course begins at the current drawn pose, so a retarget mid-flight continues
            // smoothly.
            s.from[claim].set(s.pos[claim]);
            s.fromRot[claim].set(s.rot[claim]);
        }
    }

    private static float smooth(float t) {
        t = Mth.clamp(t, 0f, 1f);
        // Smoothstep on a clamped t: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both
        // ends.
        return t * t * (3f - 2f * t);
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
                                                                          PoseStack pose, RenderLayerParent<T, M> parent, MultiBufferSource buffers,
                                                                          int light, float limbSwing, float limbSwingAmount, float partialTicks,
                                                                          float ageInTicks, float netHeadYaw, float headPitch) {
        // The fallback of six matches the default blade count in formationFor.
        int count = stack.getItem() instanceof FloatingSwordsItem sword ? sword.count() : 6;
        renderFor(slotContext.entity(), new Crescent(stack, count, 0.8f), pose, buffers, light, partialTicks);
    }

    /** Render any formation around an owner — the Curios crescent or a bearer's own weapons. */
    public static void renderFor(LivingEntity entity, Formation form, PoseStack pose, MultiBufferSource buffers,
                                 int light, float partialTicks) {
        float age = entity.tickCount + partialTicks;
        Swords s = state(entity, form, age);
        // Frame-rate-independent ease: same gliding weight per tick regardless of frame rate.
        float dt = Float.isNaN(s.lastTime) ? 1f : Mth.clamp(age - s.lastTime, 0f, 5f);
        s.lastTime = age;
        float ease = 1f - (float) Math.exp(-dt * 0.30);

        float bodyYaw = Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
        // The formation lives in body-relative space, rotated by the interpolated body yaw.
        Quaternionf toWorld = new Quaternionf().rotationY((float) Math.toRadians(180 - bodyYaw));
        Quaternionf toLocal = new Quaternionf().rotationY((float) Math.toRadians(bodyYaw - 180));
        net.minecraft.world.phys.Vec3 origin = entity.getPosition(partialTicks);
        // Scale model units (anchors, offsets, radii below) to world blocks: a player renders at 0.9375, a mob at 1.
        float scale = (entity instanceof Player ? 0.9375f : 1f) * entity.getScale();
        // Dividing by the scale turns world offsets back into model units for localPos.
        float inv = 1f / scale;

        // Idle aim leans toward the first of the owner's current targets.
        List<LivingEntity> ring = FloatingSwordsItem.targets(entity, s.count);
        Vector3f bias = ring.isEmpty() ? null : localPos(ring.get(0), origin, toLocal, inv, partialTicks);

        Vector3f rest = new Vector3f();
        Quaternionf restRot = new Quaternionf();
        Vector3f toward = new Vector3f();
        Quaternionf seat = new Quaternionf();
        for (int i = 0; i < s.count; i++) {
            form.restPos(i, age, rest);
            form.restRot(i, age, restRot);

            if (s.striking(i, age)) {
                var target = entity.level().getEntity(s.target[i]) instanceof LivingEntity living ? living : null;
                if (target != null) {
                    animateStrike(s, i, form, age - s.start[i], target, origin, toLocal, toWorld, scale, rest, restRot, entity, partialTicks);
                    draw(form, pose, buffers, light, entity, i, s.pos[i], s.rot[i]);
                    continue;
                }
                // Clearing the target stops striking() from looking this entity up again.
                s.target[i] = -1;  // the target vanished in flight; fall through and rejoin the formation
            }

            // Idle: ease each blade toward its rest slot, and gently point it at the target.
            if (bias != null) {
                toward.set(bias).sub(rest);
                // Skips the lean when the target sits on the rest slot, where rotationTo would
                // have no direction.
                if (toward.lengthSquared() > 1e-4f) {
                    toward.normalize();
                    seat.rotationTo(UP.x, UP.y, UP.z, toward.x, toward.y, toward.z);
                    // Only partway toward the target, keeping the formation readable, and the slot
                    // shifts at most 0.08 toward it.
                    restRot.slerp(seat, 0.35f);
                    rest.add(toward.x * 0.08f, toward.y * 0.04f, toward.z * 0.08f);
                }
            }
            // The live pose chases the slot instead of snapping, which smooths out formation or
            // target changes.
            s.pos[i].lerp(rest, ease);
            s.rot[i].slerp(restRot, ease);
            draw(form, pose, buffers, light, entity, i, s.pos[i], s.rot[i]);
        }
    }

    /** Center of the entity's bounding box in the owner's body-relative model space, relative to the formation origin. */
    private static Vector3f localPos(LivingEntity e, net.minecraft.world.phys.Vec3 origin, Quaternionf toLocal,
                                     float inv, float partialTicks) {
        var p = e.getPosition(partialTicks);
        Vector3f v = new Vector3f((float) (p.x - origin.x),
                (float) (p.y + e.getBbHeight() * 0.5 - origin.y), (float) (p.z - origin.z));
        // Subtracting EYE_OFFSET after scaling keeps the result relative to the formation origin,
        // not the feet.
        return toLocal.transform(v).mul(inv).sub(0, EYE_OFFSET, 0);
    }

    private static void animateStrike(Swords s, int i, Formation form, float t,
                                      LivingEntity target, net.minecraft.world.phys.Vec3 origin,
                                      Quaternionf toLocal, Quaternionf toWorld, float scale,
                                      Vector3f rest, Quaternionf restRot,
                                      LivingEntity owner, float partialTicks) {
        Vector3f at = localPos(target, origin, toLocal, 1f / scale, partialTicks);
        // Dive point-first along the line from where the course began to the target.
        Vector3f dir = new Vector3f(at).sub(s.from[i]);
        // A target exactly at the course start gets an arbitrary forward direction instead of a
        // NaN from normalize.
        if (dir.lengthSquared() < 1e-4f) dir.set(0, 0, 1);
        dir.normalize();
        float half = form.halfLength();
        float stand = half + target.getBbWidth() * 0.5f / scale;  // blade center short of the target by half a blade plus half its width
        Vector3f gore = new Vector3f(at).sub(dir.x * stand, dir.y * stand, dir.z * stand);
        Quaternionf pierce = new Quaternionf().rotationTo(UP.x, UP.y, UP.z, dir.x, dir.y, dir.z);

        if (t < COURSE_END) {
            // Cubic dash with a small pull-back wind-up first.
            float k = t / COURSE_END;
            float pull = Mth.sin(k * Mth.PI) * (1f - k) * 0.30f;
            float e = k * k * k;
            s.pos[i].set(s.from[i]).lerp(gore, e).sub(dir.x * pull, dir.y * pull, dir.z * pull);
            // smooth(k * 2) finishes aligning the point in the first half of the dash; the spin
            // completes one turn as e reaches 1.
            s.rot[i].set(s.fromRot[i]).slerp(pierce, smooth(k * 2f)).rotateY(Mth.TWO_PI * e);  // piercing spin
        } else if (t < IMPACT_END) {
            // The flag makes the sparks play once per strike, since this branch runs every frame
            // of the hold.
            if (!s.impact[i]) {
                s.impact[i] = true;
                sparks(owner, toWorld, origin, scale, gore, dir, half);
            }
            float quiver = Mth.sin(t * 25f) * 0.03f;  // holding fast — a faint impaled quiver
            s.pos[i].set(gore).add(dir.x * quiver, dir.y * quiver, dir.z * quiver);
            s.rot[i].set(pierce);
        } else {
            float k = smooth((t - IMPACT_END) / (STRIKE_END - IMPACT_END));
            float arc = Mth.sin(k * Mth.PI) * 0.35f;  // lift free and arc back to its place
            // The arc is 0 at both ends, so the blade leaves the target and lands in its slot with
            // no jump.
            s.pos[i].set(gore).lerp(rest, k).add(0, arc, 0);
            s.rot[i].set(pierce).slerp(restRot, k).rotateX(Mth.TWO_PI * k);  // one full flip on the way back
        }
    }

    /** Gold dust and crit particles at the blade's tip. */
    private static void sparks(LivingEntity owner, Quaternionf toWorld, net.minecraft.world.phys.Vec3 origin,
                               float scale, Vector3f gore, Vector3f dir, float half) {
        Vector3f tip = new Vector3f(gore).add(dir.x * half, dir.y * half, dir.z * half)
                .add(0, EYE_OFFSET, 0).mul(scale);  // model units, origin adjusted — scale to world before lifting to world space
        toWorld.transform(tip);
        double x = origin.x + tip.x, y = origin.y + tip.y, z = origin.z + tip.z;
        var level = owner.level();
        var random = owner.getRandom();
        var gold = new DustParticleOptions(new Vector3f(1.0f, 0.82f, 0.30f), 0.8f);
        for (int n = 0; n < 5; n++)
            level.addParticle(gold, x, y, z,
                    (random.nextFloat() - 0.5) * 0.3, random.nextFloat() * 0.25, (random.nextFloat() - 0.5) * 0.3);
        for (int n = 0; n < 3; n++)
            level.addParticle(ParticleTypes.CRIT, x, y, z,
                    (random.nextFloat() - 0.5) * 0.4, random.nextFloat() * 0.3, (random.nextFloat() - 0.5) * 0.4);
    }

    private static void draw(Formation form, PoseStack pose, MultiBufferSource buffers, int light,
                             LivingEntity entity, int i, Vector3f pos, Quaternionf rot) {
        float size = form.scale();
        pose.pushPose();
        // Flip X and Y before placing the blade in formation space.
        pose.scale(-1, -1, 1);
        pose.translate(pos.x, pos.y, pos.z);
        pose.mulPose(rot);
        if (form.modelTilt() != 0f) pose.mulPose(new Quaternionf().rotationZ(form.modelTilt()));
        pose.scale(size, size, size);
        Minecraft.getInstance().getItemRenderer().renderStatic(
                form.stack(i), ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY,
                pose, buffers, entity.level(), entity.getId() * 31 + i);
        pose.popPose();
    }
}
