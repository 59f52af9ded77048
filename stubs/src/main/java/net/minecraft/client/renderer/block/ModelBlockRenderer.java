// Stand-in for Minecraft's ModelBlockRenderer (the game can't be had here): only what this mod calls, kept plain; nothing is drawn.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import javax.annotation.Nullable;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer buffer, @Nullable BlockState state, BakedModel model,
                            float red, float green, float blue, int light, int overlay) {}
}
