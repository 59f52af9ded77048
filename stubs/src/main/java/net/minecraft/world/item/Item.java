// Stand-in for Minecraft's Item (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.ItemAbility;

public class Item implements ItemLike {
    protected static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    protected static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    // Each block's item, filled by BlockItem.
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final DataComponentMap components;
    private final Rarity rarity;
    private final boolean fireResistant;

    public Item(Properties properties) {
        this.components = properties.components.copy();
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
    }

    @Override
    public Item asItem() { return this; }

    // The item's default components; ModifyDefaultComponentsEvent may change them.
    public DataComponentMap components() { return components; }

    public int getDefaultMaxStackSize() {
        Integer size = components.get(DataComponents.MAX_STACK_SIZE);
        return size != null ? size : 64;
    }

    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    // Food is eaten over its use duration when the player may eat; other items do nothing.
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) return InteractionResultHolder.pass(stack);
        // This checks creative building mode, where Minecraft's Player.canEat checks
        // invulnerability instead.
        if (!food.canAlwaysEat() && !player.getFoodData().needsFood() && !player.getAbilities().instabuild) {
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        // This only feeds the player and consumes one item, while Minecraft's eating also applies
        // the food's effects and plays eating sounds.
        if (food != null) {
            if (entity instanceof Player player) player.getFoodData().eat(food);
            stack.consume(1, entity);
        }
        return stack;
    }
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {}
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {}
    public void onDestroyed(ItemEntity itemEntity) {}

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Any food takes a fixed 32 ticks here, while Minecraft takes the duration from the food's
        // own eating time.
        return stack.has(DataComponents.FOOD) ? 32 : 0;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return stack.has(DataComponents.FOOD) ? UseAnim.EAT : UseAnim.NONE;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairItem) { return false; }
    public boolean canFitInsideContainerItems() { return true; }

    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }

    public int getBarWidth(ItemStack stack) {
        int max = stack.getMaxDamage();
        return max <= 0 ? 0 : Math.round(13.0F - stack.getDamageValue() * 13.0F / max);
    }

    public int getBarColor(ItemStack stack) {
        int max = stack.getMaxDamage();
        float f = max <= 0 ? 1.0F : Math.max(0.0F, (max - stack.getDamageValue()) / (float) max);
        // Hue from red (worn) to green (whole), full saturation and value.
        float h = f / 3.0F * 6.0F;
        int i = (int) h;
        float x = h - i;
        float r = i == 0 ? 1.0F : i == 1 ? 1.0F - x : 0.0F;
        float g = i == 0 ? x : 1.0F;
        return ((int) (r * 255.0F) << 16) | ((int) (g * 255.0F) << 8);
    }

    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        ItemAttributeModifiers mods = components.get(DataComponents.ATTRIBUTE_MODIFIERS);
        return mods != null ? mods : ItemAttributeModifiers.EMPTY;
    }

    // NeoForge's item extension hooks.
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        ItemAttributeModifiers mods = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        return mods != null && !mods.modifiers().isEmpty() ? mods : getDefaultAttributeModifiers();
    }

    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        return null;
    }

    public boolean onDroppedByPlayer(ItemStack stack, Player player) { return true; }
    /**
     * Every enchantment is accepted here, and isPrimaryItemFor follows the same answer, while
     * NeoForge's default asks the enchantment whether it supports the stack.
     */
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) { return true; }
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) { return supportsEnchantment(stack, enchantment); }

    public boolean canPerformAction(ItemStack stack, ItemAbility ability) { return false; }

    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) { return stack.get(DataComponents.FOOD); }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        final DataComponentMap components = new DataComponentMap();
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        public Properties() {
            components.set(DataComponents.MAX_STACK_SIZE, 64);
        }

        public Properties stacksTo(int maxStackSize) {
            components.set(DataComponents.MAX_STACK_SIZE, maxStackSize);
            return this;
        }

        /**
         * No DAMAGE component is set here as Minecraft does, because ItemStack keeps damage in its
         * own field.
         */
        public Properties durability(int maxDamage) {
            components.set(DataComponents.MAX_DAMAGE, maxDamage);
            components.set(DataComponents.MAX_STACK_SIZE, 1);
            return this;
        }

        /**
         * Rarity and fire resistance stay in plain fields here, not in the RARITY and
         * FIRE_RESISTANT components that Minecraft sets, so a stack's component lookups don't find
         * them.
         */
        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties food(FoodProperties food) {
            components.set(DataComponents.FOOD, food);
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            components.set(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
            return this;
        }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        Level level();

        static TooltipContext of(Level level) {
            return () -> level;
        }
    }
}
