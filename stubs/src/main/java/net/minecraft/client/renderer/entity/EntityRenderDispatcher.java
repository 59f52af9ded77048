// Stand-in for Minecraft's EntityRenderDispatcher (the game can't be had here): only what this mod calls, kept plain; it finds renderers, nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

/**
 * Unlike the game's dispatcher, there is no per-frame prepare step, so the camera orientation
 * stays the identity rotation it was created with.
 */
public class EntityRenderDispatcher {
    public final Camera camera = new Camera();
    private final Quaternionf cameraOrientation = new Quaternionf();
    private Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();
    @Nullable
    private EntityRendererProvider.Context context;

    /** Builds every renderer from the registered providers, as a resource reload does. */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers,
                                EntityRendererProvider.Context context) {
        this.context = context;
        Map<EntityType<?>, EntityRenderer<?>> built = new HashMap<>();
        providers.forEach((type, provider) -> built.put(type, provider.create(context)));
        this.renderers = built;
        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> players = new HashMap<>();
        players.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        players.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        this.playerRenderers = players;
    }

    @Nullable
    public EntityRendererProvider.Context getContext() {
        return context;
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        return renderers;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> r = playerRenderers.get(player.getSkin().model());
            return (EntityRenderer<? super T>) (r != null ? r : playerRenderers.get(PlayerSkin.Model.WIDE));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            return;
        }
        poseStack.pushPose();
        // The game adds the renderer's getRenderOffset to this position and also draws shadow,
        // fire and hitboxes; this stub only translates and delegates.
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.popPose();
    }
}
