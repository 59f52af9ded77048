package com.zalvoro.client.render;

import com.zalvoro.entity.BeastEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Procedural animation over the model's named parts, keyed per {@link BeastEntity.Kind}.
 * Every rig idles, walks, and strikes; each kind adds its own touches. All
 * rotation is additive on the reset base pose; animation offsets are in radians.
 */
public class BeastModel extends HierarchicalModel<BeastEntity> {

    /**
     * Degrees to radians; the head yaw and pitch arrive in degrees.
     */
    private static final float DEG = 0.017453292F;
    private final ModelPart root;
    private final BeastEntity.Kind kind;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public BeastModel(ModelPart root, String[] partList, BeastEntity.Kind kind) {
        this.root = root;
        this.kind = kind;
        for (String path : partList) {
            ModelPart p = root;
            // Each slash-separated segment descends one child level from the root.
            for (String name : path.split("/")) p = p.getChild(name);
            // Parts are stored under the last path segment only, so two paths ending in the same
            // name would overwrite each other.
            parts.put(path.substring(path.lastIndexOf('/') + 1), p);
        }
    }

    @Override public ModelPart root() { return root; }
    private ModelPart p(String name) { return parts.get(name); }

    @Override
    public void setupAnim(BeastEntity e, float limbSwing, float limbSwingAmount,
                          float age, float netHeadYaw, float headPitch) {
        // Every offset below is added onto the part's current rotation, so resetting to the base
        // pose first keeps frames from compounding.
        root.getAllParts().forEach(ModelPart::resetPose);

        // Partial tick: age is tickCount plus the fraction into the current tick, so this lies in
        // 0..1 and smooths tick-based counters between frames.
        float pt = age - e.tickCount;
        // Scales limb swing into a stride phase in radians for the leg cosines.
        float walk = limbSwing * 0.6662F;
        // Capped at 1 so a fast mover cannot swing the limbs past the full stride.
        float amp = Math.min(limbSwingAmount, 1.0F);
        // attackAnim counts down from 10; the sine rises from 0 to 1 at its midpoint and back,
        // giving one swing per attack.
        float attack = e.attackAnim > 0
                ? Mth.sin((10 - e.attackAnim + pt) / 10.0F * (float) Math.PI) : 0.0F;

        switch (kind) {
            case VENERABLE -> venerable(e, walk, amp, age, pt, attack, netHeadYaw, headPitch);
            case GRIFFIN -> griffin(e, walk, amp, age, pt, attack, netHeadYaw, headPitch);
            case NAGA -> naga(walk, amp, age, attack, netHeadYaw, headPitch);
            case BASILISK -> basilisk(e, walk, amp, age, attack, netHeadYaw, headPitch);
            // The skeleton dragon uses the same parts and poses as the ice dragon.
            case ICE_DRAGON, SKELETON_DRAGON -> iceDragon(e, walk, amp, age, pt, attack, netHeadYaw, headPitch);
            case BICORN -> bicorn(e, walk, amp, age, attack, netHeadYaw, headPitch);
            case FENRIR -> fenrir(e, walk, amp, age, attack, netHeadYaw, headPitch);
            case ITZAMNA -> itzamna(e, walk, amp, age, attack, netHeadYaw, headPitch);
            case HYDRA -> hydraPose(e.hydraHeads(), e.isInWater(),
                    walk, amp, age, attack, netHeadYaw, headPitch);
            // Shares the bicorn rig, so the part names it expects must match.
            case SOUL_EATER -> bicorn(e, walk, amp, age, attack, netHeadYaw, headPitch);
        }
    }

