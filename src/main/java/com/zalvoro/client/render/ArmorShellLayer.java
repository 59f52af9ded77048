package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.tribe.Tribe;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Covers the extra head features (horns, ears, crests...) of a humanoid
 * model in the worn helmet, its tail in the worn leggings, and, for race
 * models, the snout box in the helmet.
 */
public class ArmorShellLayer<T extends LivingEntity, M extends HumanoidModel<T>>
        extends RenderLayer<T, M> {

    /** Feature-name prefixes the head covers when a helmet is worn. */
    private static final String[] HEAD_FEATURES = {"horn", "ear", "mandible", "crest", "spike"};
    /** Feature-name prefixes the legs cover when leggings are worn. */
    private static final String[] TAIL_FEATURES = {"tail"};

    /** Fallback armor model handed on when resolving the worn piece's model. */
    private final HumanoidModel<?> defaultArmor;

    /** What to cover, found once per model and walked every frame after. */
    private record Feature(List<ModelPart> chain, EquipmentSlot slot, boolean face) {}

    /** Features per model, keyed by model instance. */
    private final Map<HumanoidModel<?>, List<Feature>> features
            = new IdentityHashMap<>();

    public ArmorShellLayer(RenderLayerParent<T, M> parent, HumanoidModel<?> defaultArmor) {
        super(parent);
        this.defaultArmor = defaultArmor;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        boolean helm = ArmorShell.worn(entity, EquipmentSlot.HEAD);
        boolean legs = ArmorShell.worn(entity, EquipmentSlot.LEGS);
        // The layer returns early when there is neither a helmet nor leggings. The invisibility
        // check is repeated in dress.
        if (!helm && !legs || entity.isInvisible()) {
            return;
        }
        M model = getParentModel();
        // The features are found only once for each model instance. Parts added to the model later
        // are not picked up.
        for (Feature f : features.computeIfAbsent(model, ArmorShellLayer::discover)) {
            if (f.slot() == EquipmentSlot.HEAD ? !helm : !legs) {
                continue;
            }
            // Skip features hidden anywhere along their chain.
            boolean shown = true;
            for (ModelPart p : f.chain()) {
                // A feature whose chain contains any hidden part is skipped.
                shown &= p.visible;
            }
            if (!shown) {
                continue;
            }
            pose.pushPose();
            // Every part except the last one is applied here. cover then works in the space of the
            // last part's parent, and the last part's own transform is applied by visit.
            for (int i = 0; i < f.chain().size() - 1; i++) {
                f.chain().get(i).translateAndRotate(pose);
            }
            // With ownOnly set, a feature nested inside another matching feature is not drawn
            // twice.
            ArmorShell.cover(pose, buffers, light, entity, f.slot(),
                            f.chain().get(f.chain().size() - 1), defaultArmor, f.face(), true);
            pose.popPose();
        }

        // The race's snout box, covered by the helmet in head space.
        if (helm && model.head.visible && model instanceof RaceBodyModel<?> rb) {
            float[] snout = rb.snout();
            if (snout != null) {
                pose.pushPose();
                // The snout box is given in head pixels, so the head transform is applied first.
                model.head.translateAndRotate(pose);
                ArmorShell.coverBox(pose, buffers, light, entity, EquipmentSlot.HEAD,
                        snout, defaultArmor, true);
                pose.popPose();
            }
        }
    }

    /**
     * The snout box of a tribe as {minX,minY,minZ,maxX,maxY,maxZ} in head
     * pixels, or null for tribes without one.
     */
    public static float[] snout(Tribe tribe) {
        return switch (tribe) {
            // The boxes are in head-pixel units, and negative Z points forward, out from the face.
            case ORC -> new float[]{-3.5F, -4.8F, -7.6F, 3.5F, 0.0F, -4.0F};
            case FERRAT -> new float[]{-2.0F, -5.0F, -10.5F, 2.0F, 0.9F, -3.5F};
            case PTERIAN -> new float[]{-1.5F, -5.2F, -15.0F, 1.5F, -2.0F, -3.5F};
            case OPHIDIAN -> new float[]{-2.5F, -5.5F, -8.0F, 2.5F, -1.3F, -3.5F};
            case SIMIAN -> new float[]{-3.0F, -3.4F, -5.0F, 3.0F, -0.2F, -3.5F};
            case BAFOLK -> new float[]{-2.5F, -5.3F, -9.0F, 2.5F, 0.2F, -3.5F};
            default -> null;
        };
    }

    private static List<Feature> discover(HumanoidModel<?> model) {
        List<Feature> out = new ArrayList<>();
        find(model.head, HEAD_FEATURES, EquipmentSlot.HEAD, out);
        find(model.body, TAIL_FEATURES, EquipmentSlot.LEGS, out);
        return out;
    }

    /** Adds every part under {@code limb} whose name starts with one of
     *  {@code prefixes}, with the chain of parts leading to it. Mandibles
     *  count as face parts. */
    private static void find(ModelPart limb, String[] prefixes, EquipmentSlot slot, List<Feature> out) {
        Set<String> paths = new LinkedHashSet<>();
        // The set keeps one entry for each part path, even when a part has several cubes.
        limb.visit(new PoseStack(), (pose, path, index, cube) -> paths.add(path));
        for (String path : paths) {
            String[] names = path.split("/");
            // An empty name stands for the limb itself. An empty string matches no prefix, so the
            // limb is never added.
            String last = names.length == 0 ? "" : names[names.length - 1];
            if (!matches(last, prefixes)) {
                continue;
            }
            List<ModelPart> chain = new ArrayList<>();
            chain.add(limb);
            ModelPart p = limb;
            for (String n : names) {
                if (!n.isEmpty()) {
                    // The chain is rebuilt by looking up each name in turn, so it includes every
                    // parent whose pose is needed.
                    p = p.getChild(n);
                    chain.add(p);
                }
            }
            // Mandibles are marked as face parts, so they use the smaller inflation and the
            // helmet's face rule.
            out.add(new Feature(chain, slot, last.startsWith("mandible")));
        }
    }

    private static boolean matches(String name, String[] prefixes) {
        for (String pre : prefixes) {
            if (name.startsWith(pre)) {
                return true;
            }
        }
        return false;
    }
}
