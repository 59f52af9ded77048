package com.zalvoro.rpg;

import com.zalvoro.combat.FrostPowers;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.tomb.TombGuardian;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Insectoid passives for players, custom NPCs and tomb guardians: freezing is
 * shaken off, a frost aura is kept up, and Diamond Dust is released when the
 * insectoid is hurt below half health in combat.
 */
public final class InsectoidTraits {
    /**
     * Holds only static members and event handlers, so it is never instantiated.
     */
    private InsectoidTraits() {}

    /**
     * Blows and spells from foes at least this many levels below the insectoid glance off its
     * exoskeleton.
     */
    public static final int GAP = 20;
    /** Level from which weak spells glance off the exoskeleton. */
    public static final int MAGIC_IMMUNITY_LEVEL = 30;

    public static final float FIRE_MULT = 1.5f;

    /** Ticks since last being hurt that still count as fighting. */
    private static final int COMBAT_TICKS = 100;

    /** Game time at which each insectoid may next release Diamond Dust, keyed by UUID. */
    private static final Map<UUID, Long> DUST_READY = new HashMap<>();

    /** Level of a weapon: its own level for level-system items, fixed values for
     *  trident, mace, crossbow and bow, otherwise by tool tier; 0 for anything else. */
    public static int weaponLevel(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        if (ItemLevels.inLevelSystem(stack.getItem())) {
            return ItemLevels.getLevel(stack);
        }
        if (stack.is(Items.TRIDENT)) {
            return 25;
        }
        if (stack.is(Items.MACE)) {
            return 30;
        }
        if (stack.is(Items.CROSSBOW)) {
            return 5;
        }
        if (stack.is(Items.BOW)) {
            return 1;
        }
        if (stack.getItem() instanceof TieredItem tiered) {
            return tierLevel(tiered.getTier());
        }
        return 0;
    }

    private static int tierLevel(Tier tier) {
        if (tier == Tiers.WOOD) return 1;
        if (tier == Tiers.STONE
                || tier == Tiers.GOLD) return 5;
        if (tier == Tiers.IRON) return 10;
        if (tier == Tiers.DIAMOND) return 20;
        if (tier == Tiers.NETHERITE) return 35;
        // Unknown modded tiers are treated like iron.
        return 10; // any other tier
    }

    @Nullable
    private static Race race(LivingEntity e) {
        if (e instanceof Player p) {
            return p.getData(ModAttachments.PLAYER_DATA).passiveRace();
        }
        if (e instanceof TombGuardian guardian) {
            return guardian.race();
        }
        // NPCs use their lineage race, which may differ from any form they take.
        if (e instanceof CustomNpcEntity npc) {
            return npc.lineageRace();
        }
        return null;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide || player.isSpectator()) {
            return;
        }
        if (race(player) != Race.INSECTOID) {
            return;
        }
        tick(player);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Players are handled by onPlayerTick; other entities have no race here.
        if (!(event.getEntity() instanceof CustomNpcEntity)
                && !(event.getEntity() instanceof TombGuardian)) {
            return;
        }
        LivingEntity e = (LivingEntity) event.getEntity();
        if (e.level().isClientSide || race(e) != Race.INSECTOID) {
            return;
        }
        tick(e);
    }

    /** Clears freezing every tick. Once a second keeps the frost aura up and,
     *  while fighting below half health, releases Diamond Dust at most once
     *  a minute. */
    private static void tick(LivingEntity entity) {
        if (entity.getTicksFrozen() > 0) {
            entity.setTicksFrozen(0);
        }
        // Freeze clearing runs every tick, but the aura and dust only once a second on the
        // entity's own tick count.
        if (entity.tickCount % 20 != 0 || !entity.isAlive()) {
            return;
        }
        int level = Passives.level(entity);
        FrostPowers.aura(entity, level);

        // Fighting means hurt by a mob within the last 5 seconds.
        boolean inCombat = entity.getLastHurtByMob() != null
                && entity.tickCount - entity.getLastHurtByMobTimestamp() < COMBAT_TICKS;
        // At exactly half health the entity is not yet low enough.
        if (!inCombat || entity.getHealth() >= entity.getMaxHealth() * 0.5f) {
            return;
        }
        long now = entity.level().getGameTime();
        // Keyed by UUID in a static map, so the cooldown outlives entity reloads until clear()
        // runs.
        Long ready = DUST_READY.get(entity.getUUID());
        if (ready != null && now < ready) {
            return;
        }
        // The next release is allowed 1200 ticks, one minute, later.
        DUST_READY.put(entity.getUUID(), now + FrostPowers.DUST_COOLDOWN);
        FrostPowers.diamondDust(entity, level);
    }

    /** Forgets all Diamond Dust cooldowns. */
    public static void clear() {
        DUST_READY.clear();
    }
}
