package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions of the archer gear and the other worn head, arm and torso pieces: the visor,
 * the masks, the gauntlets and the cuirass. Each is baked into a HumanoidModel (AccessoryRenderer,
 * ArcherGearLayer), so each holds the seven humanoid parts from {@link CurioModelDefs#humanoid}.
 * The "over" builds are pushed out to clear worn armour; the slim builds fit slim arms. A variant
 * shares its base's texture, so both use the same texOffs (64x32).
 */
public final class ArcherGearModelDefs {

    private ArcherGearModelDefs() {}

    /** The visor: a band around the head with a lens across the eyes. */
    public static LayerDefinition visor(boolean over) {
        MeshDefinition mesh = CurioModelDefs.humanoid(false);
        PartDefinition head = mesh.getRoot().getChild("head");
        float grow = over ? 1.15f : 0.3f;
        // The lens's front edge follows the band's. At grow 0.3 the lens spans z -4.8 to -4.3,
        // flush with the band face at -4.3.
        head.addOrReplaceChild("visor", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4f, -6.2f, -4f, 8f, 2f, 8f, new CubeDeformation(grow))
                .texOffs(0, 11).addBox(-3.5f, -5.8f, -4f - grow - 0.5f, 7f, 1.4f, 0.5f),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * A mask: a face plate, a strap around the head and a nose. AccessoryRenderer fits the mask to
     * the wearer's face from these three parts' first cubes; the plate's front sits at z -5, or at
     * -6 over a helmet, which is how far the fitted mask is pushed out.
     */
    public static LayerDefinition mask(boolean over) {
        MeshDefinition mesh = CurioModelDefs.humanoid(false);
        PartDefinition head = mesh.getRoot().getChild("head");
        // out moves the plate and nose forward together. The over build also widens the plate by
        // 0.5 in x and y, but not in depth.
        float out = over ? 1f : 0f;
        head.addOrReplaceChild("plate", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4f, -8f, -5f - out, 8f, 8f, 1f, new CubeDeformation(0.5f * out, 0.5f * out, 0f)),
                PartPose.ZERO);
        head.addOrReplaceChild("strap", CubeListBuilder.create()
                .texOffs(0, 10).addBox(-4f, -6f, -4f, 8f, 1f, 8f, new CubeDeformation(over ? 1.2f : 0.4f)),
                PartPose.ZERO);
        // The nose spans z -6 - out to -5 - out, so it sits on the plate's front face.
        head.addOrReplaceChild("nose", CubeListBuilder.create()
                .texOffs(20, 0).addBox(-1f, -4.5f, -6f - out, 2f, 2.5f, 1f),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    /** Gauntlets on both forearms: the glove, a flared cuff and a knuckle guard. */
    public static LayerDefinition gauntlets(boolean slim) {
        MeshDefinition mesh = CurioModelDefs.humanoid(slim);
        PartDefinition root = mesh.getRoot();
        float w = CurioModelDefs.armWidth(slim);
        // The right arm comes first, then the left. The left is mirrored so both share one texture
        // region.
        for (boolean right : new boolean[]{true, false}) {
            float x0 = CurioModelDefs.armX(slim, right);
            // The cuff (0.65) and the knuckle guard (0.5) inflate past the glove (0.35), so they
            // stand proud of it.
            root.getChild(right ? "right_arm" : "left_arm").addOrReplaceChild("gauntlet", CubeListBuilder.create()
                    .mirror(!right)
                    .texOffs(0, 0).addBox(x0, 3.5f, -2f, w, 6.5f, 4f, new CubeDeformation(0.35f))
                    .texOffs(0, 12).addBox(x0, 3f, -2f, w, 1.5f, 4f, new CubeDeformation(0.65f))
                    .texOffs(16, 12).addBox(x0, 8.5f, -2f, w, 1.5f, 4f, new CubeDeformation(0.5f)),
                    PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * The carapace cuirass over the torso: the shell, a raised chest plate, a back plate and a
     * shoulder ridge. The over build clears a worn chestplate.
     */
    public static LayerDefinition cuirass(boolean over) {
        MeshDefinition mesh = CurioModelDefs.humanoid(false);
        PartDefinition body = mesh.getRoot().getChild("body");
        float grow = over ? 1.05f : 0.45f;
        // The plates ride on the shell's front and back faces, wherever the inflation puts them.
        float push = grow - 0.45f;
        // push is how far the over shell's faces move past the base: 0 at grow 0.45, 0.6 at grow
        // 1.05. So the chest plate moves from z -3 to -3.6 along with the shell front. The ridge's
        // extra 0.1 keeps it just outside the shell.
        body.addOrReplaceChild("cuirass", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4f, 0f, -2f, 8f, 10f, 4f, new CubeDeformation(grow))
                .texOffs(24, 0).addBox(-3.5f, 1f, -3f - push, 7f, 5f, 1f, new CubeDeformation(0.1f))
                .texOffs(24, 7).addBox(-3.5f, 1f, 2f + push, 7f, 7f, 1f, new CubeDeformation(0.1f))
                .texOffs(0, 15).addBox(-4.5f, -0.5f, -2.5f, 9f, 1.5f, 5f, new CubeDeformation(grow + 0.1f)),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }
}
