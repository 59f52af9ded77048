// Stand-in for Minecraft's Structure (the host can't be had here): finds a generation point and builds the pieces.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Finds a start point, keeps it only if the noise biome there passes the context's biome test, and
 * builds its pieces into a start; unlike the game, whose settings also carry spawn overrides, step
 * and terrain adaptation, the settings here hold only a biome set, which may be null.
 */
public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return RecordCodecBuilder.mapCodec(i -> i.group(settingsCodec(i)).apply(i, factory));
    }

    // The "biomes" field names a biome tag ("#ns:path") or one biome; without it any biome is valid.
    protected static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return Codec.STRING.optionalFieldOf("biomes").<StructureSettings>xmap(
                name -> new StructureSettings(name.map(Structure::biomeSet).orElse(null)),
                settings -> Optional.ofNullable(settings.biomes()).flatMap(HolderSet::unwrapKey).map(t -> "#" + t.location()))
                .forGetter(s -> s.settings);
    }

    // The biome registry is not read here: the set answers contains() by the tag or id, and lists nothing.
    private static HolderSet<Biome> biomeSet(String name) {
        ResourceLocation id = ResourceLocation.parse(name.startsWith("#") ? name.substring(1) : name);
        TagKey<Biome> tag = name.startsWith("#") ? TagKey.create(Registries.BIOME, id) : null;
        // Unlike a registry-backed HolderSet, this set iterates nothing, so code that lists the
        // allowed biomes sees none.
        return new HolderSet<>() {
            @Override
            public Optional<TagKey<Biome>> unwrapKey() {
                return Optional.ofNullable(tag);
            }

            @Override
            public boolean contains(Holder<Biome> holder) {
                return tag != null ? holder.is(tag) : holder.is(id);
            }

            @Override
            public Iterator<Holder<Biome>> iterator() {
                return Collections.emptyIterator();
            }
        };
    }

    @Nullable
    public HolderSet<Biome> biomes() {
        return settings.biomes();
    }

    public abstract StructureType<?> type();

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return findGenerationPoint(context).filter(stub -> isValidBiome(stub, context));
    }

    private static boolean isValidBiome(GenerationStub stub, GenerationContext context) {
        BlockPos p = stub.position();
        return context.validBiome().test(context.biomeSource().getNoiseBiome(p.getX() >> 2, p.getY() >> 2, p.getZ() >> 2,
                context.randomState().sampler()));
    }

    // What the host does to start this structure in a chunk: find the point, build the pieces.
    public StructureStart generate(GenerationContext context) {
        Optional<GenerationStub> stub = findValidGenerationPoint(context);
        if (stub.isEmpty()) return StructureStart.INVALID_START;
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        return new StructureStart(this, context.chunkPos(), builder.build());
    }

    public record StructureSettings(@Nullable HolderSet<Biome> biomes) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager structureTemplateManager, RandomSource random, long seed,
            ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        public GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos,
                LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
            // The random is seeded from the seed and chunk position here, not by the game's
            // large-feature seeding, so its rolls will not match the game's.
            this(registryAccess, chunkGenerator, biomeSource, randomState, structureTemplateManager,
                    RandomSource.create(seed ^ chunkPos.toLong() * 341873128712L), seed, chunkPos, heightAccessor, validBiome);
        }
    }
}
