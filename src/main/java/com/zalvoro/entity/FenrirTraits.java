package com.zalvoro.entity;

import com.zalvoro.dragon.WhiteDragonKingEntity;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/**
 * Fenrir's traits, subscribed on the game bus: Fenrir (and the White Dragon
 * King) see invisible entities far better, forest-walking beasts pass through
 * leaves, and a check for riders mounted on Fenrir.
 */
public final class FenrirTraits {

    /** Scent radius for Fenrir's rider. */
    public static final int RIDER_SCENT_RADIUS = 12;

    private FenrirTraits() {
    }

    /** Fenrir and the White Dragon King see through invisibility. */
    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        // Only invisible targets are adjusted; visible ones are left alone.
        if (!event.getEntity().isInvisible()) return;
        // The White Dragon King is checked as a BeastEntity subclass, so it must pass that
        // instanceof first.
        if (event.getLookingEntity() instanceof BeastEntity k
                && (k.kind() == BeastEntity.Kind.FENRIR
                || k instanceof WhiteDragonKingEntity)) {
            // Multiplies the visibility factor by 5, which offsets the reduction invisibility
            // applies to detection range.
            event.modifyVisibility(5.0);
        }
    }

    /** Forest-walking beasts pass through leaves. */
    public static boolean passesThrough(BlockBehaviour.BlockStateBase state, CollisionContext context) {
        // Non-entity contexts, like block placement checks, never pass through leaves.
        return context instanceof EntityCollisionContext ec
                && ec.getEntity() instanceof BeastEntity k
                && k.forestWalker() && state.is(BlockTags.LEAVES);
    }

    /** Whether the entity is riding a Fenrir. */
    public static boolean ridesFenrir(Entity entity) {
        // Null-safe; a rider of anything other than a Fenrir beast gives false.
        return entity != null && entity.getVehicle() instanceof BeastEntity k
                && k.kind() == BeastEntity.Kind.FENRIR;
    }
}