    /** Pose math driven by an explicit head count; only the centred necks are shown. */
    public void hydraPose(int heads, boolean swimming,
                          float walk, float amp, float age,
                          float attack, float yaw, float pitch) {
        for (int i = 0; i < 12; i++) {
            ModelPart n = p("neck" + i);
            // Slots absent from this rig are skipped; the b, c, head and jaw parts below are
            // looked up only after this check and are expected to exist for every present neck.
            if (n == null) continue;
            // Twelve neck slots: an even head count is centred on 5.5 and picks a symmetric middle
            // pair, an odd count is centred on slot 5 so its middle neck exists.
            float t = i - ((heads & 1) == 1 ? 5.0F : 5.5F);
            // Head i is shown when its distance from the centre is within (heads-1)/2; e.g. 3
            // heads gives 1.0, so necks 4, 5 and 6 show and 3 and 7 at 2.0 stay hidden. The
            // 0.01 absorbs float rounding at the edge.
            boolean on = Math.abs(t) <= (heads - 1) / 2.0F + 0.01F;
            n.visible = on;
            if (!on) continue;
            float ph = i * 1.7F; // desynced sway
            n.yRot += Mth.sin(age * 0.06F + ph) * 0.1F + yaw * DEG * 0.35F;
            n.xRot += Mth.sin(age * 0.045F + ph) * 0.07F;
            ModelPart b = p("neck" + i + "b");
            ModelPart c = p("neck" + i + "c");
            ModelPart h = p("head" + i);
            ModelPart j = p("jaw" + i);
            b.xRot += Mth.sin(age * 0.05F + ph + 1.0F) * 0.08F;
            // Desynced strike: staggered by head index, tied to the shared clock.
            float bite = attack > 0
                    ? Mth.sin(Mth.clamp(attack * 1.3F - (i % 4) * 0.12F, 0.0F, 1.0F) * (float) Math.PI)
                    : 0.0F;
            c.xRot += bite * 0.6F;
            h.xRot += pitch * DEG * 0.3F - bite * 0.3F;
            // The jaw snaps 0.3 open only while the slow sine is above 0.92, a brief idle chomp
            // that varies per head through the phase.
            j.xRot += bite * 0.7F + (Mth.sin(age * 0.09F + ph) > 0.92F ? 0.3F : 0.0F);
        }
        float stride = 0.7F;
        p("leg_fr").xRot += Mth.cos(walk) * stride * amp;
        p("leg_bl").xRot += Mth.cos(walk) * stride * amp;
        p("leg_fl").xRot += Mth.cos(walk + (float) Math.PI) * stride * amp;
        p("leg_br").xRot += Mth.cos(walk + (float) Math.PI) * stride * amp;
        if (swimming) {
            for (String leg : new String[]{"leg_fr", "leg_fl", "leg_br", "leg_bl"})
                p(leg).xRot += 0.8F;
        }
        // Body bob at twice the stride frequency, once per footfall.
        p("body").xRot += Mth.sin(walk * 2) * 0.02F * amp;
        tail(4, age, 0.07F, 0.15F, Mth.cos(walk) * 0.25F * amp);
    }

    private void tail(int count, float age, float speed, float strength, float walkSway) {
        for (int i = 1; i <= count; i++) {
            ModelPart t = p("tail" + i);
            if (t == null) continue;
            // Each link lags the last by 0.6 rad, so the sway travels along the tail; missing
            // links are skipped.
            t.yRot += Mth.sin(age * speed - i * 0.6F) * strength + walkSway;
        }
    }

    /* ------------------------------ venerable ------------------------------ */
    private void venerable(BeastEntity e, float walk, float amp, float age, float pt,
                           float attack, float yaw, float pitch) {
        ModelPart head = p("head");
        head.yRot += yaw * DEG * 0.6F;
        head.xRot += pitch * DEG * 0.4F - attack * 0.3F;

        p("leg_r").xRot += Mth.cos(walk) * 0.8F * amp;
        p("leg_l").xRot += Mth.cos(walk + (float) Math.PI) * 0.8F * amp;
        p("body").zRot += Mth.cos(walk * 0.5F) * 0.06F * amp;
        p("arm_r").xRot += -Mth.cos(walk) * 0.5F * amp - attack * 1.3F;
        p("arm_l").xRot += -Mth.cos(walk + (float) Math.PI) * 0.5F * amp - attack * 1.3F;

        // The Venerable's tell: a periodic cheek puff.
        float puff = 1.0F + Mth.sin(age * 0.12F) * 0.06F;
        // Scale is assigned, not added, because it is not a rotation offset.
        p("cheek_r").xScale = puff;
        p("cheek_l").xScale = puff;

        tail(8, age, 0.08F, 0.10F, 0.0F);

        if (e.tailAnim > 0) { // tail sweep
            // tailAnim counts down from 14; prog runs 0 to 1, so the yaw sweep makes a full sine
            // cycle while the lift rises and falls once.
            float prog = (14 - e.tailAnim + pt) / 14.0F;
            p("tail1").yRot += Mth.sin(prog * 2.0F * (float) Math.PI) * 1.5F;
            p("tail1").xRot += Mth.sin(prog * (float) Math.PI) * 0.7F;
            p("body").yRot += Mth.sin(prog * 2.0F * (float) Math.PI) * 0.35F;
        }
    }

