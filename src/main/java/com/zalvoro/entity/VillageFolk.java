package com.zalvoro.entity;

import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.human.FactionMember;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.monster.BruteKin;
import com.zalvoro.tribe.TribeMember;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Decides whether two entities count as kin: members of the same folk or allied faction. Raiders are never kin. */
public final class VillageFolk {

    /**
     * Static helpers only; never instantiated.
     */
    private VillageFolk() {}

    private static boolean raider(Entity e) {
        // Raiders are marked by this entity tag, and the tag excludes them from all kinship.
        return e.getTags().contains("zalvoro_raider");
    }

    /** True when the two belong to the same folk and are not at declared war; a council bond outranks hostility. */
    public static boolean kin(@Nullable Entity a, @Nullable Entity b) {
        // Null, self and raiders are never kin, so an entity is not its own kin.
        if (a == null || b == null || a == b || raider(a) || raider(b)) return false;
        // A council bond overrides declared hostility; otherwise hostile factions are never kin
        if (FactionMember.council(a, b)) return true;
        if (FactionMember.hostile(a, b)) return false;
        if (ElfEntity.isElfFolk(a) && ElfEntity.isElfFolk(b)) return true;
        if (DwarfEntity.isHoldFolk(a) && DwarfEntity.isHoldFolk(b)) return true;
        if (LycanthropeEntity.isLycanFolk(a) && LycanthropeEntity.isLycanFolk(b)) return true;
        if (LizardmanEntity.isLizardFaction(a) && LizardmanEntity.isLizardFaction(b)) return true;
        if (TribeMember.kin(a, b)) return true;
        if (BruteKin.kin(a, b)) return true;
        // Checked last, so every other folk relation and the hostility check apply before plain
        // village membership.
        return HumanGuardEntity.isVillageFolk(a) && HumanGuardEntity.isVillageFolk(b);
    }
}
