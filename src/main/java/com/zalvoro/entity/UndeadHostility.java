package com.zalvoro.entity;

import com.zalvoro.rpg.UndeadNeutrality;
import com.zalvoro.tomb.PleiadeEntity;

import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;

/** Shared rules for whom undead turn on: truces, spared creatures and the prey check. */
public final class UndeadHostility {

    private UndeadHostility() {}

    /** Players count as undead by their dark race, mobs by the undead tag. */
    public static boolean isUndead(LivingEntity e) {
        return e instanceof Player p ? UndeadNeutrality.isDarkRace(p) : e.getType().is(EntityTypeTags.UNDEAD);
    }

    /** Animals, water animals and ambient creatures. */
    public static boolean isAnimal(LivingEntity e) {
        return e instanceof Animal || e instanceof WaterAnimal || e instanceof AmbientCreature;
    }

    /** Never hunted: animals, creepers, spiders and imps. */
    public static boolean spared(LivingEntity e) {
        return isAnimal(e) || e instanceof Creeper || e instanceof Spider || isImp(e);
    }

    public static boolean isImp(LivingEntity e) {
        return e instanceof RacialMinionEntity r && r.kind() == RacialMinionEntity.Kind.IMP;
    }

    /** A non-player undead that is neither controlled nor summoned. */
    public static boolean wildUndead(LivingEntity e) {
        // Counts as wild only when it is not a player, has no controller and has no class-summon
        // owner; an owned undead is excluded from truces.
        return !(e instanceof Player) && isUndead(e) && AllyUtil.controllerId(e) == null && ClassSummons.ownerOf(e) == null;
    }

    /** Pleiade sides and unowned doom lords keep a truce with wild undead. */
    public static boolean truce(LivingEntity a, LivingEntity b) {
        // Symmetric in its arguments, so it does not matter which side is passed first.
        if ((PleiadeEntity.side(a) && wildUndead(b)) || (wildUndead(a) && PleiadeEntity.side(b))) return true;
        return (wildDoomLord(a) && wildUndead(b)) || (wildUndead(a) && wildDoomLord(b));
    }

    /** A doom lord without an owner. */
    private static boolean wildDoomLord(LivingEntity e) {
        return e instanceof DoomLordEntity d && d.getOwnerUUID() == null;
    }

    /** Whether {@code self} may hunt {@code e}, with truces, spared creatures, undead neutrality and allies applied. */
    public static boolean isPrey(Mob self, LivingEntity e) {
        if (e == self || !e.isAlive() || e instanceof ArmorStand) return false; // armor stands are scenery
        if (truce(self, e)) return false;
        if (e instanceof Player p) {
            // A player is prey unless in creative or spectator mode, or spared by undead while
            // self is a neutral undead that this player has not provoked, or an ally.
            return !p.isCreative() && !p.isSpectator() && !(UndeadNeutrality.sparedByUndead(p)
                    && UndeadNeutrality.isNeutralUndead(self) && !UndeadNeutrality.provoked(self, p))
                    && !AllyUtil.isAlly(self, e);
        }
        // Non-player undead and spared creatures are never prey; allies are excluded last.
        return !(e.getType().is(EntityTypeTags.UNDEAD) || spared(e)) && !AllyUtil.isAlly(self, e);
    }
}