    /* -------------------------------- griffin -------------------------------- */
    private void griffin(BeastEntity e, float walk, float amp, float age, float pt,
                         float attack, float yaw, float pitch) {
        // Interpolated between last and current tick so the wing opening stays smooth across
        // frames.
        float w = Mth.lerp(pt, e.wingOpenO, e.wingOpen);
        ModelPart head = p("head");
        head.yRot += yaw * DEG * 0.7F;
        head.xRot += pitch * DEG * 0.5F + attack * 0.7F + 0.75F * w;

        // Ground stride blended out as the wings open; airborne, the legs tuck.
        float ground = 1.0F - w;
        p("leg_fr").xRot += Mth.cos(walk) * 1.0F * amp * ground - 0.7F * w;
        p("leg_bl").xRot += Mth.cos(walk) * 1.0F * amp * ground + 0.9F * w;
        p("leg_fl").xRot += Mth.cos(walk + (float) Math.PI) * 1.0F * amp * ground - 0.7F * w;
        p("leg_br").xRot += Mth.cos(walk + (float) Math.PI) * 1.0F * amp * ground + 0.9F * w;

        // Wings: blend from the folded pose toward a spread, flapping pose as they open.
        float flap = Mth.sin(age * 0.35F) * 0.7F;
        ModelPart wr = p("wing_r"); ModelPart wl = p("wing_l");
        ModelPart tr = p("wing_r_tip"); ModelPart tl = p("wing_l_tip");
        // Plain assignment by lerp: at w 0 the reset folded pose stays, at w 1 the spread pose
        // replaces it completely.
        wr.yRot = Mth.lerp(w, wr.yRot, 0.0F);
        wl.yRot = Mth.lerp(w, wl.yRot, 0.0F);
        wr.zRot = Mth.lerp(w, wr.zRot, 0.2F + flap);
        wl.zRot = Mth.lerp(w, wl.zRot, -(0.2F + flap));
        tr.zRot = Mth.lerp(w, tr.zRot, 0.15F + flap * 0.4F);
        tl.zRot = Mth.lerp(w, tl.zRot, -(0.15F + flap * 0.4F));
        // The twitch shows only when the wings are almost fully folded, so it never disturbs a
        // spread pose.
        if (w < 0.05F && attack > 0) { // folded wings twitch on attack
            wr.zRot -= attack * 0.4F;
            wl.zRot += attack * 0.4F;
        }

        tail(3, age, 0.10F, 0.12F, Mth.cos(walk) * 0.2F * amp);
    }

    /* -------------------------------- bicorn -------------------------------- */
    /** Reads the ridden and airborne state off the entity. */
    private void bicorn(BeastEntity e, float walk, float amp, float age,
                        float attack, float yaw, float pitch) {
        bicornPose(e.isVehicle(), !e.onGround() && !e.isInWater(),
                walk, amp, age, attack, yaw, pitch);
    }

    public void bicornPose(boolean ridden, boolean airborne,
                           float walk, float amp, float age,
                           float attack, float yaw, float pitch) {
        // A longer stride while carrying a rider.
        float stride = ridden ? 1.2F : 0.9F;
        p("leg_fr").xRot += Mth.cos(walk) * stride * amp;
        p("leg_bl").xRot += Mth.cos(walk) * stride * amp;
        p("leg_fl").xRot += Mth.cos(walk + (float) Math.PI) * stride * amp;
        p("leg_br").xRot += Mth.cos(walk + (float) Math.PI) * stride * amp;
        // Fore legs reach forward and hind legs trail while off the ground; water counts as not
        // airborne.
        if (airborne) {
            p("leg_fr").xRot -= 0.9F;
            p("leg_fl").xRot -= 0.9F;
            p("leg_br").xRot += 0.6F;
            p("leg_bl").xRot += 0.6F;
        }
        ModelPart neck = p("neck");
        neck.yRot += yaw * DEG * 0.5F;
        neck.xRot += pitch * DEG * 0.3F + Mth.sin(walk * 2) * 0.06F * amp + attack * 0.7F;
        p("head").xRot += attack * 0.3F;
        // Periodic ear flick.
        float flick = Mth.sin(age * 0.09F) > 0.95F ? 0.4F : 0.0F;
        p("ear_r").zRot -= flick;
        p("ear_l").zRot += flick * 0.6F;
        p("tail1").xRot += amp * 0.5F + (airborne ? 0.4F : 0.0F);
        tail(3, age, 0.10F, 0.15F, Mth.cos(walk) * 0.15F * amp);
    }

