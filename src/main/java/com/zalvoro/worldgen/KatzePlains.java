package com.zalvoro.worldgen;

import com.mojang.datafixers.util.Pair;
import com.zalvoro.ZalvoRo;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import terrablender.api.ParameterUtils;
import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;
import terrablender.api.VanillaParameterOverlayBuilder;

/**
 * The Katze Plains: a misty, undead-haunted lowland added to the overworld through TerraBlender,
 * in a cool-to-temperate, eroded inland niche. Its mist keeps the undead in the dark
 * ({@link UndeadNights}); entering it is announced.
 */
public final class KatzePlains {
    private KatzePlains() {}

    /**
     * Key of the biome this region places and that at() tests against.
     */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME, ZalvoRo.id("katze_plains"));

    /** Weight of the TerraBlender region that carries the plains. */
    private static final int WEIGHT = 2;

    /** Adds the region carrying the plains; run once, on the main thread, in common setup. */
    public static void register() {
        Regions.register(new KatzeRegion());
    }

    /**
     * Whether the column at (x, z) carries a biome {@code valid} accepts, sampled one block under
     * sea level: the plains are lowland, so their column test is taken at the ground they span.
     */
    public static boolean column(BiomeSource source, Climate.Sampler sampler, int seaLevel, int x, int z,
                                 Predicate<Holder<Biome>> valid) {
        // QuartPos.fromBlock divides by 4, the grid noise biomes use. With x = 10 and sea level
        // 63, this samples quart x 2 at quart y 15 (block 62).
        return valid.test(source.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(seaLevel - 1),
                QuartPos.fromBlock(z), sampler));
    }

    /** Whether the block stands in the plains. */
    static boolean at(LevelReader level, BlockPos pos) {
        // Checks the biome at this exact block, so the edge of the plains follows the biome grid.
        return level.getBiome(pos).is(BIOME);
    }

    /** Players last seen in the plains, so entering is announced once. */
    private static final Set<UUID> INSIDE = ConcurrentHashMap.newKeySet();

    /** Entering the plains is announced on the action bar; checked twice a second. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client copies are skipped. tickCount % 10 runs the check every 10 ticks, twice a second
        // at 20 ticks a second.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 10 != 0) return;
        if (at(player.level(), player.blockPosition())) {
            // add is true only for a newly added UUID, so the message comes once per entry.
            // Leaving clears it, so the next entry is announced again.
            if (INSIDE.add(player.getUUID())) {
                // true sends the message to the action bar rather than chat.
                player.displayClientMessage(Component.translatable("message.zalvoro.katze_plains.enter")
                        .withStyle(ChatFormatting.GRAY), true);
            }
        } else {
            INSIDE.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out clears the entry, so logging back in inside the plains is announced again.
        INSIDE.remove(event.getEntity().getUUID());
    }

    /** The overworld region: vanilla biomes everywhere, Katze in its climate niche. */
    private static final class KatzeRegion extends Region {
        KatzeRegion() {
            // Weight 2 is relative to the other overworld regions.
            super(ZalvoRo.id("katze"), RegionType.OVERWORLD, WEIGHT);
        }

        @Override
        public void addBiomes(Registry<Biome> registry, Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) {
            VanillaParameterOverlayBuilder builder = new VanillaParameterOverlayBuilder();
            Climate.Parameter temperature = ParameterUtils.Temperature.span(
                    ParameterUtils.Temperature.COOL, ParameterUtils.Temperature.NEUTRAL);
            Climate.Parameter humidity = ParameterUtils.Humidity.span(
                    ParameterUtils.Humidity.DRY, ParameterUtils.Humidity.WET);
            Climate.Parameter continentalness = ParameterUtils.Continentalness.span(
                    ParameterUtils.Continentalness.NEAR_INLAND, ParameterUtils.Continentalness.FAR_INLAND);
            Climate.Parameter erosion = ParameterUtils.Erosion.span(
                    ParameterUtils.Erosion.EROSION_3, ParameterUtils.Erosion.EROSION_6);
            // The plains appear only in these four weirdness slices within the niche.
            ParameterUtils.Weirdness[] slices = {
                    ParameterUtils.Weirdness.LOW_SLICE_VARIANT_ASCENDING,
                    ParameterUtils.Weirdness.MID_SLICE_NORMAL_ASCENDING,
                    ParameterUtils.Weirdness.MID_SLICE_VARIANT_ASCENDING,
                    ParameterUtils.Weirdness.MID_SLICE_VARIANT_DESCENDING};
            // Surface (depth 0) and floor (depth 1), as vanilla's surface biomes take both.
            Climate.Parameter[] depths = {Climate.Parameter.point(0.0F), Climate.Parameter.point(1.0F)};
            // 4 slices × 2 depths = 8 parameter points, all mapped to the plains.
            for (ParameterUtils.Weirdness w : slices) {
                for (Climate.Parameter depth : depths) {
                    // The final 0 is the point's offset, so the plains get no handicap against
                    // other points.
                    builder.add(Climate.parameters(temperature, humidity, continentalness, erosion, depth,
                            w.parameter(), 0.0F), BIOME);
                }
            }
            // The overlay builder fills every point not claimed above with the vanilla biome.
            builder.build().forEach(mapper);
        }
    }
}
