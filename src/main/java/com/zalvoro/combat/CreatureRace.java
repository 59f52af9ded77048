package com.zalvoro.combat;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.TroopGoblinEntity;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.monster.GoblinEntity;
import com.zalvoro.monster.InsectoidEntity;
import com.zalvoro.monster.OgreEntity;
import com.zalvoro.monster.TalpianEntity;
import com.zalvoro.monster.TrollEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;
import com.zalvoro.tomb.TombGuardian;
import com.zalvoro.tribe.TribeMember;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Classifies any living entity into a {@link Race}:
 *
 * <ul>
 *   <li><b>Players</b> read their chosen {@link Race} (HUMAN if none), or their passive
 *       race while in a doppelganger form.</li>
 *   <li><b>Mod creatures</b> map by their class.</li>
 *   <li><b>Everything else</b> maps by entity type tags; entities that invert heal and harm
 *       count as UNDEAD.</li>
 * </ul>
 */
public final class CreatureRace {
    private CreatureRace() {
    }

    // ---- faction tags (membership comes from datapacks) ----
    public static final TagKey<EntityType<?>> HUMANS = tag("humans");
    public static final TagKey<EntityType<?>> DWARVES = tag("dwarves");
    public static final TagKey<EntityType<?>> ELVES = tag("elves");
    public static final TagKey<EntityType<?>> LIZARDMEN = tag("lizardmen");
    public static final TagKey<EntityType<?>> UNDEAD = tag("undead");
    public static final TagKey<EntityType<?>> VAMPIRES = tag("vampires");
    public static final TagKey<EntityType<?>> DEMONS = tag("demons");
    public static final TagKey<EntityType<?>> SLIMES = tag("slimes");
    public static final TagKey<EntityType<?>> ORCS = tag("orcs");

    private static TagKey<EntityType<?>> tag(String path) {
        // Tags live under the mod namespace at race/<name>, so membership is defined by datapack
        // files.
        return TagKey.create(Registries.ENTITY_TYPE, ZalvoRo.id("race/" + path));
    }

    /**
     * The resolved race of {@code e}, or null if it matches none. Doppelgangers resolve
     * to their passive race, never the form they wear.
     */
    @Nullable
    public static Race of(LivingEntity e) {
        if (e instanceof Player p) {
            PlayerRpgData d = p.getData(ModAttachments.PLAYER_DATA);
            // a transformed player reads as their passive race
            if (d.activeDoppelForm() != null) return d.passiveRace();
            Race r = d.getRace();
            return r == null ? Race.HUMAN : r;   // no race chosen yet reads as human
        }
        if (e instanceof CustomNpcEntity npc) {
            return npc.lineageRace();
        }
        // A guardian with no race falls through to the class and tag checks below.
        if (e instanceof TombGuardian g && g.race() != null) {
            return g.race();
        }
        if (e instanceof TalpianEntity) return Race.TALPIAN;
        if (e instanceof InsectoidEntity) return Race.INSECTOID;
        // Plain and troop goblins share one race.
        if (e instanceof GoblinEntity
                || e instanceof TroopGoblinEntity) return Race.GOBLIN;
        if (e instanceof OgreEntity) return Race.OGRE;
        if (e instanceof TrollEntity) return Race.TROLL;
        if (e instanceof DoppelgangerEntity dop) {
            return dop.passiveRace();
        }
        if (e instanceof TribeMember tm) {
            return tm.tribe().race;   // a tribe member's race is its tribe's
        }

        // Tags are checked in order and the first match wins, so a type in several race tags
        // resolves to the earliest one listed.
        EntityType<?> t = e.getType();
        // vampires before the undead check, so they don't read as plain undead
        if (t.is(VAMPIRES)) return Race.VAMPIRE;
        // Entities whose heal and harm are inverted read as undead even without the tag.
        if (t.is(UNDEAD) || e.isInvertedHealAndHarm()) return Race.UNDEAD;
        if (t.is(DEMONS)) return Race.DEMON;
        if (t.is(ELVES)) return Race.ELF;
        if (t.is(DWARVES)) return Race.DWARF;
        if (t.is(LIZARDMEN)) return Race.LIZARDMAN;
        if (t.is(HUMANS)) return Race.HUMAN;
        if (t.is(SLIMES)) return Race.SLIME;
        if (t.is(ORCS)) return Race.ORC;
        // Null means no race; callers must handle it.
        return null;
    }

}
