package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * Humanoid model of the Corpse Collector: a bandaged body with a cloth hanging
 * from the belt, bolts, chains and skulls on the arms, and a two-armed slam
 * animation. Texture coordinates are packed by {@link UvPacker}.
 */
public class CorpseCollectorModel<T extends LivingEntity> extends HumanoidModel<T> {

    private final ModelPart cloth;

    public CorpseCollectorModel(ModelPart root) {
        super(root);
        // The child name must match the one given in createLayer; getChild throws if the part is
        // absent.
        this.cloth = body.getChild("cloth");
    }

    /** The atlas layout packed for this model. */
    public static Map<String, int[]> layout() {
        // Reads the layout under the same name createLayer packs with, so both must use
        // "corpse_collector".
        return UvPacker.layout("corpse_collector");
    }

    public static LayerDefinition createLayer() {
        // The 128 by 128 given here must match the texture size passed to LayerDefinition.create
        // at the end.
        UvPacker uv = new UvPacker("corpse_collector", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head: skull, jaw, brow, mirrored ears and a metal disc on the forehead.
        CubeListBuilder headCubes = CubeListBuilder.create();
        uv.fit(headCubes, "skin.head", -3.5F, -7.0F, -7.0F, 7.0F, 6.0F, 7.0F);
        uv.fit(headCubes, "skin.jaw", -3.0F, -2.5F, -7.5F, 6.0F, 3.0F, 5.0F);
        uv.fit(headCubes, "skin.brow", -4.0F, -5.0F, -7.6F, 8.0F, 1.0F, 1.0F);
        uv.fit(headCubes, "skin.ear", -4.3F, -5.0F, -4.5F, 1.0F, 2.0F, 2.0F);
        // Mirroring flips the texture of the left ear; it is switched off again so the disc after
        // it is drawn unmirrored.
        headCubes.mirror();
        uv.fit(headCubes, "skin.ear", 3.3F, -5.0F, -4.5F, 1.0F, 2.0F, 2.0F);
        headCubes.mirror(false);
        uv.fit(headCubes, "metal.disc", -1.0F, -6.8F, -7.8F, 2.0F, 2.0F, 1.0F);
        PartDefinition head = root.addOrReplaceChild("head", headCubes, PartPose.ZERO);
        // HumanoidModel looks up a "hat" child, so an empty one is added to keep the constructor
        // working.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // Two strap pendants with spikes hanging from the sides of the head.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder pendant = CubeListBuilder.create();
            // The left-hand copy is mirrored so both sides share one texture region.
            if (side > 0) pendant.mirror();
            uv.fit(pendant, "leather.strap", -0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F);
            uv.fit(pendant, "metal.spike", -0.6F, 1.8F, -0.6F, 1.2F, 2.6F, 1.2F);
            head.addOrReplaceChild(side < 0 ? "pendant_right" : "pendant_left", pendant,
                    PartPose.offset(side * 3.4F, -3.2F, -3.6F));
        }

        // Body: bandaged chest, shoulders, belly and the belt plates.
        CubeListBuilder bodyCubes = CubeListBuilder.create();
        uv.fit(bodyCubes, "bandage.chest", -6.0F, -2.0F, -4.0F, 12.0F, 11.0F, 7.0F);
        uv.fit(bodyCubes, "skin.traps", -5.0F, -4.5F, -1.0F, 10.0F, 3.0F, 5.0F);
        uv.fit(bodyCubes, "bandage.belly", -5.0F, 8.6F, -3.5F, 10.0F, 2.0F, 6.0F);
        uv.fit(bodyCubes, "belt.plates", -5.5F, 9.6F, -4.5F, 11.0F, 3.0F, 8.0F);
        PartDefinition body = root.addOrReplaceChild("body", bodyCubes, PartPose.ZERO);

        // Cloth hanging from the belt: a flat back panel with two side panels,
        // swung as one part in setupAnim.
        CubeListBuilder clothCubes = CubeListBuilder.create();
        // A depth of 0.01 makes the panel effectively flat; thin is used for such cubes instead of
        // fit.
        uv.thin(clothCubes, "cloth.back", -6.0F, 0.0F, 0.0F, 12.0F, 13.0F, 0.01F);
        PartDefinition cloth = body.addOrReplaceChild("cloth", clothCubes,
                PartPose.offsetAndRotation(0.0F, 10.6F, 3.9F, 0.12F, 0.0F, 0.0F));
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder panel = CubeListBuilder.create();
            if (side > 0) panel.mirror();
            uv.thin(panel, "cloth.side", 0.0F, 0.0F, -6.0F, 0.01F, 12.0F, 6.0F);
            cloth.addOrReplaceChild(side < 0 ? "side_right" : "side_left", panel,
                    // Side panels flare slightly outward.
                    PartPose.offsetAndRotation(side * 6.2F, 0.0F, 0.0F, 0.0F, 0.0F, side * 0.12F));
        }

