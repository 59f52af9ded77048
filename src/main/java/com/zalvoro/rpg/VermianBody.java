package com.zalvoro.rpg;

import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.monster.InsectoidEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.tribe.TribeMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import top.theillusivec4.curios.api.event.CurioCanEquipEvent;

/**
 * Race-based equipment restrictions. Vermians are legless: they wear nothing
 * in the legs and feet slots or in leg/foot curio slots (Faceless Plate
 * excepted). Insectoids are armorless: every humanoid armor slot stays bare.
 * Non-player Ophidians refuse metal armor.
 */
public final class VermianBody {

    private VermianBody() {}

    /** Race lookup used for players on the logical client. */
    @Nullable
    public static Function<Player, Race> clientRace;

    /** The race behind the flesh — players through their attachment, mobs through their kind. */
    @Nullable
    public static Race race(@Nullable Entity entity) {
        if (entity instanceof Player player) {
            // On the client the race comes only from clientRace; while it is unset every player
            // has no race and nothing is refused.
            return player.level().isClientSide
                    ? (clientRace != null ? clientRace.apply(player) : null)
                    : player.getData(ModAttachments.PLAYER_DATA).getRace();
        }
        if (entity instanceof TribeMember member) return member.tribe().race;
        if (entity instanceof InsectoidEntity) return Race.INSECTOID;
        return entity instanceof CustomNpcEntity npc ? npc.lineageRace() : null;
    }

    public static boolean legless(@Nullable Entity entity) {
        return race(entity) == Race.VERMIAN;
    }

    /** Insectoids wear no armor: every humanoid armor slot stays bare. */
    public static boolean armorless(@Nullable Entity entity) {
        return race(entity) == Race.INSECTOID;
    }

    /** One body's refusal of one equipment slot. */
    public static boolean refuses(@Nullable LivingEntity entity, EquipmentSlot slot) {
        if (armorless(entity) && slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) return true;
        // Legless refuses only legs and feet; armorless covers every humanoid armor slot.
        return (slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET) && legless(entity);
    }

    /**
     * One body's refusal of one piece: Faceless Plate is exempt from the
     * legless refusal, but not from the armorless one.
     */
    public static boolean refuses(@Nullable LivingEntity entity, EquipmentSlot slot, ItemStack stack) {
        // && binds tighter than ||: an armorless refusal always holds, while the legless refusal
        // is waived for Faceless Plate.
        return refusesSlot(entity, slot) || refuses(entity, slot) && !faceless(stack);
    }

    /** Is this a piece of the Faceless Plate set? */
    public static boolean faceless(ItemStack stack) {
        return stack.getItem() instanceof RpgArmorItem armor
                && armor.getSet() == ArmorSet.FACELESS_PLATE;
    }

    /** Armorless bodies refuse every humanoid armor slot. */
    public static boolean refusesSlot(@Nullable LivingEntity entity, EquipmentSlot slot) {
        return slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && armorless(entity);
    }

    /** Ophidians refuse metal armor. */
    public static boolean refusesItem(@Nullable LivingEntity entity, ItemStack stack) {
        // Empty stacks are never refused, so clearing a slot never queues anything.
        return !stack.isEmpty()
                && race(entity) == Race.OPHIDIAN && RaceTraits.metalArmor(stack);
    }

    // --- curios: anklets, shoes and the like go to the same legs -----------------

    public static final Set<String> CURIO_SLOTS = Set.of(
            "legs", "leg", "feet", "foot", "anklet", "ankle", "shoes", "boots", "socks");

    @SubscribeEvent
    public static void onCurioCanEquip(CurioCanEquipEvent event) {
        // Slot identifiers are matched exactly and case-sensitively against CURIO_SLOTS.
        if (CURIO_SLOTS.contains(event.getSlotContext().identifier())
                && legless(event.getSlotContext().entity())) {
            event.setEquipResult(TriState.FALSE);
        }
    }

    // --- deferred removal of refused equipment -----------------------------------

    private record Pending(LivingEntity entity, EquipmentSlot slot) {}

    /** Refused equipment is queued here and taken off on the next server tick. */
    private static final List<Pending> PENDING = new ArrayList<>();

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        LivingEntity entity = event.getEntity();
        // Removing gear, or emptying a slot, never queues a removal.
        if (entity.level().isClientSide || event.getTo().isEmpty()) return;
        // Only non-players refuse Ophidian metal here
        boolean metal = !(entity instanceof Player) && refusesItem(entity, event.getTo());
        if (refuses(entity, event.getSlot(), event.getTo())
                || SacredArmor.refuses(entity, event.getTo())
                || metal) PENDING.add(new Pending(entity, event.getSlot()));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING.isEmpty()) return;
        // The queue is copied and cleared first, so removals in this loop that fire new equipment
        // events add to a fresh queue for the next tick.
        List<Pending> batch = new ArrayList<>(PENDING);
        PENDING.clear();
        for (Pending pending : batch) {
            LivingEntity entity = pending.entity();
            // An entity gone before the tick is skipped, as is a slot emptied meanwhile.
            if (entity.isRemoved()) continue;
            ItemStack stack = entity.getItemBySlot(pending.slot());
            if (stack.isEmpty()) continue;
            boolean holy = SacredArmor.refuses(entity, stack);
            boolean metal = !(entity instanceof Player) && refusesItem(entity, stack);
            // Every rule is checked again against what is in the slot now, since the piece may
            // have been swapped for an allowed one.
            if (!holy && !metal && !refuses(entity, pending.slot(), stack)) continue;
            entity.setItemSlot(pending.slot(), ItemStack.EMPTY);
            if (entity instanceof ServerPlayer player) {
                if (holy) SacredArmor.rejectMessage(player, stack);
                else player.displayClientMessage(Component.translatable(armorless(player)
                        ? "message.zalvoro.insectoid_no_armor"
                        : "message.zalvoro.vermian_no_legs"), true);
                // A full inventory drops the piece at the player's feet instead of losing it.
                if (!player.getInventory().add(stack)) player.drop(stack, false);
            } else if (holy || entity instanceof CustomNpcEntity) {
                // sacred armor and custom NPC gear is dropped; other mobs just lose the piece
                entity.spawnAtLocation(stack);
            }
        }
    }

    /**
     * Empties the queue so no entity references outlive the server.
     */
    public static void clear() {
        PENDING.clear();
    }
}
