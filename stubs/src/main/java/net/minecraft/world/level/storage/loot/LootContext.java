// Stand-in for Minecraft's LootContext (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private ResourceLocation queriedLootTableId;

    LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public RandomSource getRandom() { return random; }
    public ServerLevel getLevel() { return params.getLevel(); }
    public <T> T getParamOrNull(LootContextParam<T> param) { return params.getParamOrNull(param); }

    // The table being rolled, set by the table before NeoForge's global loot modifiers see the context.
    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
    public void setQueriedLootTableId(ResourceLocation id) { this.queriedLootTableId = id; }

    public static class Builder {
        private final LootParams params;
        private RandomSource random;

        public Builder(LootParams params) {
            this.params = params;
        }

        public Builder withOptionalRandomSeed(long seed) {
            if (seed != 0L) this.random = RandomSource.create(seed);
            return this;
        }

        // Without a seed the context rolls with the level's random.
        public LootContext create(Optional<ResourceLocation> randomSequence) {
            // The sequence id is ignored here; the game would roll with the level's sequence of
            // that id.
            return new LootContext(params, random != null ? random : params.getLevel().getRandom());
        }
    }
}
