/*
 * Watches the holding entity each inventory tick and, once it has stayed at one rounded position
 * long enough, pulses Resistance to itself and visible allies every second. The stillness count
 * and last position are kept in the holder's persistent data rather than on the stack, so they
 * follow the entity. A static block-event handler separately punishes nearby non-allied attackers
 * when this shield blocks. An impious check runs before all of these effects and refuses raising,
 * ejects the shield from the hand, or cancels the block effect.
 */
package com.zalvoro.item.gear;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.SacredArmor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

/**
 * Observation shield.
 *
 * While the holder stays still, every second the holder and allies within
 * 8 blocks that the holder can see gain Resistance I.
 *
 * On a successful block, a nearby non-allied attacker is blinded for two
 * seconds and takes 4 magic damage.
 *
 * An impious bearer (see {@link SacredArmor}) cannot use it: it refuses to be
 * raised, is pulled from the hand, and its block effect does nothing.
 */
public class ObservationShieldItem extends ShieldItem {

    /** Ticks held perfectly still before the effect starts. */
    public static final int STILL_TICKS = 20;
    /**
     * Used both to inflate the search box and as the true spherical cutoff, so the box corners
     * beyond 8 blocks are filtered out.
     */
    public static final double WATCH_RADIUS = 8.0;
    /** Magic rebound on a block. */
    public static final float SUN_DAMAGE = 4.0F;

    /**
     * Keys into the holder's persistent data: the tick count spent still and the hashed position
     * it was counted at.
     */
    private static final String STILL = "ogr_obs_shield_still";
    private static final String LAST = "ogr_obs_shield_pos";

