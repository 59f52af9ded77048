package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.client.RaceAppearance;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.rpg.RaceSkins;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Renders a Doppelganger as its disguise or as its own model.
    A disguise can be any living entity type, so this builds a real LivingEntity from the
    captured tag and renders that, which makes mob disguises render as the mob. Without a
    usable disguise the Doppelganger's own model and skin are drawn. */
public class DoppelgangerRenderer
        extends HumanoidMobRenderer<DoppelgangerEntity, DoppelgangerModel<DoppelgangerEntity>> {

    // disguise type ids that failed to build or render once; they are never retried
    private static final Set<String> BROKEN = new HashSet<>();

    public DoppelgangerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DoppelgangerModel<>(ctx.bakeLayer(ModModelLayers.DOPPELGANGER)), 0.45f);
    }

    /**
     * The first skin in the list uses the base texture file; the others add their name as a
     * suffix.
     */
    public static ResourceLocation texture(String coloris) {
        return TexCache.id(coloris.equals(RaceSkins.DOPPELGANGER[0])
                ? "textures/entity/doppelganger.png" : "textures/entity/doppelganger_" + coloris + ".png");
    }

    @Override
    public ResourceLocation getTextureLocation(DoppelgangerEntity entity) {
        // floorMod keeps a negative or out-of-range skin index inside the list.
        return texture(RaceSkins.DOPPELGANGER[Math.floorMod(entity.skinIndex(), RaceSkins.DOPPELGANGER.length)]);
    }

    /** The cached client-side disguise entity, rebuilt whenever the disguise tag changes. */
    @Nullable
    private static LivingEntity dummy(DoppelgangerEntity d) {
        CompoundTag look = d.disguise();
        // A tag without an id means no disguise.
        if (!look.contains("id")) return null;
        String id = look.getString("id");
        if (BROKEN.contains(id)) return null; // known-broken type: draw the normal model
        // Reuses the cached copy only for the same tag in the same level; a level change forces a
        // rebuild.
        if (d.clientDummy != null && look.equals(d.clientDummyTag) && d.clientDummy.level() == d.level()) {
            return d.clientDummy;
        }
        EntityType<?> type = EntityType.byString(id).orElse(null);
        // never instantiate our own type as a disguise
        Entity made = type == null || type == d.getType()
                ? null : type.create(d.level());
        // Unknown ids, our own type and non-living entities are all marked broken and never
        // retried.
        if (!(made instanceof LivingEntity living)) {
            BROKEN.add(id);
            return null;
        }
        try {
            // load the captured tag; if loading fails the freshly created entity is used as it is
            CompoundTag data = look.copy();
            // The id is removed because it was only needed to choose the type.
            data.remove("id");
            // the mod's stored attribute data is not applied to the display copy
            data.remove("ogr_attrs");
            living.load(data);
        } catch (RuntimeException e) {
            // keep the entity with whatever state it has
        }
        // nameless, so the copy doesn't draw its own name tag next to the doppelganger's
        living.setCustomName(null);
        // Hides any name the copy might display.
        living.setCustomNameVisible(false);
        // The cache holds the tag object itself, so the tag equality check above decides reuse.
        d.clientDummy = living;
        d.clientDummyTag = look;
        return living;
    }

    @Override
    public void render(DoppelgangerEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Returns null when there is no usable disguise, so the normal model draws below.
        LivingEntity dummy = dummy(entity);
        if (dummy != null) {
            // an invisible disguised doppelganger draws nothing at all
            if (entity.isInvisible()) return;
            // draw the disguise; on failure fall back to the normal model below
            if (RaceAppearance.renderAs(entity, dummy, false, null, partialTick, pose, buffers, light)) {
                // the replaced render() never reaches the name dispatch: draw the doppelganger's
                // name tag ourselves
                nameTag(entity, pose, buffers, light, partialTick);
                return;
            }
            // remember the failure so later frames skip this disguise type
            BROKEN.add(entity.disguise().getString("id"));
            // Clears the cache so a failed dummy is not reused.
            entity.clientDummy = null; // drop the cached dummy
        }
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    /** Name-tag dispatch for the disguise path, which bypasses super.render(): posts the
        name-tag event and draws the tag when the event or the default rules allow it. */
    private void nameTag(DoppelgangerEntity entity, PoseStack pose, MultiBufferSource buffers, int light,
                         float partialTick) {
        RenderNameTagEvent event =
                new RenderNameTagEvent(entity,
                        entity.getDisplayName(), this, pose, buffers, light, partialTick);
        // Other handlers may force the tag on or off; the default falls back to the normal name
        // rules.
        NeoForge.EVENT_BUS.post(event);
        if (event.canRender().isTrue()
                || (event.canRender().isDefault() && shouldShowName(entity))) {
            renderNameTag(entity, event.getContent(), pose, buffers, light, partialTick);
        }
    }
}
