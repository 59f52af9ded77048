/*
 * Wearable Curios accessories whose behaviour depends entirely on the Kind value given at
 * construction, so one class serves every artifact. Curios reads passive stat bonuses from
 * getAttributeModifiers and calls curioTick every tick for active effects: food refills,
 * regeneration, healing and removal of harmful effects. canEquip blocks players who fail the level
 * check in ItemLevels. The static wearing helper lets other code test whether an entity has a
 * given kind equipped. For the Ring of Transcendence, equipping and unequipping also recompute the
 * player's RPG stats on the server and sync them to the client.
 */
package com.zalvoro.item;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.StatsManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForgeMod;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Every instance is bound to one Kind and one minimum level, and each hook below branches on that
 * kind.
 */
public class ArtifactItem extends Item implements ICurioItem, LeveledItem {

    // ---- Tunables ----
    /** Fluder's Rings — status resistance. */
    public static final double FLUDER_STATUS_RES = 0.15;
    /** Yggdrasil Grimoire — spell power. */
    public static final double GRIMOIRE_POWER = 0.15;
    /** Ring of Dispersion — magic damage reduction. */
    public static final double DISPERSION_MAGIC_RES = 0.2;
    /** Ring of Dispersion — status resistance. */
    public static final double DISPERSION_STATUS_RES = 0.1;
    /** Giant Gauntlet — flat melee damage. */
    public static final double GIANT_GAUNTLET_DAMAGE = 3.0;
    /** Giant Gauntlet — physical power multiplier. */
    public static final double GIANT_GAUNTLET_POWER = 0.15;
    /** Energy Boost Ring — spell and special power boost. */
    public static final double ENERGY_BOOST_POWER = 0.1;
    /** Beast King's Bracer — flat melee damage. */
    public static final double BEAST_KING_DAMAGE = 4.0;
    /** Beast King's Bracer — physical power multiplier. */
    public static final double BEAST_KING_POWER = 0.2;
    /** Jarngreipr — physical power. */
    public static final double JARNGREIPR_POWER = 0.5;
    /** Jarngreipr — flat melee damage. */
    public static final double JARNGREIPR_DAMAGE = 6.0;
    /** Jarngreipr — flat armor. */
    public static final double JARNGREIPR_ARMOR = 4.0;
    /** Yuri's Swift Gauntlets — flat melee damage. */
    public static final double YURI_DAMAGE = 4.0;
    /** Yuri's Swift Gauntlets — attack speed multiplier. */
    public static final double YURI_ATTACK_SPEED = 0.1;
    /** Yuri's Swift Gauntlets — movement speed multiplier. */
    public static final double YURI_SPEED = 0.05;
    /** Yuri's Swift Gauntlets — flat armor. */
    public static final double YURI_ARMOR = 2.0;
    /** Gauntlets of Endurance — attack speed multiplier. */
    public static final double ENDURANCE_ATTACK_SPEED = 0.08;
    /** Undying Talisman — minimum heal amount per interval. */
    public static final float TALISMAN_HEAL = 1.0F;
    /** Undying Talisman — heals this fraction of max health per interval, if larger than the minimum. */
    public static final float TALISMAN_HEAL_SHARE = 0.01F;
    /** Envy Necklace — steal chance. */
    public static final float ENVY_STEAL_CHANCE = 0.20F;
    /** Envy Necklace — spell power granted. */
    public static final double ENVY_POWER = 0.25;

    /**
     * Kinds with no case in getAttributeModifiers and no branch in curioTick or the equip hooks,
     * such as STAR_PENDANT, have their only hook here through wearing.
     */
    public enum Kind { RING_OF_STRENGTH, RING_OF_ARCANA, RING_OF_SUSTENANCE, RING_OF_HASTE, GUILD_RING, AMULET_OF_WARDING,
                       WARRIOR_BRACELET, FANG_NECKLACE, SWAMP_BEAD_BRACELET,
                       RING_OF_TRANSCENDENCE, RUNIC_IRON_RING, EMBER_RUBY_RING, CRYSTAL_AMULET,
                       MINER_BRACELET, GOLD_NUGGET_NECKLACE, OBSIDIAN_BRACELET,
                       STAR_PENDANT, ENVY_NECKLACE, GAUNTLETS_OF_ENDURANCE,
                       UNDYING_TALISMAN, JARNGREIPR, YURI_GAUNTLETS,
                       RING_OF_DISPERSION, GIANT_GAUNTLET,
                       ENERGY_BOOST_RING, BEAST_KING_BRACER,
                       FLUDER_RINGS, YGGDRASIL_GRIMOIRE }

