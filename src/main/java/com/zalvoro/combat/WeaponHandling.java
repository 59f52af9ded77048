package com.zalvoro.combat;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.ArtifactItem;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.RipperGlovesItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.GearEvents;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.ClassTraits;
import com.zalvoro.rpg.Passives;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RaceTraits;
import com.zalvoro.rpg.RpgClass;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Weapon handling by class, race and armor:
 *
 * <ul><li>Dual-wielding with a heavy weapon costs anyone but a Warrior 35% damage (halved by the
 *     Gauntlets of Endurance); a Warrior instead loses 10% movement and 15% attack speed.</li>
 * <li>An off-hand melee weapon adds a share of its own damage to each main-hand hit.</li>
 * <li>An Assassin with a very light blade or the Ripper claws out swings faster and hits harder.</li>
 * <li>Four-armed races swing two-handed weapons faster.</li>
 * <li>Each Faceless Plate piece adds damage; the full set swings heavy weapons faster.</li></ul>
 */
public final class WeaponHandling {

    /** Share of the off-hand weapon's damage added to a dual-wielded hit. */
    public static final float OFFHAND_SHARE = 0.40f;

    /** -35% damage for a non-Warrior dual-wielding with a heavy weapon. */
    public static final float HEAVY_DUAL_PENALTY = 0.35f;

    /** -10% movement for a Warrior dual-wielding with a heavy weapon. */
    public static final double BERSERKER_SPEED = -0.10;
    /** -15% attack speed for a Warrior dual-wielding with a heavy weapon. */
    public static final double BERSERKER_ATTACK_SPEED = -0.15;
    /** +25% attack speed for an Assassin with a very light blade or claws out. */
    public static final double ASSASSIN_ATTACK_SPEED = 0.25;
    /**
     * Damage multiplier for an Assassin with a very light blade or the claws out, applied after
     * every other handling adjustment; 1.20 turns a 10-point hit into 12.
     */
    public static final float ASSASSIN_DAMAGE = 1.20f;
    /** +damage per Faceless Plate piece worn. */
    public static final float FACELESS_PER_PIECE = 0.06f;
    /** +20% attack speed with a heavy weapon while wearing the full Faceless Plate set. */
    public static final double FACELESS_HEAVY_SPEED = 0.20;
    /** +attack speed for a four-armed race on a two-handed weapon. */
    public static final double ELYTRIAN_TWO_HANDED_SPEED = 0.20;

    private WeaponHandling() {}

    private static final ResourceLocation DUAL_HEAVY_SPEED = ZalvoRo.id("handling.dual_heavy_speed");
    private static final ResourceLocation DUAL_HEAVY_ATTACK = ZalvoRo.id("handling.dual_heavy_attack");
    private static final ResourceLocation LIGHT_BLADE_ATTACK = ZalvoRo.id("handling.light_blade_attack");
    private static final ResourceLocation ELYTRIAN_TWO_HANDED = ZalvoRo.id("handling.elytrian_two_handed");
    private static final ResourceLocation FACELESS_HEAVY = ZalvoRo.id("handling.faceless_heavy");

    /** Whether the off-hand weapon adds its own strike to a dual-wielded hit. */
    static boolean offhandStrikes(Player p) {
        // Better Combat swings the off hand itself.
        if (GearEvents.betterCombat()) return false;
        // Twin Blades already use both hands.
        if (p.getMainHandItem().getItem() instanceof RpgWeaponItem w
                && w.getDef().traits().contains(WeaponDef.Trait.TWIN_BLADES)) return false;
        // A Colossus weapon in the off hand adds no strike of its own, even when both hands hold
        // melee weapons.
        if (p.getOffhandItem().getItem() instanceof RpgWeaponItem o
                && o.getDef().traits().contains(WeaponDef.Trait.COLOSSUS)) return false;
        return true;
    }

    public static boolean isHeavy(ItemStack stack) {
        if (stack.getItem() instanceof MaceItem) return true;
        if (stack.getItem() instanceof RpgWeaponItem w) {
            return switch (w.getDef().style()) {
                case CLAYMORE, HAMMER, MACE, DOUBLE_AXE, HALBERD, SCYTHE -> true;
                default -> false;
            };
        }
        // Other items are judged by their registry name.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Name-based fallback for weapons outside the mod's own weapon defs; any registry path
        // containing one of these words counts as heavy.
        return id.contains("greatsword") || id.contains("claymore") || id.contains("hammer")
                || id.contains("double_axe") || id.contains("halberd") || id.contains("maul");
    }

