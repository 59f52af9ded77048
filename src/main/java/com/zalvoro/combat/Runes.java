package com.zalvoro.combat;

import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.registry.ModDataComponents;
import com.zalvoro.rpg.EffectScaling;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Rune sockets: up to {@link #MAX} runes on weapons, magic focuses and armor, and their
 * attribute, damage, drop and tooltip effects. Any enchantment or natural aura on the item
 * silences its runes.
 */
public final class Runes {

    public static final int MAX = 4;
    /** Each Ansuz amplifies every other rune on the item, +50% per. */
    public static final float AMPLIFY = 0.5f;

    /** Laguz — attack speed and swim speed per rune. */
    public static final float LAGUZ_SPEED = 0.10f;
    public static final float LAGUZ_SWIM = 0.20f;
    /** Laguz — extra damage against fire creatures. */
    public static final float LAGUZ_VS_FIRE = 0.25f;
    public static final float LIGHTNING_SHARE = 0.08f;
    /** Ansuz alone — share of the hit dealt again as magic damage. */
    public static final float ARCANE_SHARE = 0.10f;
    public static final int BURN_TICKS = 60;
    public static final int FROST_TICKS = 60;
    public static final int POISON_TICKS = 60;
    /** Sowilo — holy affliction ticks per rune. */
    public static final int HOLY_TICKS = 60;
    /** Hagalaz — negative affliction ticks per rune. */
    public static final int NEGATIVE_TICKS = 60;
    /** Dagaz — spell power per rune. */
    public static final float DAGAZ_POWER = 0.10f;
    /** Jera — mana saved per rune. */
    public static final float JERA_SAVING = 0.10f;
    public static final float MAX_MANA_SAVING = 0.50f;
    /** Raido — arrow damage per block flown beyond the minimum distance. */
    public static final float RAIDO_PER_BLOCK = 0.02f;
    public static final float RAIDO_CAP = 0.50f;
    public static final float RAIDO_MAX = 1.00f;
    public static final double RAIDO_MIN_DISTANCE = 8.0;
    /** Persistent-data key prefix for where a Raido arrow was shot from. */
    private static final String SHOT_FROM = "zalvoro.shotFrom";
    /** Uruz — extra damage and armor-reduction pierce per rune. */
    public static final float URUZ_SHARE = 0.06f;
    public static final float URUZ_PIERCE = 0.10f;
    public static final float URUZ_PIERCE_MAX = 0.60f;
    /** Gebo — share of dealt damage healed back to the attacker. */
    public static final float GEBO_STEAL = 0.05f;
    public static final float GEBO_MAX = 0.20f;
    /** Algiz — armor per rune... */
    public static final float ALGIZ_ARMOR = 2.0f;
    /** ...and knockback resistance per rune, capped. */
    public static final float ALGIZ_KNOCKBACK = 0.15f;
    public static final float ALGIZ_KNOCKBACK_MAX = 0.60f;
    /** Perthro — chance per rune to double a hit, capped. */
    public static final float PERTHRO_CHANCE = 0.05f;
    public static final float PERTHRO_MAX = 0.30f;
    /** Mannaz — extra damage against humanoids and demi-humans. */
    public static final float MANNAZ_BONUS = 0.15f;
    /** Ior — extra damage against arthropods. */
    public static final float IOR_BONUS = 0.25f;
    /** Fehu — extra gold per rune. */
    public static final float FEHU_GOLD = 0.20f;
    /** Fehu — chance per rune to grow a mob's stackable drops, capped. */
    public static final float FEHU_DOUBLE = 0.15f;
    public static final float FEHU_DOUBLE_MAX = 0.60f;
    /** Tiwaz — share of arrow gravity countered per rune. */
    public static final float TIWAZ_GRAVITY = 0.34f;
    /** Tiwaz — arrow speed per rune. */
    public static final float TIWAZ_SPEED = 0.10f;
    public static final double ARROW_GRAVITY = 0.05;
    /** Othala — spell cooldown saved per rune, capped. */
    public static final float OTHALA_COOLDOWN = 0.10f;
    public static final float OTHALA_MAX = 0.30f;
    /** Ingwaz — summon bonus per rune, capped. */
    public static final float INGWAZ_MINION = 0.10f;
    public static final float INGWAZ_MAX = 0.50f;
    /** Wunjo — support spell bonus per rune, capped. */
    public static final float WUNJO_SUPPORT = 0.15f;
    public static final float WUNJO_MAX = 0.60f;
    /** Persistent-data keys for an arrow's Tiwaz share and its last position. */
    private static final String TIWAZ_SHARE = "zalvoro.tiwaz";
    private static final String TIWAZ_LAST = "zalvoro.tiwazLast";
    /** Ehwaz — physical resistance, knockback resistance and movement speed per rune on an armor piece. */
    public static final float EHWAZ_RESIST = 0.02f;
    public static final float EHWAZ_KNOCKBACK = 0.05f;
    public static final float EHWAZ_SPEED = 0.02f;
    /** Ward runes (Nauthiz, Berkano, Ear, Ac) — elemental damage reduction per rune across worn armor. */
    public static final float WARD_PER_RUNE = 0.05f;
    public static final float WARD_MAX = 0.60f;

    private Runes() {
    }

    /** Damage type of Thurisaz's lightning. */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> LIGHTNING =
            net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE,
                    com.zalvoro.ZalvoRo.id("rune_lightning"));
    private static final ResourceLocation SPEED_ID = com.zalvoro.ZalvoRo.id("rune_laguz_speed");
    private static final ResourceLocation SWIM_ID = com.zalvoro.ZalvoRo.id("rune_laguz_swim");
    private static final ResourceLocation POWER_ID = com.zalvoro.ZalvoRo.id("rune_dagaz_power");
    private static final ResourceLocation ARMOR_ID = com.zalvoro.ZalvoRo.id("rune_algiz_armor");
    private static final ResourceLocation KNOCKBACK_ID = com.zalvoro.ZalvoRo.id("rune_algiz_knockback");

    /** Set while rune effects deal their own damage, so those hits do not trigger runes again. */
    private static boolean applying;

    /** All runes on the item: the innate one first, then the socketed ones. */
    public static List<Rune> of(ItemStack stack) {
        List<Rune> out = new ArrayList<>();
        Rune innate = innate(stack);
        if (innate != null) out.add(innate);
        out.addAll(stored(stack));
        return out;
    }

    private static List<Rune> stored(ItemStack stack) {
        // A missing component or an empty stack gives no runes. Unknown IDs are dropped without
        // error.
        List<String> ids = stack.isEmpty() ? null : stack.get(ModDataComponents.RUNES.get());
        List<Rune> out = new ArrayList<>();
        if (ids != null) for (String id : ids) {
            Rune r = Rune.byId(id);
            if (r != null) out.add(r);
        }
        return out;
    }

    /** The rune a piece comes with — the dwarven armor sets carry Ehwaz. */
    @Nullable
    public static Rune innate(ItemStack stack) {
        if (stack.getItem() instanceof RpgArmorItem armor
                && (armor.getSet() == ArmorSet.DWARVEN_PLATE || armor.getSet() == ArmorSet.DWARVEN_MINER))
            return Rune.EHWAZ;
        return null;
    }

    public static boolean has(ItemStack stack) {
        return !of(stack).isEmpty();
    }

    public static int count(ItemStack stack, Rune rune) {
        int n = 0;
        for (Rune r : of(stack)) if (r == rune) n++;
        return n;
    }

    /** Swords, axes, tridents, maces and projectile weapons. */
    public static boolean isWeapon(ItemStack stack) {
        return !stack.isEmpty() && (stack.getItem() instanceof SwordItem
                || stack.getItem() instanceof net.minecraft.world.item.AxeItem
                || stack.getItem() instanceof net.minecraft.world.item.TridentItem
                || stack.getItem() instanceof net.minecraft.world.item.MaceItem
                || stack.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem);
    }

    public static boolean isRanged(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem;
    }

    /** Staff-style RPG weapons, guild staves, fireball wands and death orbs. */
    public static boolean isMagicFocus(ItemStack stack) {
        return !stack.isEmpty() && (stack.getItem() instanceof com.zalvoro.item.gear.RpgWeaponItem w
                && w.getDef().style() == com.zalvoro.item.gear.WeaponDef.Style.STAFF
                || stack.getItem() instanceof com.zalvoro.item.GuildStaffItem
                || stack.getItem() instanceof com.zalvoro.item.FireballWandItem
                || stack.getItem() instanceof com.zalvoro.item.DeathOrbItem);
    }

    /** Weapons and magic focuses. */
    public static boolean canBear(ItemStack stack) {
        return isWeapon(stack) || isMagicFocus(stack);
    }

    /** Armor worn in a humanoid armor slot. */
    public static boolean isArmor(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof net.minecraft.world.item.ArmorItem armor
                && armor.getEquipmentSlot().getType() == net.minecraft.world.entity.EquipmentSlot.Type.HUMANOID_ARMOR;
    }

    /** Whether the item can take any rune at all. */
    public static boolean accepts(ItemStack stack) {
        return canBear(stack) || isArmor(stack);
    }

    /** Whether the item can take this particular rune, by the rune's kind. */
    public static boolean canBear(ItemStack stack, Rune rune) {
        return switch (rune.kind) {
            case ANY -> canBear(stack);
            case RANGED -> isRanged(stack);
            case MAGIC -> isMagicFocus(stack);
            case ARMOR -> isArmor(stack);
            case COMBAT -> isWeapon(stack);
        };
    }

    /** Whether an active Ehwaz rune is on the item. */
    public static boolean lightened(ItemStack stack) {
        return active(stack) && count(stack, Rune.EHWAZ) > 0;
    }

    // ---- protective runes ----------------------------------------------------

    /** The ward rune answering each element. */
    private static Rune ward(Element element) {
        return switch (element) {
            case FIRE -> Rune.NAUTHIZ;
            case FROST -> Rune.BERKANO;
            case HOLY -> Rune.EAR;
            case NEGATIVE -> Rune.AC;
        };
    }

    /** The summed ward of all worn armor pieces against an element, capped. */
    public static float wardAgainst(LivingEntity e, Element element) {
        Rune rune = ward(element);
        float total = 0f;
        for (var slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            if (slot.getType() != net.minecraft.world.entity.EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            ItemStack piece = e.getItemBySlot(slot);
            // Adds 5% per matching ward rune on each active armor piece. The total is capped at
            // 60%. Example: 2 Nauthiz on a chestplate and 1 on boots give 15% fire reduction.
            if (!piece.isEmpty() && active(piece)) total += WARD_PER_RUNE * count(piece, rune);
        }
        return Math.min(WARD_MAX, total);
    }

    /**
     * The element a damage source reads as — elemental damage types first, then elemental
     * projectiles and the color of the spell being cast; null for anything else.
     */
    @Nullable
    public static Element elementOf(DamageSource source) {
        if (ElementalDamage.isFire(source)) return Element.FIRE;
        // Frost, holy and negative spells are also recognized by the color of the spell being
        // cast, but only for magic or indirect-magic damage.
        if (source.is(Element.FROST.damageType) || source.is(net.minecraft.world.damagesource.DamageTypes.FREEZE)
                || spellOf(source, 0x62c8ff)) return Element.FROST;
        if (source.is(Element.HOLY.damageType) || source.is(SolarRay.TYPE)
                || projectileOf(source, com.zalvoro.entity.SpellProjectile.Kind.HOLY) || spellOf(source, 0xffe070)) return Element.HOLY;
        if (source.is(Element.NEGATIVE.damageType) || source.is(net.minecraft.world.damagesource.DamageTypes.WITHER)
                || projectileOf(source, com.zalvoro.entity.SpellProjectile.Kind.NEGATIVE) || spellOf(source, 0x70e0a0)) return Element.NEGATIVE;
        return null;
    }

    private static boolean projectileOf(DamageSource source, com.zalvoro.entity.SpellProjectile.Kind kind) {
        return source.getDirectEntity() instanceof com.zalvoro.entity.SpellProjectile projectile
                && projectile.getKind() == kind;
    }

    /** Magic damage while a spell of the given color is being cast. */
    private static boolean spellOf(DamageSource source, int color) {
        Integer casting = com.zalvoro.magic.SpellHelper.castingColor();
        return casting != null && casting == color
                && (source.is(net.minecraft.world.damagesource.DamageTypes.MAGIC)
                || source.is(net.minecraft.world.damagesource.DamageTypes.INDIRECT_MAGIC));
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onWarded(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Razor-edge damage ignores wards.
        if (RazorEdge.pierces(event.getSource())) return;
        Element element = elementOf(event.getSource());
        if (element == null) return;
        float ward = wardAgainst(event.getEntity(), element);
        // Takes the ward share off the incoming amount. With no element or no ward, the amount is
        // left as it is.
        if (ward > 0f) event.setAmount(event.getAmount() * (1f - ward));
    }

    /** Enchantments or a natural aura — either silences the item's runes. */
    public static boolean tierMagic(ItemStack stack) {
        return !stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty()
                || NaturalEnchantments.hasNaturalAura(stack);
    }

    /** The item has runes and nothing silences them. */
    public static boolean active(ItemStack stack) {
        return has(stack) && !tierMagic(stack);
    }

    /** Every rune on the item is Ansuz. */
    private static boolean ansuzAlone(ItemStack stack) {
        for (Rune r : of(stack)) if (r != Rune.ANSUZ) return false;
        return true;
    }

    /** The multiplier Ansuz runes give the other runes on the item. */
    public static float amplifier(ItemStack stack) {
        // Ansuz only boosts other runes. An item carrying nothing but Ansuz gets 1, because it has
        // nothing to amplify and uses its own arcane effect instead. Example: 2 Ansuz and 1 Kenaz
        // give 1 + 0.5 × 2 = 2.
        return ansuzAlone(stack) ? 1f : 1f + AMPLIFY * count(stack, Rune.ANSUZ);
    }

    /** A rune's force on this item — its count times the amplifier, 0 when absent. */
    private static float strength(ItemStack stack, Rune rune) {
        int n = count(stack, rune);
        if (n == 0) return 0f;
        return n * amplifier(stack);
    }

    /**
     * The active magic focus in the holder's mainhand, or EMPTY — also EMPTY for a player who
     * does not meet the item's level requirement.
     */
    private static ItemStack focus(net.minecraft.world.entity.LivingEntity holder) {
        ItemStack held = holder.getMainHandItem();
        // Only an active focus in the mainhand counts. Anything else returns EMPTY, so strength()
        // yields 0 and every focus bonus is 0.
        if (!(isMagicFocus(held) && active(held))) return ItemStack.EMPTY;
        if (holder instanceof net.minecraft.world.entity.player.Player p
                && !com.zalvoro.item.ItemLevels.meetsRequirement(p, held)) return ItemStack.EMPTY;
        return held;
    }

    /** Cooldown shaved off every spell cast, by Othala strength. */
    public static float cooldownSaving(net.minecraft.world.entity.LivingEntity holder) {
        // Example: 2 Othala with 1 Ansuz give 0.1 × 2 × 1.5 = 0.3, exactly the cap.
        return Math.min(OTHALA_MAX, OTHALA_COOLDOWN * strength(focus(holder), Rune.OTHALA));
    }

    /** Summon-power gain on every summon the holder conjures, by Ingwaz strength. */
    public static float summonBonus(net.minecraft.world.entity.LivingEntity holder) {
        return Math.min(INGWAZ_MAX, INGWAZ_MINION * strength(focus(holder), Rune.INGWAZ));
    }

    /** Potency gain on a support spell the holder casts, by Wunjo strength — non-support is untouched. */
    public static float supportBonus(net.minecraft.world.entity.LivingEntity holder, com.zalvoro.magic.Spell spell) {
        return GreatTombMagic.support(spell)
                ? Math.min(WUNJO_MAX, WUNJO_SUPPORT * strength(focus(holder), Rune.WUNJO))
                : 0f;
    }

    /** Fehu's extra gold from the killer's held weapon, or zero. */
    public static float goldBonus(net.minecraft.world.entity.LivingEntity killer) {
        ItemStack held = killer.getMainHandItem();
        if (!isWeapon(held) || !active(held)) return 0f;
        if (killer instanceof net.minecraft.world.entity.player.Player p
                && !com.zalvoro.item.ItemLevels.meetsRequirement(p, held)) return 0f;
        return FEHU_GOLD * strength(held, Rune.FEHU);
    }

    // ---- the socket --------------------------------------------------------------

    /** Why a rune will not go on. */
    public enum Refusal {
        NONE, NOT_WEAPON, NOT_FOCUS, NOT_RANGED, NOT_ARMOR, TIER_MAGIC, FULL
    }

    /** What (if anything) stops {@code rune} from going in {@code stack}: item type first, then enchantments, then space. */
    public static Refusal refusal(ItemStack stack, Rune rune) {
        // The item type is checked first, so the reason shown names the kind the rune needs before
        // enchantments or space are mentioned.
        if (!canBear(stack, rune)) return switch (rune.kind) {
            case MAGIC -> Refusal.NOT_FOCUS;
            case RANGED -> Refusal.NOT_RANGED;
            case ARMOR -> Refusal.NOT_ARMOR;
            default -> Refusal.NOT_WEAPON;
        };
        if (tierMagic(stack)) return Refusal.TIER_MAGIC;
        // Counts the innate rune too, so a dwarven piece has room for only three socketed runes.
        if (of(stack).size() >= MAX) return Refusal.FULL;
        return Refusal.NONE;
    }

    /** Sockets one rune. Returns false when refused, leaving the item untouched. */
    public static boolean add(ItemStack stack, Rune rune) {
        // Only socketed IDs are stored. The innate rune is derived from the item, so it is never
        // written to the component.
        if (refusal(stack, rune) != Refusal.NONE) return false;
        List<String> ids = new ArrayList<>();
        for (Rune r : stored(stack)) ids.add(r.id);
        ids.add(rune.id);
        // The list is written as an immutable copy and replaces the old component value.
        stack.set(ModDataComponents.RUNES.get(), List.copyOf(ids));
        return true;
    }

    // ---- runes and enchantments ------------------------------------------------

    /** Runed items cannot be enchanted at the enchanting table. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onEnchantLevel(net.neoforged.neoforge.event.enchanting.EnchantmentLevelSetEvent event) {
        // A level of 0 blocks the enchanting-table offer for any runed item, even one whose runes
        // are silenced.
        if (has(event.getItem())) event.setEnchantLevel(0);
    }

    /** Nor at the anvil with an enchanted item or book. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onAnvil(net.neoforged.neoforge.event.AnvilUpdateEvent event) {
        ItemStack right = event.getRight();
        boolean enchanted = !right.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty()
                || !right.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
        // Cancels anvil combinations that would add enchantments, from an item or from a book, to
        // a runed left item.
        if (has(event.getLeft()) && enchanted) event.setCanceled(true);
    }

    // ---- attributes --------------------------------------------------------------

    /** Attribute modifiers granted by the item's active runes. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onItemAttributes(net.neoforged.neoforge.event.ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        if (!active(stack)) return;

        // Ehwaz is innate on dwarven sets, so these armor modifiers appear without any socketed
        // rune. Enchantments or an aura still silence them.
        float ehwaz = strength(stack, Rune.EHWAZ);
        if (ehwaz > 0 && stack.getItem() instanceof net.minecraft.world.item.ArmorItem armor) {
            var slot = armor.getEquipmentSlot();
            var group = net.minecraft.world.entity.EquipmentSlotGroup.bySlot(slot);
            // The slot name in each modifier ID keeps the modifiers from separate armor pieces
            // distinct, so they stack instead of replacing one another.
            String at = "_" + slot.getName();
            event.addModifier(com.zalvoro.registry.ModAttributes.PHYSICAL_RESISTANCE,
                    new AttributeModifier(com.zalvoro.ZalvoRo.id("rune_ehwaz_resist" + at),
                            EHWAZ_RESIST * ehwaz, AttributeModifier.Operation.ADD_VALUE), group);
            event.addModifier(Attributes.KNOCKBACK_RESISTANCE,
                    new AttributeModifier(com.zalvoro.ZalvoRo.id("rune_ehwaz_knockback" + at),
                            EHWAZ_KNOCKBACK * ehwaz, AttributeModifier.Operation.ADD_VALUE), group);
            event.addModifier(Attributes.MOVEMENT_SPEED,
                    new AttributeModifier(com.zalvoro.ZalvoRo.id("rune_ehwaz_speed" + at),
                            EHWAZ_SPEED * ehwaz, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), group);
            // An armor piece with Ehwaz gets only the Ehwaz modifiers. The mainhand-slot runes
            // below never apply to it.
            return;
        }

        int laguz = count(stack, Rune.LAGUZ);
        if (laguz > 0) {
            float k = laguz * amplifier(stack);
            // Laguz's attack-speed modifier is skipped on bows and crossbows. Swim speed still
            // applies.
            if (!(stack.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem)) // no attack speed on bows
                event.addModifier(Attributes.ATTACK_SPEED, new AttributeModifier(SPEED_ID,
                        LAGUZ_SPEED * k, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                        EquipmentSlotGroup.MAINHAND);
            event.addModifier(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED,
                    new AttributeModifier(SWIM_ID, LAGUZ_SWIM * k, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    EquipmentSlotGroup.MAINHAND);
        }

        int dagaz = count(stack, Rune.DAGAZ);
        if (dagaz > 0)
            event.addModifier(com.zalvoro.registry.ModAttributes.SPELL_POWER,
                    new AttributeModifier(POWER_ID, spellPowerBonus(stack),
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                    EquipmentSlotGroup.MAINHAND);

        float algiz = strength(stack, Rune.ALGIZ);
        if (algiz > 0) {
            event.addModifier(Attributes.ARMOR, new AttributeModifier(ARMOR_ID,
                    ALGIZ_ARMOR * algiz, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
            event.addModifier(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(KNOCKBACK_ID,
                    Math.min(ALGIZ_KNOCKBACK_MAX, ALGIZ_KNOCKBACK * algiz),
                    AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        }
    }

    /** Dagaz's spell-power fraction — shared by the attribute and the tooltip. */
    public static float spellPowerBonus(ItemStack stack) {
        // This does not check active(). The attribute path checks it before calling, and the
        // tooltip shows the value regardless.
        return DAGAZ_POWER * count(stack, Rune.DAGAZ) * amplifier(stack);
    }

    /** Jera's mana saving on this item, capped; zero when absent or silenced. */
    public static float manaSaving(ItemStack stack) {
        int jera = count(stack, Rune.JERA);
        // Example: 3 Jera with 1 Ansuz give 0.1 × 3 × 1.5 = 0.45, under the 0.5 cap.
        return jera == 0 || !active(stack) ? 0f : Math.min(MAX_MANA_SAVING, JERA_SAVING * jera * amplifier(stack));
    }

    // ---- combat ------------------------------------------------------------------

    /** The weapon behind a hit — the mainhand for melee, the shooting weapon for arrows. */
    private static ItemStack weaponOf(DamageSource source, LivingEntity attacker) {
        // A hit whose direct entity is the attacker counts as melee. Anything else falls through
        // to the arrow's recorded weapon.
        if (source.getDirectEntity() == attacker) {
            ItemStack main = attacker.getMainHandItem();
            // A bow in the hand is not a melee weapon — its runes travel with the arrow.
            return main.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem
                    ? ItemStack.EMPTY : main;
        }
        if (source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow
                && arrow.getWeaponItem() != null) return arrow.getWeaponItem();
        return ItemStack.EMPTY;
    }

    /**
     * The weapon whose runes answer this hit, or EMPTY. Rune damage itself, elemental damage
     * and thorns never trigger runes.
     */
    private static ItemStack runicWeapon(DamageSource source) {
        // The rune hits themselves are excluded, and so are elemental, thorns and rune-lightning
        // hits. Without this, rune effects could re-trigger one another.
        if (applying || !(source.getEntity() instanceof LivingEntity attacker)) return ItemStack.EMPTY;
        if (ElementalDamage.isElemental(source) || source.is(net.minecraft.world.damagesource.DamageTypes.THORNS)
                || source.is(LIGHTNING)) return ItemStack.EMPTY;
        ItemStack weapon = weaponOf(source, attacker);
        if (!active(weapon)) return ItemStack.EMPTY;
        // A player below the weapon's level requirement gets no rune effects from it.
        if (attacker instanceof Player p && !ItemLevels.meetsRequirement(p, weapon)) return ItemStack.EMPTY;
        return weapon;
    }

    private static boolean fireCreature(LivingEntity e) {
        return e.fireImmune()
                || CreatureRace.of(e) == com.zalvoro.rpg.Race.DEMON;
    }

    /**
     * Stamps newly shot arrows: Raido records where the arrow left from, Tiwaz speeds it up and
     * reduces its gravity. Arrows loaded from disk are left alone.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onArrowJoin(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // Skipping reloads keeps an arrow from getting a second speed boost, and from having its
        // shot-from point moved, each time its chunk loads.
        if (event.getLevel().isClientSide() || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow)) return;
        ItemStack weapon = arrow.getWeaponItem();
        if (weapon == null || !active(weapon)) return;
        net.minecraft.nbt.CompoundTag data = arrow.getPersistentData();
        if (count(weapon, Rune.RAIDO) > 0) {
            data.putDouble(SHOT_FROM + "X", arrow.getX());
            data.putDouble(SHOT_FROM + "Y", arrow.getY());
            data.putDouble(SHOT_FROM + "Z", arrow.getZ());
        }
        float tiwaz = strength(weapon, Rune.TIWAZ);
        if (tiwaz > 0f) {
            // Example: 1 Tiwaz multiplies the velocity by 1.1.
            arrow.setDeltaMovement(arrow.getDeltaMovement().scale(1.0 + TIWAZ_SPEED * tiwaz));
            // The share is clamped to 1. Three Tiwaz give 1.02, which becomes 1 and switches
            // gravity off. Two give 0.68.
            float share = Math.min(1f, TIWAZ_GRAVITY * tiwaz);
            // A full share removes gravity outright; a partial one is countered each tick.
            if (share >= 1f) arrow.setNoGravity(true);
            else data.putFloat(TIWAZ_SHARE, share);
        }
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onArrowTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow)
                || arrow.level().isClientSide) return;
        net.minecraft.nbt.CompoundTag data = arrow.getPersistentData();
        float share = data.getFloat(TIWAZ_SHARE);
        if (share <= 0f) return;
        net.minecraft.world.phys.Vec3 pos = arrow.position();
        // A move of under 0.01 blocks since the last tick (squared distance under 1e-4) counts as
        // landed. The first tick has no stored position, so it never counts as still.
        boolean still = data.contains(TIWAZ_LAST + "X")
                && pos.distanceToSqr(data.getDouble(TIWAZ_LAST + "X"), data.getDouble(TIWAZ_LAST + "Y"),
                data.getDouble(TIWAZ_LAST + "Z")) < 1.0E-4;
        data.putDouble(TIWAZ_LAST + "X", pos.x);
        data.putDouble(TIWAZ_LAST + "Y", pos.y);
        data.putDouble(TIWAZ_LAST + "Z", pos.z);
        // An arrow that stopped moving has landed; it no longer needs the lift.
        if (still) { data.remove(TIWAZ_SHARE); return; }
        // Give back part of the gravity, except in water.
        if (!arrow.isNoGravity() && !arrow.isInWater()) {
            // Adds back share × 0.05 per tick. Example: 2 Tiwaz give share 0.68, so 0.034 upward
            // each tick.
            arrow.setDeltaMovement(arrow.getDeltaMovement().add(0.0, ARROW_GRAVITY * share, 0.0));
            arrow.hasImpulse = true;
        }
    }

    /** Where a Raido arrow was shot from, or null when it was not stamped. */
    @Nullable
    private static Vec3 shotFrom(net.minecraft.world.entity.projectile.AbstractArrow arrow) {
        net.minecraft.nbt.CompoundTag data = arrow.getPersistentData();
        if (!data.contains(SHOT_FROM + "X")) return null;
        return new Vec3(data.getDouble(SHOT_FROM + "X"), data.getDouble(SHOT_FROM + "Y"),
                data.getDouble(SHOT_FROM + "Z"));
    }

    /** Raido's damage bonus for an arrow that flew {@code distance} blocks, capped. */
    public static float raidoBonus(ItemStack weapon, double distance) {
        // Example: 1 Raido shot from 33 blocks away. (33 − 8) × 0.02 = 0.5, which equals the cap
        // of 0.5 × 1, so damage × 1.5. RAIDO_MAX caps the total at 1.0 however many runes there
        // are.
        float k = count(weapon, Rune.RAIDO) * amplifier(weapon);
        float cap = Math.min(RAIDO_MAX, RAIDO_CAP * k);
        return (float) Math.min(cap, Math.max(0.0,
                distance - RAIDO_MIN_DISTANCE) * RAIDO_PER_BLOCK * k);
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onIncomingDamage(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        ItemStack weapon = runicWeapon(event.getSource());
        if (weapon.isEmpty()) return;
        LivingEntity target = event.getEntity();

        float laguz = strength(weapon, Rune.LAGUZ);
        // The bonuses below multiply in turn, so they compound. Example: Laguz ×1.25 then Mannaz
        // ×1.15 gives ×1.4375.
        if (laguz > 0 && fireCreature(target)) event.setAmount(event.getAmount() * (1f + LAGUZ_VS_FIRE * laguz));

        if (count(weapon, Rune.RAIDO) > 0
                && event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow) {
            Vec3 from = shotFrom(arrow);
            // Arrows stamped without Raido, or never stamped at all, get no bonus.
            float bonus = from == null ? 0f : raidoBonus(weapon, from.distanceTo(arrow.position()));
            if (bonus > 0) event.setAmount(event.getAmount() * (1f + bonus));
        }

        // Uruz: more damage, and the target's armor reduction is cut.
        float uruz = strength(weapon, Rune.URUZ);
        if (uruz > 0) {
            event.setAmount(event.getAmount() * (1f + URUZ_SHARE * uruz));
            final float pierce = Math.min(URUZ_PIERCE_MAX, URUZ_PIERCE * uruz);
            // Adds to the armor reduction step instead of the raw amount. Example: 2 Uruz cut
            // armor reduction by 20%, and the cut never goes past 60%.
            event.getContainer().addModifier(net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction.ARMOR,
                    (c, old) -> old * (1f - pierce));
        }

        // Mannaz: more damage against humanoids and demi-humans.
        float mannaz = strength(weapon, Rune.MANNAZ);
        if (mannaz > 0 && fleshAndReason(target))
            event.setAmount(event.getAmount() * (1f + MANNAZ_BONUS * mannaz));

        // Ior: more damage against arthropods.
        float ior = strength(weapon, Rune.IOR);
        if (ior > 0 && com.zalvoro.combat.ArthropodBane.arthropod(target))
            event.setAmount(event.getAmount() * (1f + IOR_BONUS * ior));

        // Perthro: a chance to double the hit, shown as a critical strike.
        float perthro = Math.min(PERTHRO_MAX, PERTHRO_CHANCE * strength(weapon, Rune.PERTHRO));
        // The roll uses the target's random source. Example: 3 Perthro give a 15% chance, capped
        // at 30%.
        if (perthro > 0 && target.getRandom().nextFloat() < perthro) {
            event.setAmount(event.getAmount() * 2f);
            if (target.level() instanceof net.minecraft.server.level.ServerLevel s) {
                s.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, target.getX(), target.getY(0.6), target.getZ(), 14, 0.3, 0.4, 0.3, 0.3);
                s.playSound(null, target.getX(), target.getY(), target.getZ(), net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_CRIT, net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f);
            }
        }
    }

    /** Humanoid or demi-human creatures — Mannaz's targets. */
    private static boolean fleshAndReason(LivingEntity e) {
        var race = CreatureRace.of(e);
        return race != null && (race.isHumanoid() || race.isDemiHuman());
    }

    /** Fehu: a chance for each stackable drop of a slain mob to grow, up to double. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Only mobs, other than custom NPCs, drop extra. Players and other non-mob kills are
        // skipped.
        if (!(event.getEntity() instanceof Mob) || event.getEntity() instanceof CustomNpcEntity) return;
        ItemStack weapon = runicWeapon(event.getSource());
        // With no rune weapon, strength() is 0, so the chance is 0 and the method returns.
        float chance = Math.min(FEHU_DOUBLE_MAX, FEHU_DOUBLE * strength(weapon, Rune.FEHU));
        if (chance <= 0f) return;
        RandomSource rnd = event.getEntity().getRandom();
        for (ItemEntity drop : event.getDrops()) {
            ItemStack s = drop.getItem();
            // Unstackable drops are never copied. Each stackable drop rolls on its own.
            if (s.getMaxStackSize() <= 1 || rnd.nextFloat() >= chance) continue;
            ItemStack more = s.copy();
            // A stack grows by at most its own size and never past its max. Example: 40 of a
            // 64-stack becomes 64, and 20 becomes 40.
            more.grow(Math.min(s.getCount(), s.getMaxStackSize() - s.getCount()));
            drop.setItem(more);
        }
    }

    /** On-hit rune effects, applied after damage landed, scaled by the weapon's level. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onDamageDealt(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
        if (event.getNewDamage() <= 0f) return;
        ItemStack weapon = runicWeapon(event.getSource());
        if (weapon.isEmpty()) return;
        LivingEntity attacker = (LivingEntity) event.getSource().getEntity();
        // Runs only on the server and only while the target still lives. Effect durations inside
        // are scaled by the weapon's item level for the attacker.
        LivingEntity target = event.getEntity();
        if (target.level() instanceof net.minecraft.server.level.ServerLevel level && target.isAlive())
            EffectScaling.withLevel(EffectScaling.itemLevel(weapon, attacker),
                () -> {
            float amp = amplifier(weapon);
            final boolean ignore = ElementalDamage.ignoresImmunities(attacker);
            // Guards the rune hits below. hurt() fires the damage events again, and runicWeapon
            // returns EMPTY while this is set, so lightning and arcane hits cannot chain into more
            // runes. The finally block always clears the flag, even if an effect throws.
            applying = true;
            try {
                int kenaz = count(weapon, Rune.KENAZ);
                if (kenaz > 0) {
                    int ticks = Math.round(BURN_TICKS * kenaz * amp);
                    var affinity = ElementalDamage.affinity(target, Element.FIRE);
                    // Immune targets are never set alight. The ticks only extend burning and never
                    // shorten a longer fire already burning.
                    if (affinity != ElementalDamage.Affinity.IMMUNE)
                        target.igniteForTicks(Math.max(target.getRemainingFireTicks(), ticks));
                    // Weak targets, and immune ones when immunities are ignored, also take the fire affliction.
                    if (affinity == ElementalDamage.Affinity.WEAK
                            || (affinity == ElementalDamage.Affinity.IMMUNE && ignore))
                        Afflictions.apply(attacker, target, Element.FIRE, ticks, 1f,
                                affinity == ElementalDamage.Affinity.IMMUNE ? 1f : 1f, ignore);
                }
                int isaz = count(weapon, Rune.ISAZ);
                if (isaz > 0)
                    Afflictions.apply(attacker, target, Element.FROST, Math.round(FROST_TICKS * isaz * amp), 1f, 2f, ignore);
                int eihwaz = count(weapon, Rune.EIHWAZ);
                if (eihwaz > 0)
                    target.addEffect(new MobEffectInstance(MobEffects.POISON,
                            Math.round(POISON_TICKS * eihwaz * amp), eihwaz >= 3 ? 1 : 0), attacker);
                // Ior: arthropods are also slowed.
                int ior = count(weapon, Rune.IOR);
                if (ior > 0 && com.zalvoro.combat.ArthropodBane.arthropod(target))
                    com.zalvoro.combat.ArthropodBane.slow(attacker, target, Math.round(ior * amp));
                int sowilo = count(weapon, Rune.SOWILO);
                if (sowilo > 0) Afflictions.apply(attacker, target, Element.HOLY, Math.round(HOLY_TICKS * sowilo * amp), 1f, 2f, ignore);
                int hagalaz = count(weapon, Rune.HAGALAZ);
                if (hagalaz > 0) Afflictions.apply(attacker, target, Element.NEGATIVE, Math.round(NEGATIVE_TICKS * hagalaz * amp), 1f, 2f, ignore);
                float gebo = Math.min(GEBO_MAX, GEBO_STEAL * strength(weapon, Rune.GEBO));
                if (gebo > 0 && attacker.isAlive()) {
                    // Heals a share of the damage dealt, capped at 20%. Example: 2 Gebo on a
                    // 10-damage hit heal 1.
                    attacker.heal(event.getNewDamage() * gebo);
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
                            attacker.getX(), attacker.getY(1.0), attacker.getZ(), 1, 0.2, 0.2, 0.2, 0);
                }

                // Thurisaz: a share of the hit again as lightning.
                int thurisaz = count(weapon, Rune.THURISAZ);
                if (thurisaz > 0 && target.isAlive()) {
                    hurt(target, new DamageSource(
                            level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE)
                                    .getHolderOrThrow(LIGHTNING), null, attacker),
                            event.getNewDamage() * LIGHTNING_SHARE * thurisaz * amp);
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                            target.getX(), target.getY(0.6), target.getZ(), 10, 0.3, 0.4, 0.3, 0.2);
                    level.playSound(null, target.getX(), target.getY(), target.getZ(),
                            net.minecraft.sounds.SoundEvents.LIGHTNING_BOLT_IMPACT,
                            net.minecraft.sounds.SoundSource.PLAYERS, 0.35f, 1.6f);
                }

                // Ansuz alone on a weapon: a share of the hit again as magic.
                int ansuz = count(weapon, Rune.ANSUZ);
                if (ansuz > 0 && ansuzAlone(weapon) && isWeapon(weapon) && target.isAlive()) {
                    hurt(target, new DamageSource(
                            level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE)
                                    .getHolderOrThrow(net.minecraft.world.damagesource.DamageTypes.INDIRECT_MAGIC),
                                    null, attacker),
                            event.getNewDamage() * ARCANE_SHARE * ansuz);
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANT,
                            target.getX(), target.getY(0.6), target.getZ(), 12, 0.3, 0.4, 0.3, 0.6);
                }

            } finally {
                applying = false;
            }
        });
    }

    /** Deals extra damage past the target's invulnerability frames, then restores them. */
    private static void hurt(LivingEntity target, DamageSource source, float amount) {
        // The invulnerable frames are zeroed so the extra hit lands in the same tick as the one
        // that triggered it. They are then restored, so the next ordinary hit still sees the
        // frames the first hit set.
        int frames = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(source, amount);
        target.invulnerableTime = frames;
    }

    // ---- tooltip ---------------------------------------------------------------

    private static String num(float v) {
        // Values within 0.05 of a whole number print without a decimal. Example: 3.0 prints "3"
        // and 4.5 prints "4.5".
        return Math.abs(v - Math.round(v)) < 0.05f ? String.valueOf(Math.round(v)) : String.format(Locale.ROOT, "%.1f", v);
    }

    private static String pct(float v) {
        return String.valueOf(Math.round(v * 100f));
    }

    /** One rune's effect text at the given count and amplifier. */
    public static Component effect(Rune rune, int n, float amp, boolean alone) {
        String key = rune.nameKey() + ".effect";
        return switch (rune) {
            case LAGUZ -> Component.translatable(key, pct(LAGUZ_SPEED * n * amp), pct(LAGUZ_SWIM * n * amp),
                    pct(LAGUZ_VS_FIRE * n * amp));
            case ANSUZ -> alone
                    ? Component.translatable(key + "_alone", pct(ARCANE_SHARE * n))
                    : Component.translatable(key, pct(AMPLIFY * n));
            case THURISAZ -> Component.translatable(key, pct(LIGHTNING_SHARE * n * amp));
            // Ticks are divided by 20 to show seconds. Example: 1 Kenaz shows 60 / 20 = 3.
            case KENAZ -> Component.translatable(key, num(BURN_TICKS * n * amp / 20f));
            case ISAZ -> Component.translatable(key, num(FROST_TICKS * n * amp / 20f));
            case EIHWAZ -> Component.translatable(key, num(POISON_TICKS * n * amp / 20f), n >= 3 ? "II" : "I");
            case SOWILO -> Component.translatable(key, num(HOLY_TICKS * n * amp / 20f));
            case HAGALAZ -> Component.translatable(key, num(NEGATIVE_TICKS * n * amp / 20f));
            case DAGAZ -> Component.translatable(key, pct(DAGAZ_POWER * n * amp));
            case JERA -> Component.translatable(key, pct(Math.min(MAX_MANA_SAVING, JERA_SAVING * n * amp)));
            case RAIDO -> Component.translatable(key, pct(RAIDO_PER_BLOCK * n * amp), num((float) RAIDO_MIN_DISTANCE),
                    pct(Math.min(RAIDO_MAX, RAIDO_CAP * n * amp)));
            case URUZ -> Component.translatable(key, pct(URUZ_SHARE * n * amp),
                    pct(Math.min(URUZ_PIERCE_MAX, URUZ_PIERCE * n * amp)));
            case GEBO -> Component.translatable(key, pct(Math.min(GEBO_MAX, GEBO_STEAL * n * amp)));
            case ALGIZ -> Component.translatable(key, num(ALGIZ_ARMOR * n * amp),
                    pct(Math.min(ALGIZ_KNOCKBACK_MAX, ALGIZ_KNOCKBACK * n * amp)));
            case TIWAZ -> Component.translatable(key, pct(Math.min(1f, TIWAZ_GRAVITY * n * amp)), pct(TIWAZ_SPEED * n * amp));
            case OTHALA -> Component.translatable(key, pct(Math.min(OTHALA_MAX, OTHALA_COOLDOWN * n * amp)));
            case INGWAZ -> Component.translatable(key, pct(Math.min(INGWAZ_MAX, INGWAZ_MINION * n * amp)));
            case FEHU -> Component.translatable(key, pct(FEHU_GOLD * n * amp), pct(Math.min(FEHU_DOUBLE_MAX, FEHU_DOUBLE * n * amp)));
            case PERTHRO -> Component.translatable(key, pct(Math.min(PERTHRO_MAX, PERTHRO_CHANCE * n * amp)));
            case MANNAZ -> Component.translatable(key, pct(MANNAZ_BONUS * n * amp));
            case IOR -> Component.translatable(key, pct(IOR_BONUS * n * amp));
            case WUNJO -> Component.translatable(key, pct(Math.min(WUNJO_MAX, WUNJO_SUPPORT * n * amp)));
            case EHWAZ -> Component.translatable(key, pct(EHWAZ_RESIST * n * amp), pct(EHWAZ_KNOCKBACK * n * amp), pct(EHWAZ_SPEED * n * amp));
            case NAUTHIZ, BERKANO, EAR, AC -> Component.translatable(key, pct(WARD_PER_RUNE * n * amp));
        };
    }

    /** A rune's tooltip line: glyph, name, count and effect. */
    public static MutableComponent line(Rune rune, int n, Component effect) {
        MutableComponent text = Component.literal(" " + rune.glyph + " ").withColor(rune.color)
                .append(Component.translatable(rune.nameKey()).withColor(rune.color));
        // The count is shown only for two or more of the same rune.
        if (n > 1) text.append(Component.literal(" ×" + n).withColor(rune.color));
        text.append(Component.literal(" : ").withStyle(ChatFormatting.GRAY));
        return text.append(effect.copy().withStyle(ChatFormatting.GRAY));
    }

    /** Appends the rune lines to a tooltip; nothing for an item without runes. */
    public static void describe(ItemStack stack, List<Component> tip) {
        List<Rune> runes = of(stack);
        if (runes.isEmpty()) return;

        tip.add(Component.translatable("tooltip.zalvoro.runes",
                runes.size(), MAX).withStyle(ChatFormatting.AQUA));
        Rune innate = innate(stack);
        if (innate != null)
            tip.add(Component.translatable("tooltip.zalvoro.rune_innate",
                    Component.translatable(innate.nameKey())).withStyle(ChatFormatting.DARK_AQUA));

        float amp = amplifier(stack);
        // Matches onDamageDealt, where the arcane hit needs Ansuz alone and a weapon. An
        // Ansuz-only focus therefore shows the amplify text.
        boolean alone = ansuzAlone(stack) && isWeapon(stack);
        for (Rune r : Rune.values()) {
            int n = count(stack, r);
            // Ansuz's own line is built with amp 1 because it does not amplify itself. The other
            // runes show their amplified values, so the tooltip matches the combat numbers.
            if (n > 0) tip.add(line(r, n, effect(r, n, r == Rune.ANSUZ ? 1f : amp, alone)));
        }

        // Silenced runes are still listed, followed by a warning that they are repelled.
        if (tierMagic(stack))
            tip.add(Component.translatable("tooltip.zalvoro.runes_repelled").withStyle(ChatFormatting.RED));
    }

}
