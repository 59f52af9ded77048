// Stand-in for NeoForge's common Tags (the host can't be had here): only the tag keys this mod reads.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;

public class Tags {
    public static class Biomes {
        public static final TagKey<Biome> IS_MUSHROOM = TagKey.create(Registries.BIOME, c("is_mushroom"));
        public static final TagKey<Biome> IS_SNOWY = TagKey.create(Registries.BIOME, c("is_snowy"));
        public static final TagKey<Biome> IS_SWAMP = TagKey.create(Registries.BIOME, c("is_swamp"));
    }

    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, c("bosses"));
    }

    public static class Items {
        public static final TagKey<Item> ARMORS = TagKey.create(Registries.ITEM, c("armors"));
        public static final TagKey<Item> MELEE_WEAPON_TOOLS = TagKey.create(Registries.ITEM, c("tools/melee_weapon"));
        public static final TagKey<Item> RANGED_WEAPON_TOOLS = TagKey.create(Registries.ITEM, c("tools/ranged_weapon"));
        public static final TagKey<Item> TOOLS_BOW = TagKey.create(Registries.ITEM, c("tools/bow"));
        public static final TagKey<Item> TOOLS_CROSSBOW = TagKey.create(Registries.ITEM, c("tools/crossbow"));
        public static final TagKey<Item> TOOLS_MACE = TagKey.create(Registries.ITEM, c("tools/mace"));
        public static final TagKey<Item> TOOLS_SHIELD = TagKey.create(Registries.ITEM, c("tools/shield"));
        public static final TagKey<Item> TOOLS_SPEAR = TagKey.create(Registries.ITEM, c("tools/spear"));
    }

    private static ResourceLocation c(String path) {
        return ResourceLocation.fromNamespaceAndPath("c", path);
    }
}
