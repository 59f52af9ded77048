package com.zalvoro.rpg;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.tomb.SaktearEntity;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Valkyrie class mechanics. Weapon branches: lance (spears/halberds), sword,
 * axe (axes/hammers/maces), scythe.
 *
 * The Greater Valkyries ({@link RpgClass#greaterValkyrie()}) are bound to one branch:
 *  - right-branch damage rises above base, wrong-branch falls below it
 *    (see {@link #BRANCH_DAMAGE} / {@link #OFF_BRANCH_DAMAGE});
 *  - with a weapon of their branch in hand they gain +15% attack speed.
 */
public final class ValkyrieTraits {

    private ValkyrieTraits() {}

    /** Damage multiplier when the weapon matches the valkyrie's branch. */
    public static final float BRANCH_DAMAGE = 1.35f;
    /** Damage multiplier when the weapon does NOT match — below base. */
    public static final float OFF_BRANCH_DAMAGE = 0.85f;
    /** Flat bonus for the Lesser Valkyrie in any melee weapon. */
    public static final float ALMIGHTY_DAMAGE = 1.10f;
    /** Added to attack speed (multiplied on total) in the matching hand. */
    public static final double BRANCH_ATTACK_SPEED = 0.15;

    private static final ResourceLocation HANDLING =
            ZalvoRo.id("valkyrie_handling");

    /** The four weapon branches. */
    public enum Branch {
        LANCE, SWORD, AXE, SCYTHE;

        /**
         * Lower-cased with the root locale so the id, and the translation keys built from it,
         * never change with the system locale; LANCE gives "lance".
         */
        public final String id = name().toLowerCase(Locale.ROOT);

        public Component displayName() {
            return Component.translatable("valkyrie_branch.zalvoro." + id);
        }

        public Component description() {
            return Component.translatable("valkyrie_branch.zalvoro." + id + ".desc");
        }

        /**
         * Any unknown or null id falls back to LANCE, so stored data with a stale or missing
         * branch still yields a usable branch.
         */
        public static Branch byId(@Nullable String id) {
            for (Branch branch : values()) {
                if (branch.id.equals(id)) return branch;
            }
            return LANCE;
        }
    }

    /**
     * The branch a Greater Valkyrie is fighting in — the chosen branch for a
     * player, the wielded weapon for a mob — or {@code null} when not a
     * Greater Valkyrie.
     */
    @Nullable
    public static Branch branchOf(LivingEntity entity) {
        RpgClass rpgClass = classOf(entity);
        if (rpgClass == null || !rpgClass.greaterValkyrie()) return null;
        if (entity instanceof Player player) {
            return player.getData(ModAttachments.PLAYER_DATA).getValkyrieBranch();
        }
        // Sakteari always fight as lancers
        if (entity instanceof SaktearEntity) return Branch.LANCE;
        // A mob's branch follows whatever it wields, so disarming or rearming a mob moves it on or
        // off its branch.
        Branch held = weaponBranch(entity.getMainHandItem());
        return held != null ? held : Branch.LANCE;    // unarmed mob → lance
    }

    /** The weapon's branch, or {@code null} for one that belongs to no branch. */
    @Nullable
    public static Branch weaponBranch(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof RpgWeaponItem rpg) {
            // The switch has no default, so a new weapon style must be added here before this
            // compiles; STAFF belongs to no branch.
            return switch (rpg.getDef().style()) {
                case SPEAR, HALBERD                            -> Branch.LANCE;
                case SWORD, CUTLASS, CLAYMORE, KATANA, DAGGER  -> Branch.SWORD;
                case HAMMER, MACE, DOUBLE_AXE, WAR_MACE        -> Branch.AXE;
                case SCYTHE                                    -> Branch.SCYTHE;
                case STAFF                                     -> null;
            };
        }
        // Vanilla weapons are checked only after mod weapons, so a mod weapon extending a vanilla
        // class is still sorted by its style.
        if (item instanceof TridentItem)  return Branch.LANCE;
        if (item instanceof SwordItem)    return Branch.SWORD;
        if (item instanceof AxeItem || item instanceof MaceItem) return Branch.AXE;
        return null;
    }

    /** Damage multiplier for a melee swing — 1.0 for anyone not fighting as a Valkyrie. */
    public static float damageFactor(LivingEntity attacker) {
        RpgClass rpgClass = classOf(attacker);
        ItemStack weapon = attacker.getMainHandItem();
        // Non-melee weapons, including bows and empty hands, always give the neutral 1.0.
        if (rpgClass == null || !rpgClass.valkyrie() || !ClassTraits.isMeleeWeapon(weapon))
            return 1.0f;
        // The Lesser Valkyrie gets the flat bonus with any melee weapon
        if (rpgClass == RpgClass.LESSER_VALKYRIE) return ALMIGHTY_DAMAGE;
        // A weapon of no branch never equals a non-null branch and so counts as off-branch: a
        // greater valkyrie with a staff deals 0.85 times base.
        Branch branch = weaponBranch(weapon);
        // Example: a 10-damage swing becomes 13.5 on-branch and 8.5 off-branch.
        return branch == branchOf(attacker) ? BRANCH_DAMAGE : OFF_BRANCH_DAMAGE;
    }

    @Nullable
    private static RpgClass classOf(LivingEntity entity) {
        return entity instanceof Player player
                ? player.getData(ModAttachments.PLAYER_DATA).passiveClass()
                : MobClasses.of(entity);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        // Only direct hits count: the attacker must be the direct entity, so arrows and other
        // projectiles it owns stay unscaled.
        if (!(source.getEntity() instanceof LivingEntity attacker)
                || source.getDirectEntity() != attacker) return;
        float factor = damageFactor(attacker);
        // Leaving a factor of 1.0 alone avoids touching the amount for everyone who is no
        // valkyrie.
        if (factor != 1.0f) event.setAmount(event.getAmount() * factor);
    }

    /** Keeps the +15% in step with the wielded weapon, without reapplying every tick. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Checked on the server every 10 ticks, so a weapon swap takes up to half a second to gain
        // or lose the bonus.
        if (player.level().isClientSide || player.tickCount % 10 != 0) return;
        AttributeInstance speed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speed == null) return;
        Branch branch = branchOf(player);
        boolean wants = branch != null && weaponBranch(player.getMainHandItem()) == branch;
        boolean has = speed.hasModifier(HANDLING);
        // The modifier is keyed by HANDLING and only added when absent, so it never stacks.
        if (wants && !has) {
            // ADD_MULTIPLIED_TOTAL scales the final value: attack speed 1.6 becomes 1.6 × 1.15 =
            // 1.84.
            speed.addTransientModifier(new AttributeModifier(HANDLING, BRANCH_ATTACK_SPEED,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else if (!wants && has) {
            speed.removeModifier(HANDLING);
        }
    }
}