    /* -------------------------------- fenrir -------------------------------- */
    private void fenrir(BeastEntity e, float walk, float amp, float age,
                        float attack, float yaw, float pitch) {
        fenrirPose(e.isVehicle(), !e.onGround() && !e.isInWater(),
                walk, amp, age, attack, yaw, pitch);
    }

    public void fenrirPose(boolean ridden, boolean airborne,
                           float walk, float amp, float age,
                           float attack, float yaw, float pitch) {
        float stride = ridden ? 1.1F : 0.85F;
        p("leg_fr").xRot += Mth.cos(walk) * stride * amp;
        p("leg_bl").xRot += Mth.cos(walk) * stride * amp;
        p("leg_fl").xRot += Mth.cos(walk + (float) Math.PI) * stride * amp;
        p("leg_br").xRot += Mth.cos(walk + (float) Math.PI) * stride * amp;
        if (airborne) {
            p("leg_fr").xRot -= 1.0F;
            p("leg_fl").xRot -= 1.0F;
            p("leg_br").xRot += 0.8F;
            p("leg_bl").xRot += 0.8F;
        }
        ModelPart neck = p("neck");
        ModelPart head = p("head");
        neck.yRot += yaw * DEG * 0.3F;
        head.yRot += yaw * DEG * 0.3F;
        neck.xRot += pitch * DEG * 0.2F + attack * 0.25F;
        head.xRot += pitch * DEG * 0.25F + attack * 0.15F;
        // Paired head pieces sway out of phase and sweep back with movement.
        ModelPart hr = p("htend_r");
        ModelPart hl = p("htend_l");
        hr.xRot += Mth.sin(age * 0.06F) * 0.08F - amp * 0.25F;
        hl.xRot += Mth.sin(age * 0.06F + 1.3F) * 0.08F - amp * 0.25F;
        // Ridden: the neck drops, the head levels, and the head pieces swing outward.
        if (ridden) {
            // The neck drop and head rise cancel, keeping the head's facing about level.
            neck.xRot += 0.6F;   head.xRot -= 0.6F;
            hr.yRot -= 0.75F;    hl.yRot += 0.75F;
        }
        p("jaw").xRot += attack * 0.7F + Mth.sin(age * 0.05F) * 0.03F;
        p("body").xRot += Mth.sin(walk * 2) * 0.02F * amp;
        float flick = Mth.sin(age * 0.07F) > 0.96F ? 0.3F : 0.0F;
        p("ear_r").zRot -= flick;
        p("ear_l").zRot += flick;
        p("tail1").xRot += amp * 0.4F + (airborne ? 0.5F : 0.0F);
        tail(3, age, 0.08F, 0.12F, Mth.cos(walk) * 0.2F * amp);
    }

    /* -------------------------------- itzamna -------------------------------- */
    private void itzamna(BeastEntity e, float walk, float amp, float age,
                         float attack, float yaw, float pitch) {
        itzamnaPose(e.isVehicle(), !e.onGround() && !e.isInWater(),
                walk, amp, age, attack, yaw, pitch);
    }

