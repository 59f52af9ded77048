// Stand-in for Minecraft's BuiltInRegistries (the game can't be had here): the game's fixed registries, filled by whoever registers into them (vanilla constants, DeferredRegister), kept plain.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Holds only the registries declared here, far fewer than the game's BuiltInRegistries. The game
 * also keeps every registry inside a root registry named REGISTRY, which this stub lacks; the list
 * returned by all() takes its place here.
 */
public final class BuiltInRegistries {
    private static final List<Registry<?>> ALL = new ArrayList<>();

    public static final Registry<Attribute> ATTRIBUTE = register(new MappedRegistry<>(Registries.ATTRIBUTE));
    public static final Registry<Block> BLOCK = register(new MappedRegistry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air")));
    public static final Registry<EntityType<?>> ENTITY_TYPE = register(new MappedRegistry<>(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("pig")));
    public static final Registry<Item> ITEM = register(new MappedRegistry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air")));
    public static final Registry<MobEffect> MOB_EFFECT = register(new MappedRegistry<>(Registries.MOB_EFFECT));
    public static final Registry<Potion> POTION = register(new MappedRegistry<>(Registries.POTION));
    public static final Registry<RecipeType<?>> RECIPE_TYPE = register(new MappedRegistry<>(Registries.RECIPE_TYPE));
    public static final Registry<VillagerType> VILLAGER_TYPE = register(new MappedRegistry<>(Registries.VILLAGER_TYPE, ResourceLocation.withDefaultNamespace("plains")));
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = register(new MappedRegistry<>(Registries.ARMOR_MATERIAL));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = register(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = register(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = register(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    public static final Registry<Feature<?>> FEATURE = register(new MappedRegistry<>(Registries.FEATURE));
    public static final Registry<MenuType<?>> MENU = register(new MappedRegistry<>(Registries.MENU));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = register(new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final Registry<StructurePieceType> STRUCTURE_PIECE = register(new MappedRegistry<>(Registries.STRUCTURE_PIECE));
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = register(new MappedRegistry<>(Registries.STRUCTURE_TYPE));

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> register(Registry<T> registry) {
        ALL.add(registry);
        return registry;
    }

    // Every fixed registry, for the registry access of a server.
    public static List<Registry<?>> all() {
        return Collections.unmodifiableList(ALL);
    }
}
