/*
 * Implements a relic item that stores its state in the stack's custom data: the selected gem
 * index, the owner's UUID and name, and one ready-at game time per gem and mode. use() turns away
 * non-owners and players below the level requirement. A shift-use cycles the gem; any other use
 * starts a hold. releaseUsing() measures the hold to choose between the gem's spell and its
 * summon, then checks cooldown and mana. It charges mana and sets the cooldown only when the gem
 * reports success. Static hooks let other code ask whether an entity is empowered, inventoryTick
 * strips hand bonuses from non-owners, and two event handlers launch tossed stacks and pin dropped
 * ones to their owner.
 */
package com.zalvoro.tomb;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.LeveledItem;
import com.zalvoro.magic.SpellCaster;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgSync;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;

/**
 * THE GREAT TOMB SCEPTRE — a relic bound to its first user. Shift-use selects
 * the next Gem; a short use casts the Gem's spell, a full charge calls its
 * summon. Functions only for its owner.
 */
public class GreatTombSceptreItem extends Item implements LeveledItem {

    /**
     * Returned by requiredLevel() and shown as the number in the level-too-low message.
     */
    public static final int REQUIRED_LEVEL = 90;
    public static final int SPELL_MANA = 120;
    public static final int SUMMON_MANA = 200;
    /**
     * Hold length in ticks at or above which releasing summons instead of casting: 30 ticks is 1.5
     * seconds at 20 ticks per second.
     */
    public static final int CHARGE_TICKS = 30;
    /**
     * 1200 ticks, or 60 seconds, passed to the gem's summon; the summon cooldown below is 1800
     * ticks, or 90 seconds.
     */
    public static final int SUMMON_DURATION = 20 * 60;
    public static final int SUMMON_COOLDOWN = 20 * 90;
    /**
     * Used in this class only for the tooltip, where (1.5 - 1) * 100 shows as 50 percent.
     */
    public static final float RACIAL_BOOST = 1.5F;
    /** Bearer-only attribute bonuses. */
    public static final double SPELL_POWER_BONUS = 0.75D;
    public static final double MANA_BONUS = 300D;
    public static final double REGEN_BONUS = 4D;
    public static final double COOLDOWN_BONUS = 0.15D;
    public static final double HEALTH_BONUS = 10D;
    public static final double ARMOR_BONUS = 4D;
    /** Despair aura boosts. */
    public static final float DESPAIR_RADIUS_BOOST = 1.5F;
    public static final int DESPAIR_AMPLIFIER_BOOST = 1;

    public GreatTombSceptreItem(Properties properties) {
        super(properties
            .stacksTo(1)
            .rarity(Rarity.EPIC)
            .fireResistant()
            .attributes(modifiers()));
    }

