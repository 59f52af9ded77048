package com.zalvoro.entity;

import com.zalvoro.ZalvoRo;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.registry.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Random backpack equipping.
 *
 * <p>On a mob's first tick: with a uniform {@link #CHANCE}, hang a filled backpack on the BODY
 * slot. Wearer eligibility (which mob kinds carry one) and merchant eligibility (which mob kinds are always
 * given an empty one, regardless of rolls) are both moddable via the {@link #WEARERS} and {@link #MERCHANTS}
 * data tags; a controlled mob (per {@code AllyUtil.controllerId}) and a merchant wearing the villager look
 * ({@code MerchantEntity.isVillagerLook}) are always left bare.
 */
public final class BackpackEvents {

    private BackpackEvents() {
    }

    /** Which mob kinds ever hang a backpack (moddable via data). */
    public static final TagKey<EntityType<?>> WEARERS = TagKey.create(Registries.ENTITY_TYPE,
            ZalvoRo.id("backpack_wearers"));

    /** Mob kinds that are ALWAYS given an empty backpack, ignoring {@link #CHANCE} (moddable). */
    public static final TagKey<EntityType<?>> MERCHANTS = TagKey.create(Registries.ENTITY_TYPE,
            ZalvoRo.id("backpack_merchants"));

    /** The loot table rolled into a backpack's stock. */
    public static final ResourceKey<LootTable> CONTENTS = ResourceKey.create(Registries.LOOT_TABLE,
            ZalvoRo.id("chests/backpack_contents"));

    /** Equip-chance per eligible wearer — a uniform roll. */
    public static final float CHANCE = 0.12F;

    private static final String ROLLED = "zalvoro_backpack_rolled";

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        // Runs only on an entity's first server tick. That is where fresh spawns are decided.
        if (event.getEntity().tickCount != 1 || !(event.getEntity() instanceof Mob mob)
                || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        if (!mob.getType().is(WEARERS)) {
            return;
        }

        // Guard against re-rolling on entity-data reload (unload/reload lands back on tickCount == 1) and
        // against overwriting anything already worn.
        CompoundTag persistent = mob.getPersistentData();
        // The flag lives in persistent data so it survives saves. A reloaded mob hits tickCount 1
        // again but is not rerolled.
        if (persistent.getBoolean(ROLLED)) {
            return;
        }
        // Marked as rolled before any early exit, so a mob that is ineligible once is never rolled
        // again.
        persistent.putBoolean(ROLLED, true);
        // Controlled mobs stay bare, and so do mobs that already wear something in BODY. Existing
        // gear is never overwritten.
        if (AllyUtil.controllerId(mob) != null || !mob.getItemBySlot(EquipmentSlot.BODY).isEmpty()) {
            return;
        }
        // Merchants in the villager look stay bare.
        if (mob instanceof MerchantEntity shopfront && shopfront.isVillagerLook()) {
            return;
        }

        boolean always = mob.getType().is(MERCHANTS);
        // Merchants always get one. Others need a roll under 0.12, so about 12% of eligible
        // wearers.
        if (!always && mob.getRandom().nextFloat() >= CHANCE) {
            return;
        }
        // Merchant backpacks are empty. Only chance-rolled ones are stocked.
        equip(level, mob, /*stock=*/!always);
    }

    /**
     * Hang a real backpack on {@code mob}'s {@code BODY} slot, optionally stocked from {@link #CONTENTS}.
     * Callers own eligibility/rolls; this just does the gear.
     */
    public static void equip(ServerLevel level, Mob mob, boolean stock) {
        ItemStack stack = new ItemStack(ModItems.BACKPACK.get());
        if (stock) {
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, mob.position())
                    .withParameter(LootContextParams.THIS_ENTITY, mob)
                    .create(LootContextParamSets.CHEST);
            ObjectArrayList<ItemStack> rolled = level.getServer().reloadableRegistries()
                    .getLootTable(CONTENTS).getRandomItems(params);
            // Matches a 27-slot container. Loot beyond 27 stacks is dropped silently, and an empty
            // roll gives an empty pack.
            NonNullList<ItemStack> slots = NonNullList.withSize(27, ItemStack.EMPTY);
            for (int i = 0; i < rolled.size() && i < slots.size(); i++) {
                slots.set(i, rolled.get(i));
            }
            stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(slots));
        }
        mob.setItemSlot(EquipmentSlot.BODY, stack);
        // A drop chance of 1 means the backpack and its contents always drop on death.
        mob.setDropChance(EquipmentSlot.BODY, 1f);
    }

    /** True if {@code entity} currently has a backpack on its BODY slot. */
    public static boolean wears(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.BODY).is(ModItems.BACKPACK.get());
    }
}
