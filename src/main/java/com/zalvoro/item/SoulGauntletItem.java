/*
 * A curio that requires level 90, adds combat and mana attributes, and banks soul XP in a data
 * component that never goes below zero. onDeath runs on the server for each death and computes the
 * victim's XP through soulXp. It then credits that full amount to every living player within 12
 * blocks who wears a gauntlet and meets its level, with particles and a sound. Other code reads
 * available and calls spend, and both count a gauntlet only when it is worn and its level
 * requirement is met. The tooltip shows the stored amount in the Economy format.
 */
package com.zalvoro.item;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.zalvoro.economy.Economy;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModDataComponents;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.MobLevelData;
import com.zalvoro.rpg.MobLevelEvents;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.joml.Vector3f;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class SoulGauntletItem extends Item implements ICurioItem, LeveledItem {

    public static final int REQUIRED_LEVEL = 90;

    /** Wearers collect soul XP from deaths within this radius. */
    public static final double SOUL_RADIUS = 12.0;

    /** Ice-blue soul light. */
    private static final DustParticleOptions SOUL_LIGHT = new DustParticleOptions(new Vector3f(0.45f, 0.75f, 1.0f), 0.8f);

    public SoulGauntletItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    /** The soul XP currently stored in the gauntlet. */
    public static long stored(ItemStack stack) {
        // A missing component reads as 0, and a negative stored value also reads as 0.
        return Math.max(0L, stack.getOrDefault(ModDataComponents.SOUL_XP.get(), 0L));
    }

    public static void setStored(ItemStack stack, long xp) {
        // Negative values are clamped to 0 before they are stored.
        stack.set(ModDataComponents.SOUL_XP.get(), Math.max(0L, xp));
    }

    /** The worn gauntlet, if any. */
    @Nullable
    public static ItemStack worn(LivingEntity e) {
        return CuriosApi.getCuriosInventory(e)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof SoulGauntletItem))
                .map(SlotResult::stack).orElse(null);
    }

    /** Stored soul XP the player can use — 0 unless a gauntlet of sufficient level is worn. */
    public static long available(Player p) {
        ItemStack g = worn(p);
        // A gauntlet worn below its level counts as holding nothing, so spend refuses any positive
        // amount.
        if (g == null || !ItemLevels.meetsRequirement(p, g)) return 0L;
        return stored(g);
    }

    /** Spends {@code amount} from a worn, qualifying gauntlet. @return false if it holds too little. */
    public static boolean spend(Player p, long amount) {
        // Zero or negative amounts succeed without touching the stack, e.g. spend(p, -5) returns
        // true and changes nothing.
        if (amount <= 0L) return true;
        if (available(p) < amount) return false;
        // Here available is at least amount, which is above 0, so a qualifying gauntlet is worn
        // and g is not null.
        ItemStack g = worn(p);
        setStored(g, stored(g) - amount);
        return true;
    }

    /** Adds the victim's soul XP to every qualifying gauntlet worn within range. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Deaths on the client side are ignored.
        if (!(victim.level() instanceof ServerLevel level)) return;
        if (ClassSummons.isSummoned(victim)) return; // summons give nothing
        long xp = soulXp(victim);
        // Victims worth nothing skip the player loop entirely.
        if (xp <= 0L) return;

        for (ServerPlayer p : level.players()) {
            // Compares squared distances against 144: a player 10 blocks away (100) collects, one
            // 13 blocks away (169) does not. Each qualifying player receives the full amount, not
            // a share.
            if (!p.isAlive() || p.distanceToSqr(victim) > SOUL_RADIUS * SOUL_RADIUS) continue;
            ItemStack g = worn(p);
            if (g == null || !ItemLevels.meetsRequirement(p, g)) continue;
            setStored(g, stored(g) + xp);
            // The soul flies to the wearer.
            Vec3 from = victim.getBoundingBox().getCenter();
            // The particle line ends at 55% of the wearer's height, roughly the chest.
            Vec3 to = p.position().add(0, p.getBbHeight() * 0.55, 0);
            SpellHelper.particleLine(level, SOUL_LIGHT, from, to, 0.5);
            level.sendParticles(ParticleTypes.SOUL, to.x, to.y, to.z, 4, 0.15, 0.15, 0.15, 0.01);
            level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.6f, 1.4f);
        }
    }

    /** Soul XP for a victim: PvP XP for players, mob XP for levelable mobs, otherwise 0. */
    private static long soulXp(LivingEntity victim) {
        // A dead player is worth PvP XP based on their own level.
        if (victim instanceof ServerPlayer sp)
            return Leveling.pvpXp(sp.getData(ModAttachments.PLAYER_DATA).getLevel());
        if (victim instanceof Mob mob && MobLevelEvents.isLevelable(mob)) {
            MobLevelData data = mob.getData(ModAttachments.MOB_DATA);
            // A mob whose level was never assigned is treated as level 1.
            int level = data.isAssigned() ? data.getLevel() : 1;
            return Leveling.mobXp(data.getBaseMaxHealth(), level, data.getRarity());
        }
        return 0L;
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> map = LinkedHashMultimap.create();
        // Each modifier gets its own suffixed id, so all four apply together from one slot.
        map.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id, 1.5, AttributeModifier.Operation.ADD_VALUE));
        map.put(ModAttributes.SPELL_POWER, new AttributeModifier(id.withSuffix("_power"), 0.05, AttributeModifier.Operation.ADD_VALUE));
        map.put(ModAttributes.MAX_MANA, new AttributeModifier(id.withSuffix("_mana"), 40.0, AttributeModifier.Operation.ADD_VALUE));
        map.put(ModAttributes.MANA_REGEN, new AttributeModifier(id.withSuffix("_regen"), 0.5, AttributeModifier.Operation.ADD_VALUE));
        return map;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // As with other level-gated curios, non-player entities may always equip it.
        return !(slotContext.entity() instanceof Player player) || ItemLevels.meetsRequirement(player, stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        // The stored soul XP is displayed through Economy.format.
        tooltip.add(Component.translatable("tooltip.zalvoro.avarice.stored", Economy.format(stored(stack)))
                .withStyle(ChatFormatting.AQUA));
    }
}