    public static boolean isTwoHanded(ItemStack stack) {
        if (stack.getItem() instanceof RpgWeaponItem w) return w.getDef().twoHanded();
        // A weapon outside the mod's defs counts as two-handed exactly when it counts as heavy.
        return isHeavy(stack); // modded: a two-handed look is a two-handed hold
    }

    public static boolean isVeryLight(ItemStack stack) {
        if (stack.getItem() instanceof RpgWeaponItem w && w.getDef().style() == WeaponDef.Style.DAGGER) return true;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Daggers are light; everything else leans on the style-keyword scan (including modded).
        return ClassTraits.isMeleeWeapon(stack)
                && (id.contains("dagger") || id.contains("knife") || id.contains("stiletto")
                || id.contains("kunai") || id.contains("dirk"));
    }

    public static boolean dualWielding(Player p) {
        ItemStack main = p.getMainHandItem();
        ItemStack off = p.getOffhandItem();
        // The main-hand weapon has no level check here, only the off-hand one.
        return ClassTraits.isMeleeWeapon(main) && ClassTraits.isMeleeWeapon(off)
                && ItemLevels.meetsRequirement(p, off); // the off-hand weapon must meet its level requirement
    }

    public static boolean dualHeavy(Player p) {
        return dualWielding(p) && (isHeavy(p.getMainHandItem()) || isHeavy(p.getOffhandItem()));
    }

    /** Flat attack damage the stack grants in the main hand, on top of a base of 1. */
    static float weaponDamage(ItemStack stack) {
        // A one-element array lets the lambda add to the total; the base of 1 matches the player's
        // default attack damage.
        float[] dmg = {1};
        stack.forEachModifier(EquipmentSlot.MAINHAND, (attr, mod) -> {
            // Only flat ADD_VALUE attack-damage modifiers count; percentage modifiers on the stack
            // are ignored.
            if (attr.equals(Attributes.ATTACK_DAMAGE)
                    && mod.operation() == AttributeModifier.Operation.ADD_VALUE) {
                dmg[0] += (float) mod.amount();
            }
        });
        return dmg[0];
    }

