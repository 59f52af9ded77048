/*
 * Builds and animates the Doom Lord's humanoid body. createLayer defines a mesh with the part
 * names HumanoidModel needs, plus jaw, hair and cape children. The constructor looks those three
 * up in the baked root, so renaming them in createLayer breaks construction. setupAnim runs the
 * humanoid pose first, then overrides arm pitch at idle and sets jaw, cape and hair pitch every
 * frame from age, movement and attack progress. Pauldrons and their spikes are children of the
 * arms, so they swing with them.
 */
package com.zalvoro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** The Doom Lord's body: a crowned head with jaw and hair, heavy armour on the body, arms and
 *  legs, back spikes, and a cape trailing behind. */
public class DoomLordModel<T extends LivingEntity> extends HumanoidModel<T> {

    /**
     * These parts are re-posed absolutely in each setupAnim call, so the rest rotations from
     * createLayer only matter before the first frame.
     */
    private final ModelPart jaw;
    private final ModelPart cape;
    private final ModelPart hair;

    /**
     * The constructor expects a root baked from createLayer; getChild throws if a named part is
     * missing.
     */
    public DoomLordModel(ModelPart root) {
        super(root);
        jaw = root.getChild("head").getChild("jaw");
        hair = root.getChild("head").getChild("hair");
        cape = root.getChild("body").getChild("cape");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ---- HEAD: broad, heavy crown ----
        var head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4f, -8f, -4f, 8f, 7f, 8f), PartPose.ZERO);
        // lower jaw — opens further during an attack
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(32, 0).addBox(-3f, 0f, -4.3f, 6f, 3f, 5f),
                PartPose.offsetAndRotation(0f, -1.5f, 0f, 0.28f, 0f, 0f));
        // eye slit
        head.addOrReplaceChild("eyes", CubeListBuilder.create()
                .texOffs(56, 0).addBox(-3f, -6f, -4.05f, 6f, 2f, 0f), PartPose.ZERO);
        // crown with horns and a gem
        var crown = head.addOrReplaceChild("crown", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-4.5f, -9.5f, -4.5f, 9f, 2f, 9f)
                .texOffs(40, 16).addBox(-0.75f, -15.5f, -4.6f, 1.5f, 6f, 1f)
                .texOffs(46, 16).addBox(-3.6f, -13.5f, -4.6f, 1.5f, 4f, 1f)
                .texOffs(46, 16).addBox(2.1f, -13.5f, -4.6f, 1.5f, 4f, 1f)
                .texOffs(52, 16).addBox(-4.6f, -12.5f, -1f, 1f, 3f, 1f)
                .texOffs(52, 16).addBox(3.6f, -12.5f, -1f, 1f, 3f, 1f),
                PartPose.ZERO);
        crown.addOrReplaceChild("gem_crown", CubeListBuilder.create()
                .texOffs(58, 16).addBox(-0.75f, -11f, -4.9f, 1.5f, 1.5f, 0.4f), PartPose.ZERO);
        // long hair sheet: long back panel, mirrored side flaps
        head.addOrReplaceChild("hair", CubeListBuilder.create()
                .texOffs(68, 0).addBox(-4.5f, -7f, 4.2f, 9f, 18f, 0f)   // back sheet (hangs)
                .texOffs(88, 0).addBox(-4.3f, -7f, -2.5f, 0f, 13f, 6f)  // side flap
                .texOffs(88, 0).mirror().addBox(4.3f, -7f, -2.5f, 0f, 13f, 6f), // mirrored side flap
                PartPose.ZERO);
        // HumanoidModel looks up "hat" by name, so an empty part is added to satisfy it.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // ---- BODY: thick barrel chest + mantle ----
        var body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-5f, 0f, -3f, 10f, 12f, 6f)          // chest
                .texOffs(34, 32).addBox(-4.5f, -1.5f, -3.5f, 9f, 2f, 7f)     // shoulder mantle
                .texOffs(34, 42).addBox(-5.5f, 10f, -3.5f, 11f, 4f, 7f),     // belt + tassets
                PartPose.ZERO);
        // back spines radiating up
        float[][] spines = {{-2f, -0.55f}, {2f, 0.55f}, {-2.5f, -1.05f}, {2.5f, 1.05f}, {-3f, -1.5f}, {3f, 1.5f}};
        // Each pair is {x offset, z roll}. The 13-tall blades pivot at z 3.5, just behind the
        // chest's back face at z 3, and lean back by -0.35.
        for (int i = 0; i < spines.length; i++) {
            body.addOrReplaceChild("spike_back" + i, CubeListBuilder.create()
                    .texOffs(72, 32).addBox(-0.5f, -13f, -1.25f, 1f, 13f, 2.5f),
                    PartPose.offsetAndRotation(spines[i][0], 2f, 3.5f, -0.35f, 0f, spines[i][1]));
        }
        // cape (pitched by animation)
        body.addOrReplaceChild("cape", CubeListBuilder.create()
                .texOffs(80, 32).addBox(-6f, 0f, 0f, 12f, 22f, 0f),
                PartPose.offsetAndRotation(0f, 0f, 3.6f, 0.12f, 0f, 0f));

        // ---- ARMS: heavy + gauntlets ----
        for (int side : new int[]{-1, 1}) {
            var arm = CubeListBuilder.create();
            if (side > 0) arm.mirror();
            // With pivot ±5, the 4-wide arm box spans x -8 to -4 on the right (ox -3) and 4 to 8
            // on the left (ox -1).
            float ox = side < 0 ? -3f : -1f;
            arm.texOffs(0, 54).addBox(ox, -2f, -2f, 4f, 12f, 4f)
                    .texOffs(52, 54).addBox(ox - 0.4f, 6f, -2.4f, 4.8f, 5f, 4.8f); // gauntlet cuff
            var armPart = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", arm,
                    PartPose.offset(side * 5f, 2f, 0f));
            // pauldron + 2 spikes, child of the arm so it follows the swing
            var pad = CubeListBuilder.create();
            if (side > 0) pad.mirror();
            // The pad rolls outward by 0.3 rad; side -1 gives +0.3 on the right arm.
            var pauldron = armPart.addOrReplaceChild("pauldron", pad.texOffs(16, 54)
                    .addBox(side < 0 ? -5f : -2f, -4f, -3.5f, 7f, 5f, 7f), PartPose.rotation(0, 0, -side * 0.3f));
            for (int s = 0; s < 2; s++) {
                // The spikes step out 1.5 and 3.3 from the arm pivot and tilt 0.5 and 0.8 rad
                // outward, one toward the front and one toward the back.
                pauldron.addOrReplaceChild("spike_pauldron" + s, CubeListBuilder.create()
                        .texOffs(44, 54).addBox(-0.75f, -7f, -0.75f, 1.5f, 6f, 1.5f),
                        PartPose.offsetAndRotation(side * (1.5f + s * 1.8f), -3.5f, -1.5f + s * 3f,
                                0f, 0f, side * (0.5f + s * 0.3f)));
            }
        }

        // ---- LEGS: bigger + armored greaves ----
        for (int side : new int[]{-1, 1}) {
            var leg = CubeListBuilder.create();
            if (side > 0) leg.mirror();
            // The pivots sit at ±1.9, and the boxes start at -2 on the right and -1.9 on the left.
            // So the 3.9-wide legs cover x -3.9 to 0 and 0 to 3.9, meeting at the centre.
            float in = 1.9f;
            leg.texOffs(0, 72).addBox(side < 0 ? -2f : -in, 0f, -2f, 3.9f, 12f, 4f)
                    .texOffs(22, 72).addBox(side < 0 ? -2.3f : -in, 4f, -2.6f, 4.2f, 3f, 0.6f) // shin greave
                    .texOffs(36, 72).addBox(side < 0 ? -2.3f : -in, 10f, -2.7f, 4.2f, 2f, 5f);  // boot
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", leg, PartPose.offset(side * in, 12f, 0f));
        }

        // The 256x128 size sets how the texOffs values above map onto the entity texture.
        return LayerDefinition.create(mesh, 256, 128);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // super runs first, so the lines below adjust or replace the arm pose it sets.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // by drives the slow idle sway; for example, an age of 100 ticks gives 8.
        float by = ageInTicks * 0.08f;
        // hulking idle: arms hang heavy and slightly forward when not mid-swing
        if (attackTime <= 0f) {
            // This halves the walk swing and adds a fixed pitch; a swing of 0.4 becomes 0.2 - 0.35
            // = -0.15. The right arm gets 0.1 more offset than the left.
            rightArm.xRot = rightArm.xRot * 0.5f - 0.35f;
            leftArm.xRot = leftArm.xRot * 0.5f - 0.25f;
        }
        // The 0.28 base matches the layer's rest pose, and breathing adds ±0.06. At attackTime 1
        // the swing adds 0.3 more, for a peak of about 0.64.
        jaw.xRot = 0.28f + Mth.sin(by * 0.7f) * 0.06f + attackTime * 0.3f; // snap open on attack
        // The cape lifts with walking speed: at limbSwingAmount 1 it reaches about 0.57, plus
        // ±0.03 of sway.
        cape.xRot = 0.12f + limbSwingAmount * 0.45f + Mth.sin(by) * 0.03f;
        // Hair pitch is set every frame, so at rest it drops back to 0 and hangs straight.
        hair.xRot = limbSwingAmount * 0.15f;
    }
}
