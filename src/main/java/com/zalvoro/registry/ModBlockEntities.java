/*
 * Registers nine block entity types under the zalvoro namespace, each binding an entity factory to
 * the blocks it may appear on. Every supplier calls get() on block holders from ModFurniture or
 * ModBlocks, so those blocks must be registered before these suppliers run. Several types cover
 * many blocks. The plate and display stand types share one entity class, and each factory passes
 * its own registered type into it. Every type is built with build(null), so none carries a
 * data-fixer type.
 */
package com.zalvoro.registry;

import com.zalvoro.block.SilkCocoonBlockEntity;
import com.zalvoro.cemetery.GraveBlockEntity;
import com.zalvoro.furniture.CabinetBlockEntity;
import com.zalvoro.furniture.GuildBannerBlockEntity;
import com.zalvoro.furniture.HydraHeadBlockEntity;
import com.zalvoro.furniture.ItemHolderBlockEntity;
import com.zalvoro.furniture.ShelfBlockEntity;
import com.zalvoro.tomb.GreatTombSealBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Block entity types. */
public final class ModBlockEntities {
    private ModBlockEntities() {}

    public static final DeferredRegister<BlockEntityType<?>> TYPES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "zalvoro");

    // Every storage/container prop shares the cabinet block entity.
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CabinetBlockEntity>> CABINET = TYPES.register(
        "cabinet", () -> {
            // These are the valid blocks for the cabinet type: every value of the two furniture
            // maps, then nine single blocks. A block left out of this list would not be accepted
            // for the cabinet entity.
            java.util.List<net.minecraft.world.level.block.Block> blocks = new java.util.ArrayList<>();
            // Map values are read at registration, so a nightstand or cupboard variant added to
            // these maps is included with no change here.
            ModFurniture.NIGHTSTANDS.values().forEach(b -> blocks.add(b.get()));
            ModFurniture.CUPBOARDS.values().forEach(b -> blocks.add(b.get()));
            blocks.add(ModFurniture.DWARVEN_WEAPON_RACK.get());
            blocks.add(ModFurniture.DWARVEN_STRONGBOX.get());
            blocks.add(ModFurniture.ORE_CART.get());
            blocks.add(ModFurniture.HIDE_CHEST.get());
            blocks.add(ModFurniture.ELVEN_CHEST.get());
            blocks.add(ModFurniture.BONE_CHEST.get());
            blocks.add(ModFurniture.RE_ESTIZE_CHEST.get());
            blocks.add(ModFurniture.BAHARUTH_AMPHORA.get());
            blocks.add(ModFurniture.ARGLAND_BASKET.get());
            // toArray with an empty Block array returns a new array sized to the list.
            return BlockEntityType.Builder.of(CabinetBlockEntity::new, blocks.toArray(new net.minecraft.world.level.block.Block[0])).build(null);
        });

    // All shelf styles share one type.
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShelfBlockEntity>> SHELF = TYPES.register(
        "shelf", () -> BlockEntityType.Builder
            .of(ShelfBlockEntity::new, ModFurniture.shelves().toArray(new net.minecraft.world.level.block.Block[0])).build(null));

    // Plate and display stand share the item holder block entity class.
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ItemHolderBlockEntity>> PLATE = TYPES.register(
        "plate", () -> BlockEntityType.Builder.of((pos, state) -> new ItemHolderBlockEntity(ModBlockEntities.PLATE.get(), pos, state),
            ModFurniture.PLATE.get()).build(null));

    /**
     * The factory reads the type back from this same holder instead of using a constructor
     * reference, since the entity class alone doesn't fix its type. The lambda only runs when an
     * entity is created, after the holder is bound.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ItemHolderBlockEntity>> DISPLAY_STAND = TYPES.register(
        "display_stand", () -> BlockEntityType.Builder.of((pos, state) -> new ItemHolderBlockEntity(ModBlockEntities.DISPLAY_STAND.get(), pos, state),
            ModFurniture.DISPLAY_STAND.get()).build(null));

    /**
     * One grave type serves both the tombstone and the coffin block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GraveBlockEntity>> GRAVE = TYPES.register(
        "grave", () -> BlockEntityType.Builder.of(
            GraveBlockEntity::new, ModBlocks.TOMBSTONE.get(), ModBlocks.COFFIN.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SilkCocoonBlockEntity>> SILK_COCOON = TYPES.register(
        "silk_cocoon", () -> BlockEntityType.Builder.of(
            SilkCocoonBlockEntity::new, ModBlocks.SILK_COCOON.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GreatTombSealBlockEntity>> GREAT_TOMB_SEAL = TYPES.register(
        "great_tomb_seal", () -> BlockEntityType.Builder.of(
            GreatTombSealBlockEntity::new, ModBlocks.GREAT_TOMB_SEAL.get()).build(null));

    /**
     * Standing and hanging banners share this type, so both place the same entity class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GuildBannerBlockEntity>> GUILD_BANNER = TYPES.register(
        "guild_banner", () -> BlockEntityType.Builder.of(
            GuildBannerBlockEntity::new, ModFurniture.GUILD_BANNER.get(),
            ModFurniture.HANGING_GUILD_BANNER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HydraHeadBlockEntity>> HYDRA_HEAD = TYPES.register(
        "hydra_head", () -> BlockEntityType.Builder.of(
            HydraHeadBlockEntity::new, ModFurniture.HYDRA_HEAD.get()).build(null));
}
