package com.zalvoro.rpg;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.RpgArmorItem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Archangel armour: set checks, sacred-armour enforcement, legacy key cleanup and the flight particles. */
public final class ArchangelFlight {
    private ArchangelFlight() {}
    /**
     * These keys are deleted on every tick, so anything that writes them again is undone within
     * one tick.
     */
    private static final String[] LEGACY = {"ogr_angel_flight", "ogr_angel_locked"}; // legacy keys, removed from player data

    /**
     * True only when all four armour slots hold Archangel pieces; an empty slot or a piece from
     * any other set fails.
     */
    public static boolean wearsSet(Player p) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!(p.getItemBySlot(slot).getItem() instanceof RpgArmorItem a) || a.getSet() != ArmorSet.ARCHANGEL) return false;
        }
        return true;
    }

    /** True when the chest piece belongs to the Archangel or the Observation set. */
    public static boolean wingedCuirass(LivingEntity e) {
        return e.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof RpgArmorItem a
                && (a.getSet() == ArmorSet.ARCHANGEL || a.getSet() == ArmorSet.OBSERVATION);
    }

    /** Enforces the sacred sets, strips the legacy keys and shows particles while a full Archangel wearer flies. */
    public static void tick(ServerPlayer p, PlayerRpgData d) {
        // Runs before the flight check, so sacred-armour rules apply whether or not the player is
        // flying.
        SacredArmor.enforce(p);
        SacredArmor.observationWatch(p);
        CompoundTag tag = p.getPersistentData();
        for (String k : LEGACY) tag.remove(k);
        if (Flight.flying(p) && wearsSet(p)) {
            // One burst every 10 ticks, half a second at 20 ticks per second, of 2 particles about
            // 1.2 blocks above the feet.
            if (p.tickCount % 10 == 0) p.serverLevel().sendParticles(ParticleTypes.END_ROD,
                    p.getX(), p.getY() + 1.2, p.getZ(), 2, 0.5, 0.3, 0.5, 0.005);
        }
    }
}