        // Per side: the arm with its bolts, chain and skull, then the leg.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder arm = CubeListBuilder.create();
            if (side > 0) arm.mirror();
            uv.fit(arm, "skin.shoulder", -3.5F, -4.5F, -3.5F, 7.0F, 5.0F, 7.0F);
            uv.fit(arm, "bandage.arm", -3.0F, 0.3F, -3.0F, 6.0F, 7.0F, 6.0F);
            uv.fit(arm, "skin.forearm", -2.5F, 7.0F, -2.5F, 5.0F, 7.0F, 5.0F);
            uv.fit(arm, "skin.hand", -3.0F, 13.6F, -3.6F, 6.0F, 3.0F, 6.0F);
            uv.fit(arm, "skin.fingers", -2.5F, 16.2F, -3.4F, 5.0F, 2.0F, 3.0F);
            // The pustule sits on the outer face: about -3.8 on the right arm, 3.2 on the left,
            // just past the shoulder's x range of -3.5 to 3.5.
            uv.fit(arm, "skin.pustule_arm", side < 0 ? -3.8F : 3.2F, -2.8F, -1.2F, 0.6F, 1.2F, 1.2F);
            PartDefinition armPart = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", arm,
                    PartPose.offset(side * 5.0F, 2.0F, 0.0F));
            // Two bolts in the shoulder, staggered and tilted apart.
            for (int bolt = 0; bolt < 2; bolt++) {
                CubeListBuilder bo = CubeListBuilder.create();
                if (side > 0) bo.mirror();
                uv.fit(bo, "metal.bolt", -0.6F, -3.2F, -0.6F, 1.2F, 3.2F, 1.2F);
                uv.fit(bo, "metal.bolt_head", -1.2F, -4.2F, -1.2F, 2.4F, 1.2F, 2.4F);
                armPart.addOrReplaceChild("bolt_" + bolt, bo,
                        PartPose.offsetAndRotation(side * (bolt == 0 ? 0.6F : 1.8F), -4.0F,
                                bolt == 0 ? -1.6F : 1.8F, bolt == 0 ? 0.35F : -0.4F, 0.0F, side * 0.5F));
            }
            // A chain on the outside of the shoulder with a small skull at its end.
            PartDefinition chainPart = armPart.addOrReplaceChild("chain",
                    uv.fit(CubeListBuilder.create(), "metal.chain", -0.4F, 0.0F, -0.4F, 0.8F, 6.0F, 0.8F),
                    PartPose.offsetAndRotation(side * 3.8F, -3.4F, 0.4F, 0.0F, 0.0F, side * 0.12F));
            CubeListBuilder skull = CubeListBuilder.create();
            if (side > 0) skull.mirror();
            uv.fit(skull, "bone.skull", -1.3F, 0.0F, -1.3F, 2.6F, 2.2F, 2.6F);
            uv.fit(skull, "bone.jaw", -1.0F, 2.0F, -1.2F, 2.0F, 0.8F, 2.0F);
            chainPart.addOrReplaceChild("skull", skull, PartPose.offset(0.0F, 5.8F, 0.0F));

            // Leg: shorts, knee, bandaged shin and ankle, foot.
            CubeListBuilder leg = CubeListBuilder.create();
            if (side > 0) leg.mirror();
            // Each leg's cubes start from x0 so they share one layout; -3.4 on the right and -1.6
            // on the left keep both legs a 5-wide box centred about their own pivot.
            float x0 = side < 0 ? -3.4F : -1.6F;
            uv.fit(leg, "cloth.shorts", x0 - 0.2F, 0.0F, -3.2F, 5.4F, 6.0F, 6.0F);
            uv.fit(leg, "skin.knee", x0, 5.0F, -3.0F, 5.0F, 3.0F, 5.0F);
            uv.fit(leg, "bandage.shin", x0 + 0.5F, 7.6F, -2.6F, 4.0F, 2.0F, 4.0F);
            uv.fit(leg, "skin.shin", x0 + 0.8F, 9.4F, -2.3F, 3.4F, 1.0F, 3.4F);
            uv.fit(leg, "bandage.ankle", x0 + 0.3F, 10.2F, -2.8F, 4.4F, 1.0F, 4.4F);
            uv.fit(leg, "skin.foot", x0, 11.0F, -5.0F, 5.0F, 1.0F, 7.0F);
            uv.fit(leg, "skin.pustule_leg", x0 + 1.6F, 5.8F, -3.4F, 1.2F, 1.2F, 0.6F);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", leg, PartPose.offset(side * 1.9F, 12.0F, 0.0F));
        }
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** Smoothstep of x clamped to [0, 1]. */
    private static float smooth(float x) {
        x = net.minecraft.util.Mth.clamp(x, 0.0F, 1.0F);
        // Eases in and out: 0 gives 0, 0.5 gives 0.5, 1 gives 1, with zero slope at both ends.
        return x * x * (3.0F - 2.0F * x);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // The humanoid pose is set first; the changes below build on or replace it.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Arms spread a little and raised slightly forward; head pitch halved.
        rightArm.zRot += 0.20F;
        leftArm.zRot -= 0.20F;
        rightArm.xRot -= 0.12F;
        leftArm.xRot -= 0.12F;
        head.xRot *= 0.5F;
        // The cloth swings out with walking speed, sways slowly, and stays
        // level against the body's lean.
        cloth.xRot = 0.12F + limbSwingAmount * 0.45F + net.minecraft.util.Mth.sin(ageInTicks * 0.05F) * 0.03F - body.xRot;
        if (entity instanceof com.zalvoro.entity.CorpseCollectorEntity cc) {
            // The difference between ageInTicks and tickCount is the partial tick, letting the
            // slam progress run smoothly between ticks.
            float slam = cc.getSlamProgress(ageInTicks - entity.tickCount);
            if (slam > 0.0F) {
                // Windup raises both arms overhead with a slight backward lean;
                // the strike brings them down with a forward lean.
                float windup = 0.6F;
                float swing, lean;
                // The first 60% of the slam is the windup; the arms swing from -0.2 up to -2.9
                // radians overhead.
                if (slam < windup) {
                    float k = smooth(slam / windup);
                    swing = net.minecraft.util.Mth.lerp(k, -0.2F, -2.9F);
                    lean = net.minecraft.util.Mth.lerp(k, 0.0F, -0.08F);
                } else {
                    // The strike uses double speed, so it finishes at slam 0.8 and holds the end
                    // pose until 1.0; at slam 0.7 the input is 0.5 and the arms are halfway, at
                    // -1.8.
                    float k = smooth((slam - windup) / (1.0F - windup) * 2.0F);
                    swing = net.minecraft.util.Mth.lerp(k, -2.9F, -0.7F);
                    lean = net.minecraft.util.Mth.lerp(k, -0.08F, 0.12F);
                }
                rightArm.xRot = swing;
                leftArm.xRot = swing;
                rightArm.zRot = 0.25F;
                leftArm.zRot = -0.25F;
                body.xRot = lean;
                // The head counters half of the lean so it stays roughly level.
                head.xRot = -lean * 0.5F;
            }
        }
    }
}
