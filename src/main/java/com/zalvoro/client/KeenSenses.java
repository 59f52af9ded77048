/*
 * Decides which entities glow for the local player. glows calls radius first, which refreshes the
 * cached reach and the scent flag once per game tick in the static fields, so scent is current
 * before glows reads it.
 */
package com.zalvoro.client;

import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;

/** Which entities glow for the local player through racial and class senses, and within what range. */
public final class KeenSenses {

    private KeenSenses() {
    }

    /**
     * Starting at -1 makes the first call recompute. radius and scent then hold their results
     * until the game time changes.
     */
    private static long checkedAt = -1;
    private static int radius = 0;
    private static boolean scent = false;

    /** The sense's reach, recomputed once per game tick. */
    private static int radius(Minecraft mc) {
        // With no level or player this returns 0 and leaves the cache untouched.
        if (mc.level == null || mc.player == null) {
            return 0;
        }
        long now = mc.level.getGameTime();
        if (now != checkedAt) {
            checkedAt = now;
            RpgClass cls = ClientData.PLAYER.passiveClass();
            Race race = ClientData.PLAYER.passiveRace();
            // A slime takes on the senses of a mimicked simian or ophidian form.
            if (race == Race.SLIME) {
                Race heritage = com.zalvoro.rpg.SlimeForms
                        .form(ClientData.PLAYER.getMimicForm(), mc.level).race();
                if (heritage == Race.SIMIAN || heritage == Race.OPHIDIAN) {
                    race = heritage;
                }
            }
            // Scent is tested on getRace rather than passiveRace, and it ignores the heritage swap
            // above.
            scent = ClientData.PLAYER.getRace() == Race.SLIME
                    && com.zalvoro.rpg.SlimeForms
                            .gifts(ClientData.PLAYER.getMimicForm(), mc.level)
                            .contains(com.zalvoro.rpg.SlimeForms.Gift.SCENT);
            // The branch order sets priority: a MONK gets 24 whatever its race, and COMMANDER is
            // reached only when no listed race matched. A simian commander therefore gets 16.
            if (cls == RpgClass.MONK) {
                radius = 24;
            } else if (race == Race.SIMIAN) {
                radius = 16;
            } else if (race == Race.ARACHNOID) {
                radius = 20;
            } else if (race == Race.OPHIDIAN) {
                int light = mc.level.getMaxLocalRawBrightness(mc.player.blockPosition());
                // A brightness of 7 gives 20 blocks and 8 gives none.
                radius = light <= 7 ? 20 : 0; // only in darkness
            } else if (cls == RpgClass.COMMANDER) {
                Holder<Biome> biome = mc.level.getBiome(mc.player.blockPosition());
                boolean forest = biome.is(BiomeTags.IS_FOREST)
                        || biome.is(BiomeTags.IS_JUNGLE)
                        || biome.is(BiomeTags.IS_TAIGA);
                radius = forest ? 48 : 0; // only in forests
            } else {
                radius = 0;
            }
        }
        return radius;
    }

    /** Whether {@code entity} glows for the local player. */
    public static boolean glows(Entity entity) {
        Minecraft mc = Minecraft.getInstance();
        int r = radius(mc);
        // Riding a fenrir or a slime's scent reveals invisible creatures within 12 blocks.
        if (mc.player != null && entity != mc.player
                && entity.isInvisible() && entity instanceof LivingEntity
                && (com.zalvoro.entity.FenrirTraits.ridesFenrir(mc.player) || scent)
                && entity.distanceToSqr(mc.player) <= 144) {
            return true;
        }
        // The invisibility branch above can still reveal other players, but players and dead
        // entities never glow through the radius path.
        if (!(entity instanceof LivingEntity) || entity instanceof Player
                || !entity.isAlive()) {
            return false;
        }
        // A radius of 0 never glows. Otherwise the reach is squared in double, so 24 becomes 576.
        return r > 0 && com.zalvoro.rpg.Passives.sensed(entity)
                && entity.distanceToSqr(mc.player) <= (double) r * r;
    }

}
