package com.zalvoro.item.gear;

import com.zalvoro.ZalvoRo;
import com.zalvoro.tomb.ActorUniformItem;
import com.zalvoro.tomb.HermesArmorItem;
import com.zalvoro.tomb.ShalltearArmorItem;
import com.zalvoro.tomb.UltimateNecroArmorItem;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Maps mod armor (the plain armor sets and the tomb pieces) to the texture
 * sheets used when a mob wears it: the base skin and an optional glow layer.
 *
 * <p>A null {@code glow} means the look has no glow layer.
 */
public enum MobArmorLook {
    DEATH_KNIGHT("textures/entity/undead/death_knight.png", "textures/entity/undead/death_knight_glow.png"),
    DEATH_WARRIOR("textures/entity/undead/death_warrior.png", "textures/entity/undead/death_warrior_glow.png"),
    GILDED_TROLL("textures/models/armor/mob/gilded_troll.png", null),
    WILD_WARRIOR("textures/models/armor/mob/wild_warrior.png", null),
    ARCHANGEL("textures/entity/archangel_flame.png", "textures/entity/archangel_flame_glow.png"),
    DOOM_LORD("textures/entity/doom_lord.png", "textures/entity/doom_lord_glow.png"),
    OBSERVATION("textures/entity/angel/prince_observation.png", "textures/entity/angel/prince_observation_glow.png"),
    HERMES("textures/entity/great_tomb/reflectance.png", "textures/entity/great_tomb/reflectance_glow.png"),
    ULTIMATE_NECROMANCER("textures/entity/great_tomb/lord.png", "textures/entity/great_tomb/lord_glow.png"),
    ACTOR_UNIFORM("textures/entity/great_tomb/sakaars_actor.png", null),
    SHALLTEAR("textures/entity/great_tomb/saktear.png", "textures/entity/great_tomb/saktear_glow.png"),
    CORPSE_COLLECTOR("textures/models/armor/mob/corpse_bandages.png", null),
    JACK_THE_RIPPER("textures/entity/undead/jack_the_ripper.png", null),
    HANZO("textures/entity/undead/hanzo.png", null);

    public final ResourceLocation texture;
    @Nullable
    public final ResourceLocation glow;

    /**
     * A null glow path stays null so the look has no glow layer; every other path goes through
     * ZalvoRo.id.
     */
    MobArmorLook(String texture, @Nullable String glow) {
        this.texture = ZalvoRo.id(texture);
        this.glow = glow == null ? null : ZalvoRo.id(glow);
    }

    /** Look for a plain armor set; null for sets without one. */
    @Nullable
    public static MobArmorLook of(ArmorSet set) {
        return switch (set) {
            case DEATH_KNIGHT -> DEATH_KNIGHT;
            case DEATH_WARRIOR -> DEATH_WARRIOR;
            case GILDED_TROLL -> GILDED_TROLL;
            case WILD_WARRIOR -> WILD_WARRIOR;
            case ARCHANGEL -> ARCHANGEL;
            case DOOM_LORD -> DOOM_LORD;
            case OBSERVATION -> OBSERVATION;
            // Set and look names differ for the last three sets: CORPSE_BANDAGES gives
            // CORPSE_COLLECTOR, RIPPER_SUIT gives JACK_THE_RIPPER and SHINOBI gives HANZO.
            case CORPSE_BANDAGES -> CORPSE_COLLECTOR;
            case RIPPER_SUIT -> JACK_THE_RIPPER;
            case SHINOBI -> HANZO;
            // every other set has no mob look
            default -> null;
        };
    }

    @Nullable
    public static MobArmorLook of(Item item) {
        // Any RpgArmorItem is settled by its set alone, so a set without a look returns null here
        // and never reaches the tomb checks below.
        if (item instanceof RpgArmorItem armor) return of(armor.getSet());
        // the tomb sets carry their own classes instead of going through RpgArmorItem
        if (item instanceof HermesArmorItem) return HERMES;
        if (item instanceof UltimateNecroArmorItem) return ULTIMATE_NECROMANCER;
        if (item instanceof ActorUniformItem) return ACTOR_UNIFORM;
        if (item instanceof ShalltearArmorItem) return SHALLTEAR;
        // Any other item gets null. A null item also ends here, since instanceof is false for
        // null.
        return null;
    }
}
