/*
 * Draws the mod's shield items as 3D models through one shared renderer that keeps a plain and a
 * spiked baked model part. Each render picks the shield definition from the stack, which sets both
 * the texture and which of the two parts is drawn. Both parts are baked on the first render and
 * again after every resource reload, because the reload callback only clears them and renderByItem
 * rebakes when they are null.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalvoro.ZalvoRo;
import com.zalvoro.item.gear.RpgShieldItem;
import com.zalvoro.item.gear.ShieldDef;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Rendu 3D des boucliers du mod, lisses ou à pointes. */
public class ModShieldRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Created by get() on its first call, since the constructor reads the running client's block
     * entity dispatcher and entity models.
     */
    private static ModShieldRenderer instance;
    private static final Map<ShieldDef, ResourceLocation> TEXTURES = new EnumMap<>(ShieldDef.class);

    static {
        // One texture per definition, at textures/entity/shield/<id>.png in the mod's namespace,
        // so a lookup by any ShieldDef finds an entry.
        for (ShieldDef def : ShieldDef.values()) {
            TEXTURES.put(def, ZalvoRo.id("textures/entity/shield/" + def.id + ".png"));
        }
    }

    /**
     * Null means not baked yet; both fields are always set together, so renderByItem only tests
     * this one.
     */
    private ModelPart plain;
    private ModelPart spiked;

    private ModShieldRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
              Minecraft.getInstance().getEntityModels());
    }

    public static ModShieldRenderer get() {
        if (instance == null) instance = new ModShieldRenderer();
        return instance;
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        // Clearing the parts makes the next renderByItem rebake them from the reloaded layer
        // definitions.
        plain = null;
        spiked = null;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Any item that is not an RpgShieldItem is drawn with the RUSTY definition's texture and
        // model.
        ShieldDef def = stack.getItem() instanceof RpgShieldItem s ? s.getDef() : ShieldDef.RUSTY;
        if (plain == null) {
            plain = Minecraft.getInstance().getEntityModels().bakeLayer(ModModelLayers.MOD_SHIELD);
            spiked = Minecraft.getInstance().getEntityModels().bakeLayer(ModModelLayers.MOD_SHIELD_SPIKED);
        }
        poseStack.pushPose();
        // Negating two axes is a 180° turn around X, not a mirror, so face winding is unchanged.
        poseStack.scale(1f, -1f, -1f); // retourne Y et Z
        // The foil buffer adds the enchantment glint only when the stack has foil; the no-cull
        // render type draws both sides of each face.
        VertexConsumer vc = ItemRenderer.getFoilBufferDirect(
                buffer, RenderType.entityCutoutNoCull(TEXTURES.get(def)), true, stack.hasFoil());
        (def.spiked ? spiked : plain).render(poseStack, vc, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
