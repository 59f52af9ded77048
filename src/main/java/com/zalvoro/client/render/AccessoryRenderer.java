package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalvoro.ZalvoRo;
import com.zalvoro.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * One Curios renderer for every displayed accessory, configured by {@link Type} rather than by item.
 * Worn pieces follow the body's own posture; arm pieces can also be drawn on the first-person arms.
 */
public class AccessoryRenderer implements ICurioRenderer {

    /** How an accessory is drawn and which body part it follows. */
    public enum Type {
        RING,
        AMULET,
        BRACELET,
        NECKLACE,
        HEAD,
        GAUNTLETS,
        GAUNTLET_PAIR,
        CUIRASS,
        BACKPACK,
        CLOAK
    }

    /** Item -> how it is rendered. */
    private static final Map<Item, Type> TYPES = new HashMap<>();

    public static @Nullable Type typeOf(Item item) {
        return TYPES.get(item);
    }

    private final Type type;
    private final ModelLayerLocation layer;
    /** Alternate model layer: the slim-arm variant for arm and hand pieces, or the over-armour variant
     *  for head and torso pieces when that armour slot is filled. {@code null} -> always {@link #layer}. */
    private final @Nullable ModelLayerLocation altLayer;
    private final ResourceLocation texture;
    /** Per-hand texture for split parts (the left gauntlet); {@code null} -> use {@link #texture}. */
    private final @Nullable ResourceLocation leftTexture;
    /** Emissive overlay for the left gauntlet. */
    private final @Nullable ResourceLocation leftGlow;

    private HumanoidModel<LivingEntity> model;
    private HumanoidModel<LivingEntity> altModel;

    public AccessoryRenderer(Type type, ModelLayerLocation layer, @Nullable ModelLayerLocation altLayer, String textureName) {
        this(type, layer, altLayer, textureName, null, null);
    }

    public AccessoryRenderer(Type type, ModelLayerLocation layer, @Nullable ModelLayerLocation altLayer, String textureName,
                             @Nullable String leftTextureName, @Nullable String leftGlowName) {
        this.type = type;
        this.layer = layer;
        this.altLayer = altLayer;
        this.texture = ZalvoRo.id("textures/entity/curio/" + textureName + ".png");
        this.leftTexture = leftTextureName == null ? null : ZalvoRo.id("textures/entity/curio/" + leftTextureName + ".png");
        this.leftGlow = leftGlowName == null ? null : ZalvoRo.id("textures/entity/curio/" + leftGlowName + ".png");
    }

    /** Head gear switches to its alternate model when a helmet is worn, torso pieces when chest armour
     *  is worn; everything else when the wearer has slim arms. */
    private boolean useAlt(LivingEntity entity) {
        if (altLayer == null) return false;
        // A helmet switches head gear to its over-helmet layer; chest armour does the same for
        // cuirass, backpack and cloak.
        if (type == Type.HEAD) return !entity.getItemBySlot(EquipmentSlot.HEAD).isEmpty();
        if (type == Type.CUIRASS || type == Type.BACKPACK || type == Type.CLOAK) {
            return !entity.getItemBySlot(EquipmentSlot.CHEST).isEmpty();
        }
        return BodyFit.isSlim(entity);
    }