    public void itzamnaPose(boolean ridden, boolean airborne,
                            float walk, float amp, float age,
                            float attack, float yaw, float pitch) {
        // Ridden strides are longer.
        float stride = ridden ? 1.0F : 0.8F;
        // Six legs stride in a trot: one triad forward, the other back.
        for (String leg : new String[]{"leg_fr", "leg_ml", "leg_br"}) {
            p(leg).xRot += Mth.cos(walk) * stride * amp;
        }
        for (String leg : new String[]{"leg_fl", "leg_mr", "leg_bl"}) {
            p(leg).xRot += Mth.cos(walk + (float) Math.PI) * stride * amp;
        }
        if (airborne) {
            p("leg_fr").xRot -= 0.8F;
            p("leg_fl").xRot -= 0.8F;
            p("leg_br").xRot += 0.7F;
            p("leg_bl").xRot += 0.7F;
        }
        p("body").zRot += Mth.cos(walk) * 0.08F * amp;
        ModelPart head = p("head");
        head.yRot += yaw * DEG * 0.5F;
        head.xRot += pitch * DEG * 0.4F - attack * 0.25F;

        // The eyes wander independently of each other.
        p("eye_r").yRot += Mth.sin(age * 0.11F) * 0.6F;
        p("eye_r").xRot += Mth.cos(age * 0.07F) * 0.3F;
        p("eye_l").yRot += Mth.sin(age * 0.09F + 2.0F) * 0.6F;
        p("eye_l").xRot += Mth.cos(age * 0.13F + 1.0F) * 0.3F;

        // Tail links curl slowly; movement lifts them.
        float curl = Mth.sin(age * 0.04F) * 0.12F;
        // tail1 is left out here; it takes the walk sway below instead.
        for (int i = 2; i <= 6; i++) p("tail" + i).xRot += curl - amp * 0.15F;
        p("tail1").yRot += Mth.cos(walk) * 0.15F * amp;
        ModelPart antenna = p("antenna");
        antenna.xRot += Mth.sin(age * 0.05F) * 0.06F;
        antenna.zRot += Mth.sin(age * 0.037F) * 0.05F;
        if (ridden) {
            antenna.xRot += 0.3F;
            antenna.zRot -= 0.9F;
        }
    }

    /* --------------------------------- naga ---------------------------------- */
    private void naga(float walk, float amp, float age, float attack, float yaw, float pitch) {
        ModelPart head = p("head");
        head.yRot += yaw * DEG * 0.8F;
        head.xRot += pitch * DEG * 0.6F;

        // Serpentine body undulation, amplified while moving.
        p("body").zRot += Mth.sin(age * 0.05F) * 0.04F + Mth.sin(walk * 0.5F) * 0.08F * amp;

        // Arms swing with the walk and rise on attack.
        p("arm_r").xRot += Mth.cos(walk) * 0.6F * amp - attack * 1.6F;
        p("arm_l").xRot += Mth.cos(walk + (float) Math.PI) * 0.6F * amp - attack * 1.6F;
        p("arm_r").zRot += Mth.sin(age * 0.07F) * 0.05F;
        p("arm_l").zRot -= Mth.sin(age * 0.07F) * 0.05F;

        // Lashing serpent tail: stronger while moving.
        for (int i = 3; i <= 8; i++) {
            // The per-link phase offset of 0.8 sends a wave down the tail from link 3 to 8.
            p("tail" + i).zRot += Mth.sin(age * 0.15F + walk * 0.8F - i * 0.8F) * (0.06F + 0.18F * amp);
        }
    }

    /* ----------------------- ice dragon / skeleton dragon -------------------- */
    private void iceDragon(BeastEntity e, float walk, float amp, float age, float pt,
                           float attack, float yaw, float pitch) {
        dragonPose(Mth.lerp(pt, e.wingOpenO, e.wingOpen),
                e.isBreathing() ? 1.0F : 0.0F, e.isVehicle(),
                walk, amp, age, attack, yaw, pitch);
    }