    /**
     * Fixed per registered item and compared by value in wearing, so two registrations with the
     * same kind count as the same artifact.
     */
    private final Kind kind;
    /**
     * Returned through LeveledItem and checked indirectly by ItemLevels.meetsRequirement in
     * canEquip.
     */
    private final int requiredLevel;

    public ArtifactItem(Properties props, Kind kind, int requiredLevel) {
        // Forces a maximum stack size of one, whatever the caller's properties set.
        super(props.stacksTo(1));
        this.kind = kind;
        this.requiredLevel = requiredLevel;
    }

    @Override public int requiredLevel() { return requiredLevel; }

    /** Passive attribute bonuses are applied automatically by Curios while worn. */
    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext ctx, ResourceLocation id, ItemStack stack) {
        // A new map is built on every call, so callers never share or mutate one another's result;
        // LinkedHashMultimap keeps insertion order and allows several modifiers per attribute.
        Multimap<Holder<Attribute>, AttributeModifier> mods = LinkedHashMultimap.create();
        // Kinds that fall through to default get an empty map, meaning no passive stats.
        switch (kind) {
            // ADD_VALUE adds a flat amount: a player's base attack damage of 1.0 becomes 4.0 with
            // this ring.
            case RING_OF_STRENGTH -> mods.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id, 3.0, AttributeModifier.Operation.ADD_VALUE));
            case RING_OF_ARCANA -> {
                mods.put(ModAttributes.MAX_MANA, new AttributeModifier(id, 100.0, AttributeModifier.Operation.ADD_VALUE));
                mods.put(ModAttributes.MANA_REGEN, new AttributeModifier(id, 1.0, AttributeModifier.Operation.ADD_VALUE));
            }
            // ADD_MULTIPLIED_BASE adds a fraction of the base value: 0.15 × a base walk speed of
            // 0.1 gives +0.015.
            case RING_OF_HASTE -> mods.put(Attributes.MOVEMENT_SPEED, new AttributeModifier(id, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case GUILD_RING -> {
                mods.put(Attributes.MOVEMENT_SPEED, new AttributeModifier(id, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                mods.put(ModAttributes.SPELL_POWER, new AttributeModifier(id, 0.05, AttributeModifier.Operation.ADD_VALUE));
            }
            case AMULET_OF_WARDING -> mods.put(Attributes.ARMOR, new AttributeModifier(id, 2.0, AttributeModifier.Operation.ADD_VALUE));
            case WARRIOR_BRACELET -> {
                mods.put(Attributes.ARMOR, new AttributeModifier(id, 2.0, AttributeModifier.Operation.ADD_VALUE));
                mods.put(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, 1.0, AttributeModifier.Operation.ADD_VALUE));
            }
            case FANG_NECKLACE -> {
                mods.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id, 1.5, AttributeModifier.Operation.ADD_VALUE));
                // A negative flat value, so this necklace costs 10 max mana. The suffixed id keeps
                // this modifier distinct from the unsuffixed one put above it.
                mods.put(ModAttributes.MAX_MANA, new AttributeModifier(id.withSuffix("_mana"), -10.0, AttributeModifier.Operation.ADD_VALUE));
            }
            // SWIM_SPEED comes from NeoForge rather than vanilla; +0.2 of base means 20% faster
            // swimming.
            case SWAMP_BEAD_BRACELET -> mods.put(NeoForgeMod.SWIM_SPEED, new AttributeModifier(id, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case RUNIC_IRON_RING -> {
                mods.put(Attributes.ARMOR, new AttributeModifier(id, 1.5, AttributeModifier.Operation.ADD_VALUE));
                mods.put(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id.withSuffix("_kb"), 0.05, AttributeModifier.Operation.ADD_VALUE));
            }
            case EMBER_RUBY_RING -> {
                mods.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id, 1.5, AttributeModifier.Operation.ADD_VALUE));
                // -0.5 of base halves the burning-time attribute, so fire lasts half as long on
                // the wearer.
                mods.put(Attributes.BURNING_TIME, new AttributeModifier(id.withSuffix("_burn"), -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            case CRYSTAL_AMULET -> {
                mods.put(ModAttributes.MAX_MANA, new AttributeModifier(id, 40.0, AttributeModifier.Operation.ADD_VALUE));
                mods.put(ModAttributes.MANA_REGEN, new AttributeModifier(id.withSuffix("_regen"), 0.5, AttributeModifier.Operation.ADD_VALUE));
                mods.put(ModAttributes.SPELL_POWER, new AttributeModifier(id.withSuffix("_power"), 0.05, AttributeModifier.Operation.ADD_VALUE));
            }
            case MINER_BRACELET -> mods.put(Attributes.BLOCK_BREAK_SPEED, new AttributeModifier(id, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case GOLD_NUGGET_NECKLACE -> {
                mods.put(Attributes.LUCK, new AttributeModifier(id, 1.5, AttributeModifier.Operation.ADD_VALUE));
                mods.put(Attributes.MAX_HEALTH, new AttributeModifier(id.withSuffix("_hp"), 2.0, AttributeModifier.Operation.ADD_VALUE));
            }
            case OBSIDIAN_BRACELET -> {
                mods.put(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, 1.5, AttributeModifier.Operation.ADD_VALUE));
                mods.put(Attributes.MAX_HEALTH, new AttributeModifier(id.withSuffix("_hp"), 2.0, AttributeModifier.Operation.ADD_VALUE));
            }
            case ENVY_NECKLACE -> {
                // Spell power uses the ENVY_POWER tunable, so changing that constant changes the
                // bonus.
                mods.put(ModAttributes.SPELL_POWER, new AttributeModifier(id, ENVY_POWER, AttributeModifier.Operation.ADD_VALUE));
                mods.put(Attributes.MOVEMENT_SPEED, new AttributeModifier(id.withSuffix("_speed"), 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            // 0.08 × a base attack speed of 4.0 gives +0.32 attacks per second.
            case GAUNTLETS_OF_ENDURANCE ->
                    mods.put(Attributes.ATTACK_SPEED, new AttributeModifier(id, ENDURANCE_ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Jarngreipr stacks four modifiers. Each after the first has its own suffix, so all
            // four ids differ.
            case JARNGREIPR -> {
                mods.put(ModAttributes.PHYSICAL_POWER, new AttributeModifier(id, JARNGREIPR_POWER, AttributeModifier.Operation.ADD_VALUE));
                mods.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id.withSuffix("_damage"), JARNGREIPR_DAMAGE, AttributeModifier.Operation.ADD_VALUE));
                mods.put(Attributes.ARMOR, new AttributeModifier(id.withSuffix("_armor"), JARNGREIPR_ARMOR, AttributeModifier.Operation.ADD_VALUE));
                mods.put(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id.withSuffix("_kb"), 0.2, AttributeModifier.Operation.ADD_VALUE));
            }
            case YURI_GAUNTLETS -> {
                mods.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id, YURI_DAMAGE, AttributeModifier.Operation.ADD_VALUE));
                // 0.1 × base attack speed 4.0 gives +0.4; movement speed adds 0.05 × base on the
                // next line.
                mods.put(Attributes.ATTACK_SPEED, new AttributeModifier(id.withSuffix("_haste"), YURI_ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                mods.put(Attributes.MOVEMENT_SPEED, new AttributeModifier(id.withSuffix("_speed"), YURI_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                mods.put(Attributes.ARMOR, new AttributeModifier(id.withSuffix("_armor"), YURI_ARMOR, AttributeModifier.Operation.ADD_VALUE));
            }
            case RING_OF_DISPERSION -> {
                mods.put(ModAttributes.MAGIC_RESISTANCE, new AttributeModifier(id, DISPERSION_MAGIC_RES, AttributeModifier.Operation.ADD_VALUE));
                mods.put(ModAttributes.STATUS_RESISTANCE, new AttributeModifier(id.withSuffix("_status"), DISPERSION_STATUS_RES, AttributeModifier.Operation.ADD_VALUE));
            }
            case GIANT_GAUNTLET -> {
                mods.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id, GIANT_GAUNTLET_DAMAGE, AttributeModifier.Operation.ADD_VALUE));
                mods.put(ModAttributes.PHYSICAL_POWER, new AttributeModifier(id.withSuffix("_power"), GIANT_GAUNTLET_POWER, AttributeModifier.Operation.ADD_VALUE));
                mods.put(Attributes.ARMOR, new AttributeModifier(id.withSuffix("_armor"), 1.0, AttributeModifier.Operation.ADD_VALUE));
            }
            case ENERGY_BOOST_RING -> {
                mods.put(ModAttributes.SPELL_POWER, new AttributeModifier(id, ENERGY_BOOST_POWER, AttributeModifier.Operation.ADD_VALUE));
                // One constant feeds both spell and special power, so the two always move
                // together.
                mods.put(ModAttributes.SPECIAL_POWER, new AttributeModifier(id.withSuffix("_special"), ENERGY_BOOST_POWER, AttributeModifier.Operation.ADD_VALUE));
                mods.put(ModAttributes.MAX_MANA, new AttributeModifier(id.withSuffix("_mana"), 40.0, AttributeModifier.Operation.ADD_VALUE));
            }
            case BEAST_KING_BRACER -> {
                mods.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id, BEAST_KING_DAMAGE, AttributeModifier.Operation.ADD_VALUE));
                mods.put(ModAttributes.PHYSICAL_POWER, new AttributeModifier(id.withSuffix("_power"), BEAST_KING_POWER, AttributeModifier.Operation.ADD_VALUE));
                mods.put(Attributes.MAX_HEALTH, new AttributeModifier(id.withSuffix("_hp"), 6.0, AttributeModifier.Operation.ADD_VALUE));
                mods.put(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id.withSuffix("_kb"), 0.1, AttributeModifier.Operation.ADD_VALUE));
            }
            case FLUDER_RINGS -> {
                mods.put(ModAttributes.STATUS_RESISTANCE, new AttributeModifier(id, FLUDER_STATUS_RES, AttributeModifier.Operation.ADD_VALUE));
                mods.put(ModAttributes.MAX_MANA, new AttributeModifier(id.withSuffix("_mana"), 40.0, AttributeModifier.Operation.ADD_VALUE));
            }
            case YGGDRASIL_GRIMOIRE -> {
                mods.put(ModAttributes.SPELL_POWER, new AttributeModifier(id, GRIMOIRE_POWER, AttributeModifier.Operation.ADD_VALUE));
                mods.put(ModAttributes.COOLDOWN_REDUCTION, new AttributeModifier(id.withSuffix("_cdr"), 0.10, AttributeModifier.Operation.ADD_VALUE));
                mods.put(ModAttributes.MAX_MANA, new AttributeModifier(id.withSuffix("_mana"), 100.0, AttributeModifier.Operation.ADD_VALUE));
                mods.put(ModAttributes.MANA_REGEN, new AttributeModifier(id.withSuffix("_regen"), 1.0, AttributeModifier.Operation.ADD_VALUE));
            }
            // RING_OF_SUSTENANCE, RING_OF_TRANSCENDENCE, UNDYING_TALISMAN, STAR_PENDANT and
            // RING_OF_TRANSCENDENCE-style kinds land here with no stats.
            default -> {}
        }
        return mods;
    }

    /** Curios calls this every tick while worn; effects fire every 40 ticks where noted. */
    @Override
    public void curioTick(SlotContext ctx, ItemStack stack) {
        // Only players have food data, so other wearers of this ring get nothing.
        if (kind == Kind.RING_OF_SUSTENANCE && ctx.entity() instanceof Player player) {
            // Runs server-side once every 40 ticks, two seconds at the normal 20 ticks per second.
            // The refill puts food at the full 20, and the saturation step uses max so a higher
            // saturation is never lowered to 5.
            if (!player.level().isClientSide && player.tickCount % 40 == 0) {
                player.getFoodData().setFoodLevel(20);
                // Top saturation up too.
                player.getFoodData().setSaturation(Math.max(player.getFoodData().getSaturationLevel(), 5.0f));
            }
        }
        // This branch and the one above run before the client-side return below, so each repeats
        // the client check itself.
        if (kind == Kind.SWAMP_BEAD_BRACELET && !ctx.entity().level().isClientSide
                && ctx.entity().tickCount % 40 == 0 && ctx.entity().isInWater()) {
            ctx.entity().addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, false, true));
        }

        // ----- Server-side logic only -----
        LivingEntity wearer = ctx.entity();
        // Everything below runs every tick on the server only, not on the 40-tick schedule, except
        // the talisman branch.
        if (wearer.level().isClientSide) return;

        // Skips dead wearers and those at full health.
        if (kind == Kind.UNDYING_TALISMAN && wearer.tickCount % 40 == 0
                && wearer.isAlive() && wearer.getHealth() < wearer.getMaxHealth()) {
            // Heals the larger of 1 and 1% of max health: at 20 max health, 0.2 loses to 1; at 200
            // max health, 2 wins.
            wearer.heal(Math.max(TALISMAN_HEAL, wearer.getMaxHealth() * TALISMAN_HEAL_SHARE));
        }

        if (kind == Kind.GAUNTLETS_OF_ENDURANCE) {
            // Resetting exhaustion every tick stops activity from draining food for players.
            if (wearer instanceof Player p) p.getFoodData().setExhaustion(0);
            // Mining Fatigue is stripped each tick, so any new application lasts at most one tick.
            if (wearer.hasEffect(MobEffects.DIG_SLOWDOWN)) wearer.removeEffect(MobEffects.DIG_SLOWDOWN);
        }

        if (kind == Kind.JARNGREIPR) {
            // Clears Weakness and Mining Fatigue every tick while worn.
            if (wearer.hasEffect(MobEffects.WEAKNESS)) wearer.removeEffect(MobEffects.WEAKNESS);
            if (wearer.hasEffect(MobEffects.DIG_SLOWDOWN)) wearer.removeEffect(MobEffects.DIG_SLOWDOWN);
        }

        if (kind == Kind.FLUDER_RINGS) {
            // Clears Poison, Hunger, Nausea and Wither every tick. Fluder's status resistance on
            // top of this comes from the attribute modifiers.
            if (wearer.hasEffect(MobEffects.POISON)) wearer.removeEffect(MobEffects.POISON);
            if (wearer.hasEffect(MobEffects.HUNGER)) wearer.removeEffect(MobEffects.HUNGER);
            if (wearer.hasEffect(MobEffects.CONFUSION)) wearer.removeEffect(MobEffects.CONFUSION);
            if (wearer.hasEffect(MobEffects.WITHER)) wearer.removeEffect(MobEffects.WITHER);
        }
    }

    /** Does this entity have an artifact of the given kind equipped in a Curios slot? */
    public static boolean wearing(LivingEntity e, Kind kind) {
        // An entity without a Curios inventory yields an empty Optional and so false. Any slot
        // counts, and the match is by Kind, not by item instance.
        return CuriosApi.getCuriosInventory(e)
                .map(inv -> inv.isEquipped(s -> s.getItem() instanceof ArtifactItem a && a.kind == kind))
                .orElse(false);
    }

    /**
     * Recomputes stats before syncing them, so the client receives the new values in the same
     * call.
     */
    @Override
    public void onEquip(SlotContext ctx, ItemStack prev, ItemStack stack) {
        if (kind == Kind.RING_OF_TRANSCENDENCE && ctx.entity() instanceof ServerPlayer sp) {
            StatsManager.refresh(sp);
            RpgSync.sync(sp);
        }
    }

    @Override
    public void onUnequip(SlotContext ctx, ItemStack newStack, ItemStack stack) {
        // Only server players trigger this, because the ServerPlayer check filters out client-side
        // calls.
        if (kind == Kind.RING_OF_TRANSCENDENCE && ctx.entity() instanceof ServerPlayer sp) {
            // Unlike onEquip, the refresh and sync are queued on the server thread and run after
            // this call returns instead of immediately.
            sp.server.execute(() -> { StatsManager.refresh(sp); RpgSync.sync(sp); });
        }
    }

    @Override
    public boolean canEquip(SlotContext ctx, ItemStack stack) {
        // Non-player wearers skip the level check and may always equip.
        if (ctx.entity() instanceof Player p) return ItemLevels.meetsRequirement(p, stack);
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip key is the item's description id plus ".desc", so every registered artifact
        // needs its own translation entry.
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
    }
}