    /**
     * Both models are baked lazily on first use and then reused, so renderers can be created
     * before the entity model set is ready. The instances are shared across all wearers, so pose
     * and scale changes must be reset after use.
     */
    private HumanoidModel<LivingEntity> modelFor(LivingEntity entity) {
        if (useAlt(entity)) {
            if (altModel == null) {
                altModel = new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(altLayer));
            }
            return altModel;
        }
        if (model == null) {
            model = new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(layer));
        }
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, RenderLayerParent<T, M> parent, MultiBufferSource buffers, int light, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        LivingEntity entity = slotContext.entity();
        // An invisible wearer doesn't show a cloak.
        if (type == Type.CLOAK && entity.isInvisible()) return;
        HumanoidModel<LivingEntity> model = modelFor(entity);
        // Follow the body's own posture when the parent model is humanoid;
        // otherwise fall back to the generic body-rotation pose.
        if (parent.getModel() instanceof HumanoidModel<?> parentModel) {
            copyPose(parentModel, model);
        } else {
            ICurioRenderer.followBodyRotations(entity, model);
        }

        // The cloak's flap leans back slightly, further with leg movement and when crouching.
        if (type == Type.CLOAK) {
            ModelPart cape = model.body.getChild("cape");
            // The lean is 0.08 radians at rest. Limb swing amount is capped at 1, adding at most
            // 0.55, and crouching adds 0.35, so the lean tops out at 0.98.
            cape.xRot = 0.08F + Math.min(1F, limbSwingAmount) * 0.55F + (entity.isCrouching() ? 0.35F : 0F);
        }

        VertexConsumer vc = ItemRenderer.getArmorFoilBuffer(buffers, RenderType.armorCutoutNoCull(texture), stack.hasFoil());
        if (type == Type.GAUNTLETS) {
            model.rightArm.render(poseStack, vc, light, OverlayTexture.NO_OVERLAY);
            model.leftArm.render(poseStack, vc, light, OverlayTexture.NO_OVERLAY);
            return;
        }
        if (type == Type.GAUNTLET_PAIR) { // right gauntlet here; the left is drawn on the left arm
            model.rightArm.render(poseStack, vc, light, OverlayTexture.NO_OVERLAY);
            // Left gauntlet on the left arm, then its emissive overlay (full bright).
            VertexConsumer lv = ItemRenderer.getArmorFoilBuffer(buffers, RenderType.armorCutoutNoCull(leftTexture != null ? leftTexture : texture), stack.hasFoil());
            model.leftArm.render(poseStack, lv, light, OverlayTexture.NO_OVERLAY);
            if (leftGlow != null) {
                VertexConsumer gv = buffers.getBuffer(RenderType.eyes(leftGlow));
                // 15728880 is packed full block and sky light, so the glow ignores the surrounding
                // light level.
                model.leftArm.render(poseStack, gv, 15728880, OverlayTexture.NO_OVERLAY);
            }
            return;
        }
        // Each piece hangs off one model part and follows its pose; rings and bracelets alternate arms by slot index.
        ModelPart target = switch (type) {
            // Rings and bracelets alternate arms by slot index in opposite directions, so the
            // first ring and the first bracelet sit on different arms. renderFirstPerson applies
            // the same parity rule.
            case RING -> slotContext.index() % 2 == 0 ? model.rightArm : model.leftArm;
            case AMULET, NECKLACE, CUIRASS, BACKPACK, CLOAK -> model.body;
            case BRACELET -> slotContext.index() % 2 == 0 ? model.leftArm : model.rightArm;
            case HEAD -> model.head;
            // These cases are unreachable because both types return earlier; they only keep the
            // switch exhaustive.
            case GAUNTLETS, GAUNTLET_PAIR -> model.rightArm; // gloves hang off the arm they cover
        };
        // Masks (head models with a nose) are fitted to the wearer's face; anything else is plain geometry.
        if (type == Type.HEAD && model.head.hasChild("nose")) {
            drawMask(model, parent.getModel(), poseStack, vc, light);
        } else {
            target.render(poseStack, vc, light, OverlayTexture.NO_OVERLAY);
        }
    }

    /** Draws a mask fitted to the wearer's head: the plate sits in front of the measured face, the strap
     *  wraps the head near the top of the face, and face parts sticking out past the plate are sheathed
     *  with the nose's texture. Without a measurable face the mask model is drawn as is, minus its nose. */
    public static void drawMask(HumanoidModel<?> model, EntityModel<?> wearer, PoseStack poseStack,
                                VertexConsumer vc, int light) {
        ModelPart maskNose = model.head.getChild("nose");
        Face face = wearer instanceof HumanoidModel<?> hm && hm.head.visible ? Face.of(hm) : null;
        ModelPart.Cube plate = firstCube(model.head.getChild("plate"));
        ModelPart.Cube nose = firstCube(maskNose);
        ModelPart.Cube strap = firstCube(model.head.getChild("strap"));
        // Any missing piece means the fitted mask cannot be built, so the baked model is drawn
        // instead. The nose only serves as a texture source for sheaths and is hidden, then
        // restored because the model instance is shared.
        if (face == null || plate == null || nose == null || strap == null) {
            // Fallback: draw the mask model as baked, with its nose hidden.
            maskNose.visible = false;
            model.head.render(poseStack, vc, light, OverlayTexture.NO_OVERLAY);
            maskNose.visible = true;
            return;
        }
        // How far the baked plate sits out beyond the usual -5; the mask is pushed out and widened by it.
        float helm = Math.max(0, -5F - plate.minZ);
        float margin = 0.15F + 0.6F * helm;
        poseStack.pushPose();
        model.head.translateAndRotate(poseStack);
        PoseStack.Pose head = poseStack.last();
        // The plate is one pixel deep, with its back face 0.15 in front of the measured front so
        // it does not z-fight the face.
        float back = face.front - 0.15F - helm;
        ArmorShell.shell(head, vc, light, -1, plate,
                face.x0 - margin, face.y0 - margin, back - 1.0F,
                face.x1 + margin, face.y1 + margin, back, 0F);
        // The strap runs around the head a little below the top of the face.
        float sy = face.y0 + Math.min(2.0F, (face.y1 - face.y0) * 0.25F);
        ArmorShell.shell(head, vc, light, -1, strap,
                face.x0, sy, face.z0, face.x1, sy + 1.0F, face.z1, 0.1F + 0.5F * helm);
        poseStack.popPose();
        if (face.sheathed.isEmpty()) return;
        float inflate = 0.15F + 0.6F * helm;
        ((HumanoidModel<?>) wearer).head.visit(poseStack, (p, path, index, cube) -> {
            // Keys are path#index, matching those recorded in collect, so only the cubes picked as
            // deep protrusions are wrapped.
            if (face.sheathed.contains(path + "#" + index)) {
                ArmorShell.shell(p, vc, light, -1, nose,
                    cube.minX, cube.minY, cube.minZ,
                    cube.maxX, cube.maxY, cube.maxZ, inflate);
            }
        });
    }

    /** The first cube of a part's own (not its children's) geometry, or null. */
    @Nullable
    private static ModelPart.Cube firstCube(ModelPart part) {
        ModelPart.Cube[] out = {null};
        part.visit(new PoseStack(), (p, path, index, cube) -> {
            // An empty path marks cubes belonging to the part itself, not its children; only the
            // first such cube is kept.
            if (out[0] == null && path.isEmpty()) out[0] = cube;
        });
        return out[0];
    }

    /** The measured face of a head, in head space, plus the keys of the cubes to sheathe. */
    private record Face(float x0, float y0, float z0, float x1, float y1, float z1,
                        float front, Set<String> sheathed) {
        /** One of the head's cubes as an axis-aligned box in head space. The key is {@code path#index},
         *  null for hat-layer cubes; {@code own} marks cubes on the measured part itself. */
        private record Box(@Nullable String key, float x0, float y0, float z0,
                           float x1, float y1, float z1, boolean own) {
            float w() { return x1 - x0; }
            float volume() { return (x1 - x0) * (y1 - y0) * (z1 - z0); }
        }

        /** Name prefixes of child parts that are ignored when measuring the face (hair, ears, horns and the like). */
        private static final String[] SKIPPED = {
            "h_", "ear", "horn", "hood", "headdress", "circlet", "strand", "mane", "crest", "spike", "hair",
            "mask", "flop", "cape"
        };

        /** Null when the head has no measurable cubes. */
        static @Nullable Face of(HumanoidModel<?> wearer) {
            List<Box> boxes = new ArrayList<>();
            Face.collect(wearer.head, false, boxes);
            // Hat cubes only count when the hat layer is shown.
            List<Box> hat = new ArrayList<>();
            if (wearer.hat.visible) Face.collect(wearer.hat, true, hat);

            // The skull is the head part's own largest cube if it is at least half the size of the
            // largest cube overall; otherwise the largest cube.
            Box largest = null;
            Box ownLargest = null;
            for (Box b : boxes) {
                if (largest == null || b.volume() > largest.volume()) largest = b;
                if (b.own && (ownLargest == null || b.volume() > ownLargest.volume())) ownLargest = b;
            }
            if (largest == null) return null;
            // Preferring the head part's own cube keeps a large attached child, such as a
            // helmet-like horn base, from being taken as the skull unless it is more than twice
            // the own cube's volume. With own volume 512 and a child of 900, the own cube still
            // wins because 512 >= 450.
            Box skull = ownLargest != null && ownLargest.volume() >= largest.volume() * 0.5f ? ownLargest : largest;
            float x0 = skull.x0, x1 = skull.x1, y0 = skull.y0, y1 = skull.y1;
            float zf = skull.z0;
            // Extend the face downward through wide boxes near the front that start within its band.
            boxes.sort(Comparator.comparingDouble(b -> b.y0));
            for (Box b : boxes) {
                // Only boxes at least 60% of the skull's width, starting no more than one pixel
                // behind the face plane, and whose top lies within the current band with a 0.01
                // tolerance, count as part of the face.
                if (b == skull || b.w() < 0.6f * skull.w() || b.z0 > zf + 1f
                        || b.y0 < y0 - 0.01f || b.y0 > y1 + 0.01f) continue;
                y1 = Math.max(y1, b.y1);
            }
            // Boxes in front of the face: shallow ones (and hat cubes) push the plate forward,
            // deeper ones are sheathed instead.
            float front = zf;
            Set<String> sheathed = new HashSet<>();
            List<Box> all = new ArrayList<>(boxes);
            all.addAll(hat);
            for (Box b : all) {
                // Only boxes that start in front of the face plane and overlap the face rectangle
                // in x and y are considered; touching edges do not count as overlap.
                if (b == skull || b.z0 >= zf - 0.01f || b.x1 <= x0 || b.x0 >= x1
                        || b.y1 <= y0 || b.y0 >= y1) continue;
                // Protrusions of at most one pixel, and all hat cubes, move the plate forward to
                // cover them; deeper ones such as a snout keep the plate in place and get their
                // own sheath.
                if (zf - b.z0 <= 1f || b.key == null) front = Math.min(front, b.z0);
                else sheathed.add(b.key);
            }
            return new Face(x0, y0, skull.z0, x1, y1, skull.z1, front, sheathed);
        }

        /** Adds the bounding box of every shown cube under a part, measured in that part's own space.
         *  Degenerate (flat) cubes are left out. */
        private static void collect(ModelPart part, boolean hat, List<Box> out) {
            PoseStack local = new PoseStack();
            part.translateAndRotate(local);
            // Boxes are measured relative to the part's own pivot: the inverse of the part's
            // transform cancels its own offset and rotation, so only child transforms remain in
            // each cube's pose.
            Matrix4f inverse = new Matrix4f(local.last().pose()).invert();
            part.visit(new PoseStack(), (p, path, index, cube) -> {
                if (!shown(part, path)) return;
                Matrix4f m = new Matrix4f(inverse).mul(p.pose());
                float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
                float[] hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                for (int i = 0; i < 8; i++) { // all eight corners, since rotated cubes aren't axis-aligned
                    Vector3f v = m.transformPosition(new Vector3f(
                        (i & 1) == 0 ? cube.minX : cube.maxX,
                        (i & 2) == 0 ? cube.minY : cube.maxY,
                        (i & 4) == 0 ? cube.minZ : cube.maxZ).div(16f)).mul(16f);
                    lo[0] = Math.min(lo[0], v.x); lo[1] = Math.min(lo[1], v.y); lo[2] = Math.min(lo[2], v.z);
                    hi[0] = Math.max(hi[0], v.x); hi[1] = Math.max(hi[1], v.y); hi[2] = Math.max(hi[2], v.z);
                }
                // A box thinner than 0.05 pixels on any axis is a flat plane, such as a decal or
                // face overlay; it would distort skull and front measurements, so it is dropped.
                if (hi[0] - lo[0] < 0.05f || hi[1] - lo[1] < 0.05f || hi[2] - lo[2] < 0.05f) return;
                // Hat cubes get a null key, so they can push the plate forward but are never
                // sheathed by key lookup against the head's own cubes.
                out.add(new Box(hat ? null : path + "#" + index,
                    lo[0], lo[1], lo[2], hi[0], hi[1], hi[2], path.isEmpty()));
            });
        }

        /** Whether the part at {@code path} under {@code root} is drawn and not on the {@link #SKIPPED} list. */
        private static boolean shown(ModelPart root, String path) {
            // The root part's own cubes are judged only by skipDraw; its visibility is left to the
            // caller, which checks the head and hat visibility before measuring.
            if (path.isEmpty()) return !root.skipDraw;
            ModelPart part = root;
            for (String name : path.split("/")) {
                // Empty segments from leading or doubled slashes are ignored rather than failing
                // the child lookup.
                if (name.isEmpty()) continue;
                String low = name.toLowerCase(Locale.ROOT);
                for (String s : SKIPPED) {
                    // Prefix matching is done on a lower-cased name with Locale.ROOT, so names
                    // like "HornLeft" are skipped and the result does not change with the system
                    // locale.
                    if (low.startsWith(s)) return false;
                }
                // A path segment with no matching child ends the walk as not shown, instead of
                // throwing from getChild.
                if (!part.hasChild(name)) return false;
                part = part.getChild(name);
                if (!part.visible) return false;
            }
            return !part.skipDraw;
        }
    }

    /**
     * First-person rendering for arm pieces: every displayed ring, bracelet or gauntlet that belongs on
     * the given arm is drawn with that arm's pose.
     */
    public static void renderFirstPerson(LivingEntity entity, HumanoidArm side, ModelPart bodyArm, PoseStack pose, MultiBufferSource buffers, int light) {
        ICuriosItemHandler inv = CuriosApi.getCuriosInventory(entity).orElse(null);
        if (inv == null) return;
        boolean right = side == HumanoidArm.RIGHT;
        for (ICurioStacksHandler h : inv.getCurios().values()) {
            for (int i = 0; i < h.getSlots(); i++) {
                // Honour the per-slot render flag from Curios (a missing flag means render).
                if (i < h.getRenders().size() && !h.getRenders().get(i)) continue;
                // The displayed stack: cosmetic slot first, then the worn one.
                ItemStack s = h.hasCosmetic() ? h.getCosmeticStacks().getStackInSlot(i) : ItemStack.EMPTY;
                if (s.isEmpty()) s = h.getStacks().getStackInSlot(i);
                if (s.isEmpty()) continue;
                Type type = TYPES.get(s.getItem());
                if (type != null && switch (type) {
                    case RING -> (i % 2 == 0) == right;        // even rings right, odd left
                    case BRACELET -> (i % 2 == 0) != right;    // even bracelets left, odd right
                    // Gauntlets show on whichever arm is being drawn; renderArm picks the matching
                    // model arm and texture.
                    case GAUNTLETS, GAUNTLET_PAIR -> true;     // on either arm
                    default -> false;                          // only arm pieces show in first person
                }) {
                    ItemStack stack = s;
                    CuriosRendererRegistry.getRenderer(s.getItem()).ifPresent(r -> {
                        if (r instanceof AccessoryRenderer accessory) {
                            accessory.renderArm(entity, right, bodyArm, pose, buffers, light, stack);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sheathes a separately rendered head feature with the first displayed mask's nose texture, inflated
     * the same way as in {@link #drawMask}.
     */
    public static void sheathUnderMask(LivingEntity entity, PoseStack pose, MultiBufferSource buffers,
                                       int light, ModelPart feature) {
        if (!feature.visible) return;
        ICuriosItemHandler inv = CuriosApi.getCuriosInventory(entity).orElse(null);
        if (inv == null) return;
        for (ICurioStacksHandler h : inv.getCurios().values()) {
            for (int i = 0; i < h.getSlots(); i++) {
                // A slot with no render flag entry is treated as shown, the same rule
                // renderFirstPerson uses.
                if (i >= h.getRenders().size() || h.getRenders().get(i)) {
                    ItemStack s = h.hasCosmetic() ? h.getCosmeticStacks().getStackInSlot(i) : ItemStack.EMPTY;
                    if (s.isEmpty()) s = h.getStacks().getStackInSlot(i);
                    if (s.isEmpty() || TYPES.get(s.getItem()) != Type.HEAD) continue;
                    ItemStack stack = s;
                    CuriosRendererRegistry.getRenderer(s.getItem()).ifPresent(r -> {
                        if (!(r instanceof AccessoryRenderer accessory)) return;
                        HumanoidModel<LivingEntity> model = accessory.modelFor(entity);
                        if (!model.head.hasChild("nose")) return; // no face, no sheath
                        ModelPart.Cube nose = firstCube(model.head.getChild("nose"));
                        ModelPart.Cube plate = firstCube(model.head.getChild("plate"));
                        if (nose == null || plate == null) return;
                        // This must match drawMask's inflate, 0.15 + 0.6 * helm, so features
                        // sheathed here line up with those sheathed while drawing the mask.
                        float inflate = 0.15F + 0.6F * Math.max(0, -5F - plate.minZ);
                        VertexConsumer vc = ItemRenderer.getArmorFoilBuffer(buffers, RenderType.armorCutoutNoCull(accessory.texture), stack.hasFoil());
                        feature.visit(pose, (p, path, index, cube) -> ArmorShell.shell(p, vc, light, -1, nose,
                            cube.minX, cube.minY, cube.minZ,
                            cube.maxX, cube.maxY, cube.maxZ, inflate));
                    });
                    // Only the first displayed head piece is used; the return ends the scan even
                    // when its renderer has no nose or is not an AccessoryRenderer.
                    return;
                }
            }
        }
    }

    private void renderArm(LivingEntity entity, boolean right, ModelPart bodyArm, PoseStack pose, MultiBufferSource buffers, int light, ItemStack stack) {
        HumanoidModel<LivingEntity> model = modelFor(entity);
        ModelPart part = right ? model.rightArm : model.leftArm;
        // Take the first-person arm's pose, but keep the depth scale positive.
        part.copyFrom(bodyArm);
        // The first-person arm can carry a negative depth scale, which would flip the faces of the
        // shared model; only its sign is dropped.
        part.zScale = Math.abs(part.zScale);
        boolean leftPair = type == Type.GAUNTLET_PAIR && !right; // paired gear wears its own left piece
        ResourceLocation tex = leftPair && leftTexture != null ? leftTexture : texture;
        VertexConsumer vc = ItemRenderer.getArmorFoilBuffer(buffers, RenderType.armorCutoutNoCull(tex), stack.hasFoil());
        part.render(pose, vc, light, OverlayTexture.NO_OVERLAY);
        if (leftPair && leftGlow != null) { // its emissive overlay, full bright
            part.render(pose, buffers.getBuffer(RenderType.eyes(leftGlow)), 15728880, OverlayTexture.NO_OVERLAY);
        }
        // Reset the copied scale so the shared model isn't left stretched.
        part.zScale = part.yScale = part.xScale = 1F;
    }

    private static void copyPose(HumanoidModel from, HumanoidModel to) {
        from.copyPropertiesTo(to);
    }

    /** Registers the renderer for every displayed accessory. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void registerAll() {
        ring(ModItems.RING_OF_STRENGTH.get(), "ring_of_strength");
        ring(ModItems.RING_OF_ARCANA.get(), "ring_of_arcana");
        ring(ModItems.RING_OF_SUSTENANCE.get(), "ring_of_sustenance");
        ring(ModItems.RING_OF_HASTE.get(), "ring_of_haste");
        ring(ModItems.GUILD_RING.get(), "guild_ring");
        ring(ModItems.RING_OF_TRANSCENDENCE.get(), "ring_of_transcendence");
        reg(ModItems.AMULET_OF_WARDING.get(), Type.AMULET, ModModelLayers.CURIO_AMULET, null, "amulet_of_warding");
        bracelet(ModItems.WARRIOR_BRACELET.get(), "warrior_bracelet");
        bracelet(ModItems.SWAMP_BEAD_BRACELET.get(), "swamp_bead_bracelet");
        reg(ModItems.FANG_NECKLACE.get(), Type.NECKLACE, ModModelLayers.CURIO_NECKLACE, null, "fang_necklace");
        reg(ModItems.STAR_PENDANT.get(), Type.AMULET, ModModelLayers.CURIO_STAR, null, "star_pendant");
        reg(ModItems.ENVY_NECKLACE.get(), Type.NECKLACE, ModModelLayers.CURIO_NECKLACE, null, "envy_necklace");
        ring(ModItems.RUNIC_IRON_RING.get(), "runic_iron_ring");
        ring(ModItems.EMBER_RUBY_RING.get(), "ember_ruby_ring");
        reg(ModItems.CRYSTAL_AMULET.get(), Type.AMULET, ModModelLayers.CURIO_AMULET, null, "crystal_amulet");
        bracelet(ModItems.MINER_BRACELET.get(), "miner_bracelet");
        reg(ModItems.GOLD_NUGGET_NECKLACE.get(), Type.NECKLACE, ModModelLayers.CURIO_NECKLACE, null, "gold_nugget_necklace");
        bracelet(ModItems.OBSIDIAN_BRACELET.get(), "obsidian_bracelet");
        // Floating swords use their own renderer and get no TYPES entry, so typeOf returns null
        // for them and they never appear in first person.
        CuriosRendererRegistry.register(ModItems.FLOATING_SWORDS.get(), FloatingSwordsRenderer::new);

        reg(ModItems.CROWN_OF_WISDOM.get(), Type.HEAD, ModModelLayers.CURIO_CIRCLET, ModModelLayers.CURIO_CIRCLET_OVER, "crown_of_wisdom");
        reg(ModItems.MIRROR_VISOR.get(), Type.HEAD, ModModelLayers.CURIO_VISOR, ModModelLayers.CURIO_VISOR_OVER, "mirror_visor");
        reg(ModItems.ARCHER_GAUNTLETS.get(), Type.GAUNTLETS, ModModelLayers.CURIO_GAUNTLETS, ModModelLayers.CURIO_GAUNTLETS_SLIM, "archer_gauntlets");
        reg(ModItems.GAUNTLETS_OF_ENDURANCE.get(), Type.GAUNTLETS, ModModelLayers.CURIO_GAUNTLETS, ModModelLayers.CURIO_GAUNTLETS_SLIM, "gauntlets_of_endurance");
        // A pair with separate right and left textures plus a glow on the left.
        TYPES.put(ModItems.AVARICE_GENEROSITY.get(), Type.GAUNTLET_PAIR);
        CuriosRendererRegistry.register(ModItems.AVARICE_GENEROSITY.get(), () -> new AccessoryRenderer(Type.GAUNTLET_PAIR, ModModelLayers.CURIO_GAUNTLETS, ModModelLayers.CURIO_GAUNTLETS_SLIM, "avarice_generosity_right", "avarice_generosity_left", "avarice_generosity_left_glow"));
        ring(ModItems.SHOOTING_STAR_RING.get(), "shooting_star_ring");
        reg(ModItems.JALDABAOTH_MASK.get(), Type.HEAD, ModModelLayers.CURIO_MASK, ModModelLayers.CURIO_MASK_OVER, "jaldabaoth_mask");
        reg(ModItems.RUBY_MASK.get(), Type.HEAD, ModModelLayers.CURIO_MASK, ModModelLayers.CURIO_MASK_OVER, "ruby_mask");
        reg(ModItems.MASK_OF_ENVY.get(), Type.HEAD, ModModelLayers.CURIO_MASK, ModModelLayers.CURIO_MASK_OVER, "mask_of_envy");
        reg(ModItems.JARNGREIPR.get(), Type.GAUNTLETS, ModModelLayers.CURIO_GAUNTLETS, ModModelLayers.CURIO_GAUNTLETS_SLIM, "jarngreipr");
        reg(ModItems.YURI_GAUNTLETS.get(), Type.GAUNTLETS, ModModelLayers.CURIO_GAUNTLETS, ModModelLayers.CURIO_GAUNTLETS_SLIM, "yuri_gauntlets");
        reg(ModItems.UNDYING_TALISMAN.get(), Type.AMULET, ModModelLayers.CURIO_AMULET, null, "undying_talisman");
        reg(ModItems.CARAPACE_CUIRASS.get(), Type.CUIRASS, ModModelLayers.CURIO_CUIRASS, ModModelLayers.CURIO_CUIRASS_OVER, "carapace_cuirass");
        reg(ModItems.BACKPACK.get(), Type.BACKPACK, ModModelLayers.CURIO_BACKPACK, ModModelLayers.CURIO_BACKPACK_OVER, "backpack");
        reg(ModItems.INVISIBILITY_CLOAK.get(), Type.CLOAK, ModModelLayers.CURIO_CLOAK, ModModelLayers.CURIO_CLOAK_OVER, "invisibility_cloak");
        reg(ModItems.FIREPROOF_CAPE.get(), Type.CLOAK, ModModelLayers.CURIO_CLOAK, ModModelLayers.CURIO_CLOAK_OVER, "fireproof_cape");
        ring(ModItems.RING_OF_DISPERSION.get(), "ring_of_dispersion");
        reg(ModItems.GIANT_GAUNTLET.get(), Type.GAUNTLETS, ModModelLayers.CURIO_GAUNTLETS, ModModelLayers.CURIO_GAUNTLETS_SLIM, "giant_gauntlet");
        ring(ModItems.ENERGY_BOOST_RING.get(), "energy_boost_ring");
        bracelet(ModItems.BEAST_KING_BRACER.get(), "beast_king_bracer");
        CuriosRendererRegistry.register(ModItems.ENCHANTED_SCIMITARS.get(), FloatingSwordsRenderer::new);
        ring(ModItems.FLUDER_RINGS.get(), "fluder_rings");
        ring(ModItems.RING_OF_RESURRECTION.get(), "ring_of_resurrection");
        reg(ModItems.RIPPER_GLOVES.get(), Type.GAUNTLETS, ModModelLayers.CURIO_SCALPEL_GLOVES, ModModelLayers.CURIO_SCALPEL_GLOVES_SLIM, "ripper_gloves");
        reg(ModItems.RIPPER_MASK.get(), Type.HEAD, ModModelLayers.CURIO_MASK, ModModelLayers.CURIO_MASK_OVER, "ripper_mask");
    }

    private static void ring(Item item, String tex) { reg(item, Type.RING, ModModelLayers.CURIO_RING, ModModelLayers.CURIO_RING_SLIM, tex); }

    private static void bracelet(Item item, String tex) { reg(item, Type.BRACELET, ModModelLayers.CURIO_BRACELET, ModModelLayers.CURIO_BRACELET_SLIM, tex); }

    private static void reg(Item item, Type type, ModelLayerLocation layer, @Nullable ModelLayerLocation altLayer, String tex) {
        // TYPES is filled here rather than in the renderer, so first-person and mask lookups work
        // before any renderer has been created. A later registration for the same item replaces
        // the earlier type.
        TYPES.put(item, type);
        CuriosRendererRegistry.register(item, () -> new AccessoryRenderer(type, layer, altLayer, tex));
    }
}
