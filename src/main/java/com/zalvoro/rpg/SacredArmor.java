package com.zalvoro.rpg;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.magic.SpellHelper;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Armor sets that refuse certain wearers.
 * <p>
 * The <b>Archangel</b> and <b>Observation</b> sets refuse the impious; the <b>Doom Lord</b> set
 * refuses everyone else. Refused pieces are stripped by {@linkplain #enforce}. The Observation
 * set also rewards standing still, and the full Doom Lord set deals extra damage.
 */
public final class SacredArmor {

    /** Doom Lord damage multiplier against targets that are neither undead nor weak to holy. */
    public static final float KARMA_LIVING = 1.25F;
    /** Doom Lord damage multiplier against targets immune to holy. */
    public static final float KARMA_HOLY = 1.50F;

    public static final float HOLY_TAKEN = 0.50F;

    private SacredArmor() {}

    /**
     * Whether an entity is impious: its race is weak to holy, it has inverted healing and
     * harm, or it is a demon.
     */
    public static boolean impious(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        Race race = VermianBody.race(entity);
        // Any one of the three conditions is enough; a null race only rules out the first.
        return (race != null && race.weakToHoly())
                || entity.isInvertedHealAndHarm()
                || SpellHelper.isDemon(entity);
    }

    /** The armor set a stack belongs to, or null if it isn't set armor. */
    @Nullable
    private static ArmorSet set(ItemStack stack) {
        return stack.getItem() instanceof RpgArmorItem a ? a.getSet() : null;
    }

    /**
     * Whether the piece refuses this wearer: Archangel and Observation refuse the impious,
     * Doom Lord refuses any non-null wearer who is not impious.
     */
    public static boolean refuses(@Nullable LivingEntity entity, ItemStack stack) {
        ArmorSet set = set(stack);
        if (set == ArmorSet.ARCHANGEL || set == ArmorSet.OBSERVATION) return impious(entity);
        // A null wearer is never refused by any set, since impious(null) is false.
        if (set == ArmorSet.DOOM_LORD) return entity != null && !impious(entity);
        return false;
    }

    /** Tells the player which set refused them. */
    public static void rejectMessage(Player player, ItemStack stack) {
        String key = set(stack) == ArmorSet.DOOM_LORD
                ? "message.zalvoro.doom_armor_rejects"
                : set(stack) == ArmorSet.OBSERVATION
                ? "message.zalvoro.observation_armor_rejects"
                : "message.zalvoro.archangel_rejects_impious";
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
    }

    /** Moves any worn piece that refuses the player into their inventory, or drops it. */
    public static void enforce(ServerPlayer player) {
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            ItemStack worn = player.getItemBySlot(slot);
            // Pieces outside any set are skipped before the refusal check.
            if (set(worn) != null && refuses(player, worn)) {
                player.setItemSlot(slot, ItemStack.EMPTY);
                // Told first: add() empties the stack, and the message is read from its set.
                rejectMessage(player, worn);
                // Falls back to dropping the piece when the inventory has no room.
                if (!player.getInventory().add(worn)) player.drop(worn, false);
            }
        }
    }

    private static final String WATCH_STILL = "ogr_obs_armor_still";
    private static final String WATCH_POS = "ogr_obs_armor_pos";

    /** Grants resistance to a full Observation set wearer who stands still. */
    public static void observationWatch(ServerPlayer player) {
        if (RpgArmorItem.fullSet(player) != ArmorSet.OBSERVATION) return;
        CompoundTag tag = player.getPersistentData();
        // quantised so tiny position jitter doesn't reset stillness
        long pos = Math.round(player.getX() * 20) * 31L
                + Math.round(player.getY() * 20) * 17L
                + Math.round(player.getZ() * 20);
        // Counts consecutive calls at the same spot; any move resets it to 0.
        int still = tag.getLong(WATCH_POS) == pos ? tag.getInt(WATCH_STILL) + 1 : 0;
        tag.putLong(WATCH_POS, pos);
        tag.putInt(WATCH_STILL, still);
        // Needs 20 still calls, then refreshes only on every 20th tick; the 50-tick effect
        // outlasts that gap.
        if (still >= 20 && player.tickCount % 20 == 0)
            // Resistance II, lasting past the next refresh so it doesn't flicker.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 50, 1, true, true));
    }

    /** Whether the entity wears the full Doom Lord set. */
    public static boolean doomSet(@Nullable LivingEntity entity) {
        return entity != null
                && RpgArmorItem.fullSet(entity) == ArmorSet.DOOM_LORD;
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only living attackers wearing the complete Doom Lord set; partial sets add nothing.
        if (!(event.getSource().getEntity() instanceof LivingEntity hand) || !doomSet(hand)) return;
        LivingEntity mark = event.getEntity();
        // Example: 8 damage becomes 12 against holy-immune targets and 10 against ordinary living
        // ones; undead or holy-weak targets take it unchanged.
        if (SpellHelper.immuneToHoly(mark)) event.setAmount(event.getAmount() * KARMA_HOLY);
        else if (!SpellHelper.isUndead(mark)
                && !SpellHelper.weakToHoly(mark))
            event.setAmount(event.getAmount() * KARMA_LIVING);
    }
}