    /**
     * Every modifier is ADD_VALUE on the HAND group, so the bonuses apply with the stack in either
     * hand. Each modifier gets its own id, the base id or the base id with a suffix, and
     * inventoryTick removes them by those ids.
     */
    private static ItemAttributeModifiers modifiers() {
        ResourceLocation id = ZalvoRo.id("great_tomb_sceptre");
        return ItemAttributeModifiers.builder()
            .add(ModAttributes.SPELL_POWER,
                new AttributeModifier(id, SPELL_POWER_BONUS, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HAND)
            .add(ModAttributes.MAX_MANA,
                new AttributeModifier(id.withSuffix("_mana"), MANA_BONUS, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HAND)
            .add(ModAttributes.MANA_REGEN,
                new AttributeModifier(id.withSuffix("_regen"), REGEN_BONUS, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HAND)
            .add(ModAttributes.COOLDOWN_REDUCTION,
                new AttributeModifier(id.withSuffix("_cdr"), COOLDOWN_BONUS, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HAND)
            .add(Attributes.MAX_HEALTH,
                new AttributeModifier(id.withSuffix("_health"), HEALTH_BONUS, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HAND)
            .add(Attributes.ARMOR,
                new AttributeModifier(id.withSuffix("_armor"), ARMOR_BONUS, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HAND)
            .build();
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack)).withStyle(ChatFormatting.GOLD);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    /* ---------------------------------------------------------------- */
    /* State helpers                                                     */
    /* ---------------------------------------------------------------- */

    private static CompoundTag data(ItemStack stack) {
        // copyTag hands back a copy, so reads never change the stack and every write must go
        // through edit. A stack without custom data yields an empty tag, so any missing key reads
        // as 0 or false.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void edit(ItemStack stack, Consumer<CompoundTag> fn) {
        // CustomData.update applies fn to a copy of the tag and stores the result back on the
        // stack.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, fn);
    }

    public static SceptreGem gem(ItemStack stack) {
        // A fresh stack has no "Gem" key, reads 0, and starts on byIndex(0).
        return SceptreGem.byIndex(data(stack).getInt("Gem"));
    }

    public static @Nullable UUID owner(ItemStack stack) {
        CompoundTag d = data(stack);
        return d.hasUUID("Owner") ? d.getUUID("Owner") : null;
    }

    /** Binds an unowned Sceptre to a player (first use/toss). */
    public static void bind(ItemStack stack, Player player) {
        // Binding is first-come: once an owner is stored, this method never replaces it.
        if (owner(stack) != null) return;
        edit(stack, d -> {
            d.putUUID("Owner", player.getUUID());
            d.putString("OwnerName", player.getGameProfile().getName());
        });
    }

    public static boolean mayUse(ItemStack stack, Player player) {
        UUID o = owner(stack);
        // An unbound stack is usable by anyone, and creative (instabuild) players bypass
        // ownership.
        return o == null || o.equals(player.getUUID()) || player.getAbilities().instabuild;
    }

    private static long ready(ItemStack stack, String key) {
        // A missing key reads 0, so a gem and mode that was never used is always ready.
        return data(stack).getLong(key);
    }

    /* ---------------------------------------------------------------- */
    /* Use                                                               */
    /* ---------------------------------------------------------------- */

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Effectively unlimited hold; releaseUsing subtracts the remaining time from this to get
        // the ticks held.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Checks run in a fixed order: ownership, then level, then shift. Messages are sent only
        // on the server so they show once, but both sides return fail.
        if (!mayUse(stack, player)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.zalvoro.sceptre.not_owner")
                    .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        if (!ItemLevels.meetsRequirement(player, stack)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.zalvoro.level_too_low", REQUIRED_LEVEL)
                    .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        if (player.isShiftKeyDown()) {
            // Shift-use selects the next Gem.
            if (!level.isClientSide) {
                // Selecting a gem also binds an unowned stack.
                bind(stack, player);
                SceptreGem next = gem(stack).next();
                edit(stack, d -> d.putInt("Gem", next.ordinal()));
                player.displayClientMessage(Component.translatable("message.zalvoro.sceptre.gem",
                    next.displayName(), next.spellName()).withColor(next.color), true);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.2F, 0.8F + next.ordinal() * 0.08F);
            }
            return InteractionResultHolder.success(stack);
        }
        // Only starts the hold; the spell or summon fires in releaseUsing when the player lets go.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Runs only on the server and only for players.
        if (!(entity instanceof ServerPlayer player) || !(level instanceof ServerLevel server)) return;
        if (!mayUse(stack, player)) return;
        bind(stack, player);
        // Released with timeLeft 71960 gives charged 40, which is at least 30, so the release
        // summons.
        int charged = getUseDuration(stack, player) - timeLeft;
        SceptreGem gem = gem(stack);
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        long now = level.getGameTime();
        boolean summon = charged >= CHARGE_TICKS;
        // Keys combine mode and gem id, so each gem's spell and summon cooldowns run separately
        // and switching gems does not reset them.
        String key = (summon ? "Summon_" : "Cd_") + gem.id;
        if (ready(stack, key) > now && !player.getAbilities().instabuild) {
            // Rounds the remaining ticks up to whole seconds: 21 ticks left gives (21 + 19) / 20 =
            // 2, and 20 ticks gives 1.
            long s = (ready(stack, key) - now + 19) / 20;
            player.displayClientMessage(Component.translatable("message.zalvoro.cooldown",
                summon ? gem.displayName() : gem.spellName(), s).withStyle(ChatFormatting.RED), true);
            return;
        }
        // If this refuses, the method returns before any mana or cooldown is touched.
        if (SpellCaster.refuseMagicless(player)) return;
        int cost = summon ? SUMMON_MANA : SPELL_MANA;
        // Creative players skip both this mana check and the deduction below.
        if (!player.getAbilities().instabuild && data.getMana() < cost) {
            player.displayClientMessage(Component.translatable("message.zalvoro.no_mana")
                .withStyle(ChatFormatting.RED), true);
            return;
        }
        boolean ok;
        if (summon) {
            ok = gem.summon(server, player, SUMMON_DURATION);
        } else {
            Vec3 eye = player.getEyePosition();
            // Looks for a target up to 32 blocks away; the result may be null and is passed to
            // cast as it is.
            LivingEntity target = SpellHelper.lookTarget(player, 32D, true);
            ok = gem.cast(server, player, eye, player.getLookAngle(), target, SpellHelper.power(player));
        }
        // On failure no mana is spent, no cooldown is set and no message is shown.
        if (!ok) return;
        if (!player.getAbilities().instabuild) {
            data.setMana(data.getMana() - cost);
        }
        // Stored as an absolute game time, so the cooldown runs out whether or not the stack is
        // held. Summons always wait 1800 ticks, while spells use the gem's own cooldown.
        long cd = summon ? SUMMON_COOLDOWN : gem.cooldown;
        edit(stack, d -> d.putLong(key, now + cd));
        player.displayClientMessage(summon
            ? Component.translatable("message.zalvoro.sceptre.summon", gem.displayName()).withColor(gem.color)
            : gem.spellName().copy().withColor(gem.color), true);
        // Sent after the mana change so the client sees the new value.
        RpgSync.sync(player);
    }

    /* ---------------------------------------------------------------- */
    /* Hooks                                                             */
    /* ---------------------------------------------------------------- */

    /** True when the Sceptre's effects should apply to this entity. */
    public static boolean empowers(@Nullable LivingEntity e) {
        // True when either hand holds a sceptre the entity may use, or when
        // GreatTombSceptreEntity.guards reports true for it.
        if (e == null) return false;
        return held(e, e.getMainHandItem()) || held(e, e.getOffhandItem())
            || GreatTombSceptreEntity.guards(e);
    }

    private static boolean held(LivingEntity e, ItemStack stack) {
        // Non-player holders always qualify; players must pass mayUse.
        return stack.is(ModItems.GREAT_TOMB_SCEPTRE.get())
            && (!(e instanceof Player p) || mayUse(stack, p));
    }

    /** In the hand of a player who may not use it, the Sceptre's bonuses, added from the stack alone, are taken off. */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Acts only on the server, and only for a player who may not use this stack.
        if (level.isClientSide || !(entity instanceof Player p) || mayUse(stack, p)) return;
        for (EquipmentSlot hand : new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            // The identity check (==) matches only this exact stack instance in a hand slot. Each
            // modifier the stack defines for that slot is then removed from the player's
            // attributes by its id.
            if (p.getItemBySlot(hand) == stack) stack.forEachModifier(hand, (attr, mod) -> {
                var inst = p.getAttribute(attr);
                if (inst != null) inst.removeModifier(mod.id());
            });
        }
    }

    /** A Sceptre tossed by a player allowed to use it is launched instead of dropped. */
    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        // getEntity() is the item entity being thrown; its stack is what gets checked and
        // launched.
        ItemStack stack = event.getEntity().getItem();
        if (!stack.is(ModItems.GREAT_TOMB_SCEPTRE.get())) return;
        if (event.getPlayer() instanceof ServerPlayer player) {
            // Players who may not use the stack toss it normally.
            if (!mayUse(stack, player)) return;
            bind(stack, player);
            // launch receives a copy. The toss is cancelled only when the launch succeeds;
            // otherwise the normal drop goes ahead.
            if (GreatTombSceptreEntity.launch(player, stack.copy())) {
                event.setCanceled(true);
            }
        }
    }

    /** Dropped Sceptres are reserved for their owner and never despawn. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Handles every item entity that joins a server level, not just tossed ones.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ItemEntity item)) return;
        ItemStack stack = item.getItem();
        if (!stack.is(ModItems.GREAT_TOMB_SCEPTRE.get())) return;
        UUID o = owner(stack);
        // Only bound stacks get a pickup target; unbound stacks still get an unlimited lifetime.
        if (o != null) item.setTarget(o);
        item.setUnlimitedLifetime();
    }

    /* ---------------------------------------------------------------- */
    /* Tooltip                                                           */
    /* ---------------------------------------------------------------- */

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.relic")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        SceptreGem active = gem(stack);
        // Lists every gem, marking the active one with an arrow and its color and greying out the
        // rest.
        for (SceptreGem g : SceptreGem.values()) {
            Component line = Component.translatable("tooltip.zalvoro.sceptre.gem_line", g.displayName(), g.spellName());
            tooltip.add(g == active
                ? Component.literal("▶ ").append(line).withColor(g.color)
                : Component.literal("  ").append(line).withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.translatable(getDescriptionId() + ".controls").withStyle(ChatFormatting.AQUA));
        // Fractions become percents with Math.round: 0.75 shows as 75 and 0.15 as 15. The flat
        // bonuses are cast to int.
        tooltip.add(Component.translatable(getDescriptionId() + ".boost",
            Math.round(SPELL_POWER_BONUS * 100), (int) MANA_BONUS, (int) REGEN_BONUS,
            Math.round(COOLDOWN_BONUS * 100), (int) HEALTH_BONUS, (int) ARMOR_BONUS,
            Math.round((RACIAL_BOOST - 1) * 100)).withStyle(ChatFormatting.LIGHT_PURPLE));
        CompoundTag d = data(stack);
        // OwnerName is written only by bind, so its presence marks a bound stack.
        if (d.contains("OwnerName")) {
            tooltip.add(Component.translatable("tooltip.zalvoro.sceptre.owner", d.getString("OwnerName"))
                .withStyle(ChatFormatting.DARK_PURPLE));
        } else {
            tooltip.add(Component.translatable("tooltip.zalvoro.sceptre.no_owner")
                .withStyle(ChatFormatting.DARK_PURPLE));
        }
    }
}