    @SubscribeEvent
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer p)) return;
        // Only direct melee attacks count: projectiles, thrown items and other damage types owned
        // by the player are left alone.
        if (event.getSource().getDirectEntity() != p || !event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        // Hits landed while a spell school is being cast are left alone.
        if (SpellHelper.castingSchool() != null) return;
        RpgClass cls = Passives.cls(p);
        float amount = event.getAmount();
        // Faceless plate makes the wearer's hits heavier, piece by piece.
        int faceless = RpgArmorItem.countPieces(p, ArmorSet.FACELESS_PLATE);
        // Each piece adds 6%: two pieces give 1.12 times, a full four-piece set 1.24 times.
        if (faceless > 0) amount *= (1f + FACELESS_PER_PIECE * faceless);
        // Dual heavy weapons cost damage for anyone but a Warrior; the Gauntlets of Endurance halve the penalty.
        if (dualWielding(p)) {
            if (dualHeavy(p) && cls != RpgClass.WARRIOR) {
                // With the Gauntlets of Endurance the 35% cut becomes 17.5%, so a 10-point hit
                // drops to 8.25 instead of 6.5.
                amount *= 1f - HEAVY_DUAL_PENALTY * (ArtifactItem.wearing(p,
                        ArtifactItem.Kind.GAUNTLETS_OF_ENDURANCE) ? 0.5f : 1f);
            }
            // A real off-hand weapon adds a share of its damage, scaled by how charged the swing was.
            if (offhandStrikes(p)) {
                double base = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
                // Charge is the event's incoming damage over the full attack-damage attribute,
                // clamped to 0..1.5, so a half-charged swing gives half the off-hand share.
                // Example: 5 of 10 base gives 0.5; an 8-damage off-hand blade then adds 8 * 0.40 *
                // 0.5 = 1.6. A base of zero or less falls back to full charge rather than dividing
                // by it.
                float charge = base > 0 ? (float) Math.max(0, Math.min(1.5, event.getAmount() / base)) : 1f;
                amount += weaponDamage(p.getOffhandItem()) * OFFHAND_SHARE * charge;
                // The off hand's swing animation plays on every other hit.
                boolean left = p.getPersistentData().getBoolean("ogr_offhand_swing");
                p.getPersistentData().putBoolean("ogr_offhand_swing", !left);
                if (left) {
                    p.swing(InteractionHand.OFF_HAND, true);
                }
            }
        }
        // Multipliers stack on whatever the earlier steps produced: four Faceless pieces (1.24), a
        // dual-heavy penalty (0.65) and this 1.20 give roughly 0.97 of the raw hit, plus the
        // off-hand share added in between.
        if (cls == RpgClass.ASSASSIN &&
                assassinBlade(p)) amount *= ASSASSIN_DAMAGE;
        // The event is written only when some step changed the amount, so hits outside every rule
        // pass through untouched.
        if (amount != event.getAmount()) event.setAmount(amount);
    }

    /**
     * Holds the same key that onHit writes by literal; both must stay equal.
     */
    private static final String SWING = "ogr_offhand_swing";

    /** The Assassin's favoured blade: a very light weapon, or the Ripper gloves' claws out. */
    private static boolean assassinBlade(Player p) {
        return isVeryLight(p.getMainHandItem())
                || RipperGlovesItem.clawsOut(p);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs every fifth tick, so modifier changes after an item swap take effect up to four
        // ticks later.
        if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % 5 != 0) return;
        RpgClass cls = Passives.cls(p);
        boolean heavy = cls == RpgClass.WARRIOR && dualHeavy(p);
        boolean light = cls == RpgClass.ASSASSIN && assassinBlade(p);
        ItemStack main = p.getMainHandItem();
        boolean insectoid = p.getData(ModAttachments.PLAYER_DATA).passiveRace() == Race.INSECTOID;
        // A four-armed insectoid also gets the bonus on heavy weapons that are not flagged
        // two-handed; every other four-armed race needs a two-handed weapon, and the held weapon
        // must meet its level requirement.
        boolean fourArms = RaceTraits.fourArms(p)
                && (isTwoHanded(main) || (insectoid && isHeavy(main)))
                && ItemLevels.meetsRequirement(p, main);
        set(p, Attributes.MOVEMENT_SPEED, DUAL_HEAVY_SPEED, heavy ? BERSERKER_SPEED : 0);
        set(p, Attributes.ATTACK_SPEED, DUAL_HEAVY_ATTACK, heavy ? BERSERKER_ATTACK_SPEED : 0);
        set(p, Attributes.ATTACK_SPEED, LIGHT_BLADE_ATTACK, light ? ASSASSIN_ATTACK_SPEED : 0);
        // Four-armed races swing two-handed weapons faster.
        set(p, Attributes.ATTACK_SPEED, ELYTRIAN_TWO_HANDED, fourArms ? ELYTRIAN_TWO_HANDED_SPEED : 0);
        // The full Faceless set bonus needs a heavy main-hand weapon whose level requirement is
        // met.
        boolean faceless = RpgArmorItem.fullSet(p)
                == ArmorSet.FACELESS_PLATE
                && isHeavy(main) && ItemLevels.meetsRequirement(p, main);
        set(p, Attributes.ATTACK_SPEED, FACELESS_HEAVY, faceless ? FACELESS_HEAVY_SPEED : 0);
    }

    /** Upsert that skips the attribute update when the modifier already has this amount. */
    private static void set(Player p, Holder<Attribute> attr,
                            ResourceLocation id, double amount) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        AttributeModifier cur = inst.getModifier(id);
        // A zero amount means "no modifier": it is removed if present and never added.
        if (amount == 0) {
            if (cur != null) inst.removeModifier(id);
            return;
        }
        // The exact double comparison works because amounts only come from the fixed constants
        // above.
        if (cur != null && cur.amount() == amount) return;
        // ADD_MULTIPLIED_TOTAL scales the final value, so a 0.25 bonus on an attack speed of 1.6
        // yields 2.0. Transient modifiers are not saved, and the tick handler rebuilds them.
        inst.addOrUpdateTransientModifier(new AttributeModifier(
                id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }
}
