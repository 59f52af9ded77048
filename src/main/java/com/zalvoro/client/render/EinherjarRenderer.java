package com.zalvoro.client.render;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.client.EinherjarPlayer;
import com.zalvoro.client.RaceAppearance;
import com.zalvoro.entity.EinherjarEntity;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws an Einherjar as a copy of its summoner: a player summoner is rebuilt as an
 * {@link EinherjarPlayer} with the owner's profile (and so their skin), any other summoner as a
 * fresh entity of its type. The copy takes the warrior's position, motion and held items each
 * frame. A warrior whose copy cannot be built or drawn shows only its name.
 */
public class EinherjarRenderer extends EntityRenderer<EinherjarEntity> {

    /** Warrior -> its rebuilt copy (weak keys: a removed warrior frees its copy). */
    private static final Map<EinherjarEntity, LivingEntity> BODIES = new WeakHashMap<>();
    /** Warriors whose copy could not be built or drawn. */
    private static final Set<EinherjarEntity> NO_BODY = Collections.newSetFromMap(new WeakHashMap<>());

    public EinherjarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.5f;
    }

    @Override
    public void render(EinherjarEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        LivingEntity body = body(entity);
        // renderAs copies the warrior's motion and held items onto the copy, and unwinds the
        // pose stack itself if the draw throws.
        if (body != null && !entity.isInvisible()
                && !RaceAppearance.renderAs(entity, body, true, null, partialTick, pose, buffers, light)) {
            // A failed draw marks the warrior for good, so later frames skip straight to the name,
            // and drops its copy.
            NO_BODY.add(entity);
            BODIES.remove(entity);
        }
        // The base render draws the name tag, so the name still shows when no copy was drawn.
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Nullable
    private static LivingEntity body(EinherjarEntity entity) {
        // A warrior that once failed never gets another copy while the weak set holds it.
        if (NO_BODY.contains(entity)) return null;
        if (!(entity.level() instanceof ClientLevel level)) return null;
        LivingEntity cached = BODIES.get(entity);
        // A copy built for another level is not reused; a fresh one is built for the current
        // level.
        if (cached != null && cached.level() == level) return cached;
        LivingEntity built;
        try {
            if ("player".equals(entity.ownerType())) {
                UUID owner = entity.getOwnerUUID();
                if (owner == null) return none(entity);
                ClientPacketListener connection = Minecraft.getInstance().getConnection();
                PlayerInfo info = connection == null ? null : connection.getPlayerInfo(owner);
                // Without the owner's player-list entry, the copy gets a bare profile that carries
                // only the owner's UUID.
                built = new EinherjarPlayer(level, info != null ? info.getProfile() : new GameProfile(owner, ""));
            } else {
                // ownerType is read as an entity type id. An unknown id, or a type that is not
                // living, gives no copy.
                Entity made = EntityType.byString(entity.ownerType()).map(type -> type.create(level)).orElse(null);
                if (!(made instanceof LivingEntity living)) return none(entity);
                built = living;
            }
        } catch (RuntimeException failed) {
            // Any runtime failure while building marks the warrior bodiless, so the build is not
            // retried every frame.
            return none(entity);
        }
        // The copy's own name tag stays hidden; the warrior draws its own.
        built.setCustomName(null);
        built.setCustomNameVisible(false);
        BODIES.put(entity, built);
        return built;
    }

    @Nullable
    private static LivingEntity none(EinherjarEntity entity) {
        NO_BODY.add(entity);
        return null;
    }

    @Override
    public ResourceLocation getTextureLocation(EinherjarEntity entity) {
        // The copy is drawn by its own renderer with its own textures.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