    public void dragonPose(float w, float breath, boolean ridden,
                           float walk, float amp, float age,
                           float attack, float yaw, float pitch) {
        // The seat spikes are hidden while ridden.
        p("spikes_seat").visible = !ridden;
        ModelPart neck1 = p("neck1");
        ModelPart neck2 = p("neck2");
        ModelPart head = p("head");
        neck1.yRot += yaw * DEG * 0.3F;
        neck2.yRot += yaw * DEG * 0.3F;
        head.yRot += yaw * DEG * 0.3F;
        neck1.xRot += pitch * DEG * 0.2F;
        neck2.xRot += pitch * DEG * 0.2F;
        head.xRot += pitch * DEG * 0.35F;

        // Open wings and breath both stretch the neck out, head kept level.
        float stretch = Mth.clamp(w + breath * 0.3F, 0.0F, 1.0F);
        neck1.xRot += stretch * 1.65F;
        neck2.xRot += stretch * 0.65F;
        // The head counter-rotates the two neck bends, 1.65 plus 0.65 against 2.25, so it stays
        // near level.
        head.xRot -= stretch * 2.25F;

        // Ridden: the neck bends further, more on the ground than in the air.
        float ground = 1.0F - w;
        if (ridden) {
            neck1.xRot += 1.15F * ground + 0.35F * w;
            neck2.xRot += 0.4F * ground + 0.3F * w;
            head.xRot -= 1.55F * ground + 0.35F * w;
        }

        // Jaw: opens on attack and while breathing.
        p("jaw").xRot += attack * 0.6F + breath * 0.6F + Mth.sin(age * 0.05F) * 0.02F;

        // Stride on the ground; legs tuck as the wings open.
        p("leg_fr").xRot += Mth.cos(walk) * 0.8F * amp * ground - 0.6F * w;
        p("leg_bl").xRot += Mth.cos(walk) * 0.8F * amp * ground + 0.7F * w;
        p("leg_fl").xRot += Mth.cos(walk + (float) Math.PI) * 0.8F * amp * ground - 0.6F * w;
        p("leg_br").xRot += Mth.cos(walk + (float) Math.PI) * 0.8F * amp * ground + 0.7F * w;

        // Wings spread as they open or while breathing; the flap scales with the opening.
        float flap = Mth.sin(age * 0.28F) * 0.65F;
        ModelPart wr = p("wing_r");
        ModelPart wl = p("wing_l");
        ModelPart tr = p("wing_r_tip");
        ModelPart tl = p("wing_l_tip");
        // Breathing alone opens the wings to 0.45, but the flap terms scale by w, so grounded
        // breath spreads them without flapping.
        float open = Math.max(w, breath * 0.45F);
        wr.yRot = Mth.lerp(open, wr.yRot, 0.0F);
        wl.yRot = Mth.lerp(open, wl.yRot, 0.0F);
        wr.zRot = Mth.lerp(open, wr.zRot, 0.15F + flap * w);
        wl.zRot = Mth.lerp(open, wl.zRot, -(0.15F + flap * w));
        tr.zRot = Mth.lerp(open, tr.zRot, 0.10F + flap * 0.5F * w);
        tl.zRot = Mth.lerp(open, tl.zRot, -(0.10F + flap * 0.5F * w));
        p("body").xRot += w * (-0.1F + Mth.sin(age * 0.28F) * 0.04F);

        // Tail sway on the ground; a gentler drift in the air.
        tail(6, age, 0.08F, 0.08F * ground + 0.03F * w, Mth.sin(walk * 0.5F) * 0.10F * amp * ground);
    }

    /* ------------------------------ basilisk ------------------------------- */
    private void basilisk(BeastEntity e, float walk, float amp, float age,
                          float attack, float yaw, float pitch) {
        ModelPart neck = p("neck");
        ModelPart neck2 = p("neck2");
        ModelPart head = p("head");

        // Hidden while ridden, like the dragon's seat spikes.
        p("spikes_seat").visible = !e.isVehicle(); // crests clear the saddle
        if (e.isVehicle()) { // bend the neck so the head clears the saddle
            neck.xRot += 1.1F;
            neck2.xRot += 0.3F;
            head.xRot -= 1.3F;
        }

        // Applied after the ridden bend so it adds on top of it.
        neck.xRot += Mth.sin(age * 0.06F) * 0.03F; // neck sway, always
        neck.yRot += yaw * DEG * 0.3F;
        neck2.yRot += yaw * DEG * 0.2F;
        head.yRot += yaw * DEG * 0.2F;
        head.xRot += pitch * DEG * 0.4F;
        // Gaze: the neck leans back, the head tilts, and the jaw hangs open with a tremble.
        float gaze = e.isGazing() ? 1.0F : 0.0F;
        neck.xRot -= gaze * 0.25F;
        head.xRot += gaze * 0.2F;
        float flick = Mth.sin(age * 0.6F) * 0.05F;
        // The fast flick trembles the jaw only while gazing, since it is scaled by gaze.
        p("jaw").xRot += attack * 0.7F + gaze * (0.3F + flick) + Mth.sin(age * 0.05F) * 0.04F;
        p("tongue").xRot += Mth.sin(age * 0.12F) * 0.08F;

        p("leg_fr").xRot += Mth.cos(walk) * 0.7F * amp;
        p("leg_bl").xRot += Mth.cos(walk) * 0.7F * amp;
        p("leg_fl").xRot += Mth.cos(walk + (float) Math.PI) * 0.7F * amp;
        p("leg_br").xRot += Mth.cos(walk + (float) Math.PI) * 0.7F * amp;

        p("body").yRot += Mth.cos(walk * 0.5F) * 0.05F * amp;
        tail(6, age, 0.10F, 0.07F, Mth.sin(walk * 0.5F) * 0.12F * amp);
    }
}
