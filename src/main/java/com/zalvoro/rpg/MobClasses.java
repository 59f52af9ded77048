package com.zalvoro.rpg;

import com.zalvoro.combat.CreatureRace;
import com.zalvoro.compat.VillageCompat;
import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.Noncombatant;
import com.zalvoro.entity.RacialMinionEntity;
import com.zalvoro.entity.TroopGoblinEntity;
import com.zalvoro.human.HumanCommonerEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.tomb.TombGuardian;
import com.zalvoro.tribe.TribeMember;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.neoforged.neoforge.common.ItemAbilities;

/**
 * The one place that answers &ldquo;what class does this mob play?&rdquo;
 *
 * <p>Four rungs, strongest first:
 * <ol>
 *   <li><b>Exact role</b> &mdash; the handful of mobs that carry their own class ({@link TombGuardian},
 *     {@link ClassedMob}, {@link CustomNpcEntity}, compat guards).</li>
 *   <li><b>Creature class</b> &mdash; {@link ClassFighters}, the curated roster.</li>
 *   <li><b>Caster roles</b> &mdash; faction mobs whose role names a class.</li>
 *   <li><b>Gear fallback</b> &mdash; everything else that fights, read off the weapon it holds.</li>
 * </ol>
 * Players and non-fighters &mdash; animals, villagers, traders, noncombatants, the caster-statted, the
 * unarmed &mdash; are {@code null}.
 */
public final class MobClasses {

    private MobClasses() {}

    /** The class this mob plays, taken from the mob alone. */
    @Nullable
    public static RpgClass of(LivingEntity e) {
        // Players are never classed here, even if they would match a rung below.
        if (e instanceof Player) return null;
        // Exact roles come first, so a mob with its own class is never reclassed by the roster, a
        // role or its gear.
        if (e instanceof TombGuardian g) {
            return g.rpgClass();
        }
        if (e instanceof ClassedMob m) {
            return m.rpgClass();
        }
        if (e instanceof CustomNpcEntity npc) {
            return npc.getRpgClass();
        }
        // A compat guard takes its class from the compat layer before the roster is consulted.
        if (VillageCompat.isGvGuard(e)) {
            return VillageCompat.gvGuardClass(e);
        }
        // A roster entry outranks any faction role or held weapon.
        RpgClass drawn = ClassFighters.of(e);
        if (drawn != null) {
            return drawn;
        }
        // A role that names no class returns null and falls through to the gear fallback.
        RpgClass role = casterRole(e);
        if (role != null) {
            return role;
        }

        // Only mobs that pass the fighter gate are classed by gear; every other mob gets null.
        return e instanceof Mob mob && fighter(mob) ? byGear(mob) : null;
    }

    /** The class named by a faction mob's role, or {@code null} if its role names none. */
    @Nullable
    private static RpgClass casterRole(LivingEntity e) {
        // Roles not listed in a switch fall through as null so the gear fallback can decide.
        if (e instanceof HumanGuardEntity g) {
            return switch (g.getRole()) {
                case PRIEST -> RpgClass.PRIEST;
                case MAGE -> RpgClass.MAGE;
                default -> null;
            };
        }
        if (e instanceof ElfEntity elf) {
            return switch (elf.getRole()) {
                case MAGE -> RpgClass.MAGE;
                // A druid plays as a priest here, as in the tribe and vampire mappings below.
                case DRUID -> RpgClass.PRIEST;
                default -> null;
            };
        }
        if (e instanceof DwarfEntity d) {
            return switch (d.getRole()) {
                case PRIEST -> RpgClass.PRIEST;
                case MAGE -> RpgClass.MAGE;
                default -> null;
            };
        }
        // Only the shaman role names a class; other lizardman roles fall through to gear.
        if (e instanceof LizardmanEntity l && l.getRole() == LizardmanEntity.Role.SHAMAN) {
            return RpgClass.PRIEST;
        }
        // A lycanthrope warrior is classed here, ahead of gear, so a bow in hand still leaves it a
        // warrior.
        if (e instanceof LycanthropeEntity ly) {
            return switch (ly.getRole()) {
                case SHAMAN -> RpgClass.PRIEST;
                case WARRIOR -> RpgClass.WARRIOR;
                default -> null;
            };
        }
        if (e instanceof TroopGoblinEntity t) {
            return switch (t.getRole()) {
                case MAGE -> RpgClass.MAGE;
                case CLERIC -> RpgClass.PRIEST;
                default -> null;
            };
        }
        if (e instanceof TribeMember tm) {
            return switch (tm.look()) {
                case DRUID -> RpgClass.PRIEST;
                case MAGE -> RpgClass.MAGE;
                default -> null;
            };
        }
        // Only minor vampires are classed by vampire class; other minion kinds fall through.
        if (e instanceof RacialMinionEntity r && r.kind() == RacialMinionEntity.Kind.MINOR_VAMPIRE) {
            // This switch has no default, so every vampire class must map to a class.
            return switch (r.vampireClass()) {
                case SORCERER -> RpgClass.MAGE;
                case DRUID -> RpgClass.PRIEST;
                case ASSASSIN -> RpgClass.ASSASSIN;
            };
        }

        return null;
    }

    /**
     * Is this mob a <em>fighter at all</em> &mdash; the outer gate before the gear fallback.
     */
    private static boolean fighter(Mob m) {
        // Order matters: the non-fighter exclusions run before the creature-race check, so a
        // hostile animal still reads as a non-fighter.
        if (m instanceof Animal) return false;
        if (m instanceof AbstractVillager) return false;
        // Traders and commoners never fight.
        if (m instanceof MerchantEntity || m instanceof HumanCommonerEntity) return false;
        // Only mobs that report themselves noncombatant are excluded; the interface alone is not
        // enough.
        if (m instanceof Noncombatant n && n.noncombatant()) return false;
        // Other tribe looks go on to the caster and gear checks.
        if (m instanceof TribeMember tm && tm.look() == TribeMember.Look.TRADER) return false;
        // Casters are not classed by their gear
        if (MobStats.caster(m)) return false;
        // A hostile creature with a creature race fights even with empty hands.
        if (CreatureRace.of(m) != null && m instanceof Enemy)
            return true;

        // With no race exemption, a mob fights only if either hand holds something.
        return !m.getMainHandItem().isEmpty() || !m.getOffhandItem().isEmpty();
    }

    /** No named class, but it fights: class it by what it holds. */
    public static RpgClass byGear(LivingEntity e) {
        // Works on any living entity, so it can be called without the fighter gate; empty hands
        // give WARRIOR.
        ItemStack main = e.getMainHandItem();
        ItemStack off = e.getOffhandItem();
        // A ranged weapon in either hand wins over a shield, so bow plus shield is RANGER.
        if (main.getItem() instanceof ProjectileWeaponItem
                || off.getItem() instanceof ProjectileWeaponItem)
            return RpgClass.RANGER;
        if (shield(main) || shield(off)) return RpgClass.KNIGHT;
        return RpgClass.WARRIOR;
    }

    /** A shield item, or anything that can shield-block. */
    private static boolean shield(ItemStack s) {
        // The ability check also catches modded items that can block without being a ShieldItem.
        return !s.isEmpty() && (s.getItem() instanceof ShieldItem
                || s.canPerformAction(ItemAbilities.SHIELD_BLOCK));
    }
}