    /**
     * The armor, toughness and knockback modifiers use the HAND group, so they apply from either
     * the main hand or the offhand.
     */
    public ObservationShieldItem() {
        super(new Item.Properties()
                .durability(1500)
                .rarity(Rarity.EPIC)
                .fireResistant()
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ARMOR, new AttributeModifier(
                                ZalvoRo.id("observation_shield.armor"), 3.0,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HAND)
                        .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(
                                ZalvoRo.id("observation_shield.toughness"), 2.0,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HAND)
                        .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(
                                ZalvoRo.id("observation_shield.knockback"), 0.15,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HAND)
                        .build()));
    }

    /**
     * Returns the item-level id for every stack, so no stack data changes the shield's name.
     */
    @Override
    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    /**
     * Only gold ingots repair it in an anvil.
     */
    @Override
    public boolean isValidRepairItem(ItemStack toRepair, ItemStack repair) {
        return repair.is(Items.GOLD_INGOT);
    }

    /**
     * Compares by reference, so only this exact stack object counts, not an equal stack elsewhere
     * in the inventory.
     */
    private static boolean held(LivingEntity e, ItemStack stack) {
        return e.getOffhandItem() == stack || e.getMainHandItem() == stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // an impious bearer cannot raise the shield
        if (SacredArmor.impious(player)) {
            // The refusal fails on both sides so the client does not start raising the shield, but
            // the message is sent only once, from the server.
            if (!level.isClientSide) reject(player);
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }
        return super.use(level, player, hand);
    }

    /** Tells the player the shield refuses them. */
    private static void reject(Player p) {
        // The true flag shows the text on the action bar instead of in chat.
        p.displayClientMessage(Component.translatable("message.zalvoro.observation_shield_rejects")
                .withStyle(ChatFormatting.RED), true);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        // Runs only on the server and only while the stack sits in a hand, so stowed shields do
        // nothing.
        if (level.isClientSide || !(entity instanceof LivingEntity holder) || !held(holder, stack)) return;

        // an impious holder: move the shield out of the hand into the inventory (or drop it) and warn
        if (SacredArmor.impious(holder)) {
            if (holder instanceof Player p) {
                InteractionHand h = p.getOffhandItem() == stack ? InteractionHand.OFF_HAND
                        : InteractionHand.MAIN_HAND;
                // The copy is taken and added before the hand is cleared; while the hand slot is
                // still occupied the copy cannot land back in it, and clearing afterward cannot
                // affect it.
                ItemStack copy = stack.copy();
                boolean stored = p.getInventory().add(copy);
                p.setItemInHand(h, ItemStack.EMPTY);
                // If the inventory is full the copy is dropped into the world instead of being
                // lost.
                if (!stored) p.drop(copy, false);
                reject(p);
            }
            return;
        }

        // count ticks spent at the same (rounded) position
        CompoundTag tag = holder.getPersistentData();
        // Coordinates are rounded to twentieths of a block, so jitter under about 1/40 block still
        // counts as standing still; for example x = 10.02 gives round(200.4) = 200, the same as x
        // = 10.0.
        long pos = Math.round(holder.getX() * 20) * 31L + Math.round(holder.getY() * 20) * 17L
                + Math.round(holder.getZ() * 20);
        // Any change of the hashed position resets the count to 0, so the holder must stand still
        // for 20 full ticks again.
        int still = tag.getLong(LAST) == pos ? tag.getInt(STILL) + 1 : 0;
        tag.putLong(LAST, pos);
        tag.putInt(STILL, still);
        // After the still threshold, effects fire only on ticks where tickCount is a multiple of
        // 20, giving one pulse per second.
        if (still < STILL_TICKS || holder.tickCount % 20 != 0) return;

        // Resistance I for the holder and the allies in range that the holder can see
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                holder.getBoundingBox().inflate(WATCH_RADIUS),
                e -> e.isAlive() && (e == holder || AllyUtil.isAlly(holder, e))
                        && e.distanceToSqr(holder) <= WATCH_RADIUS * WATCH_RADIUS)) {
            // The holder is always included; allies also need line of sight from the holder.
            if (e != holder && !holder.hasLineOfSight(e)) continue;
            // The 50-tick duration outlasts the 20-tick pulse interval, so Resistance stays on
            // without gaps while the holder keeps still.
            e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 50, 0, true, true), holder);
        }

        if (level instanceof ServerLevel sl) {
            SpellHelper.particleRing(sl, ModParticles.HOLY_SPARK.get(),
                    holder.position().add(0, 0.1, 0), 1.2, 14);
        }
    }

    /**
     * Fires for every shield block, so it first confirms the blocking item is this shield and that
     * the block succeeded on the server.
     */
    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        LivingEntity blocker = event.getEntity();
        if (!event.getBlocked() || blocker.level().isClientSide) return;
        ItemStack use = blocker.getUseItem();
        if (!(use.getItem() instanceof ObservationShieldItem)) return;

        // an impious bearer's block triggers nothing
        if (SacredArmor.impious(blocker)) return;

        // The attacker must be a living entity other than the blocker, within 5 blocks (25
        // squared), and not an ally.
        if (!(event.getDamageSource().getEntity() instanceof LivingEntity attacker)
                || attacker == blocker || attacker.distanceToSqr(blocker) > 25.0
                || AllyUtil.isAlly(blocker, attacker)) return;

        // blind the attacker and hit back with magic damage
        attacker.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0), blocker);
        // Blindness lasts 40 ticks, the two seconds the class comment describes.
        SpellHelper.magicDamage(blocker, null, attacker, SUN_DAMAGE, true);
        if (blocker.level() instanceof ServerLevel sl) {
            sl.sendParticles(ModParticles.HOLY_SPARK.get(), attacker.getX(),
                    attacker.getY() + attacker.getBbHeight() * 0.6, attacker.getZ(),
                    12, 0.3, 0.4, 0.3, 0.08);
            // flash at the blocker
            sl.sendParticles(ParticleTypes.FLASH, blocker.getX(), blocker.getY() + 1.2,
                    blocker.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        }
        // Passing null as the player makes everyone nearby, including the blocker, hear the sound.
        blocker.level().playSound(null, blocker.getX(), blocker.getY(), blocker.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, blocker.getSoundSource(), 1.0F, 1.4F);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The description key is built from the item's description id plus ".desc", followed by a
        // fixed red line.
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.zalvoro.observation_shield.holy")
                .withStyle(ChatFormatting.RED));
    }
}
