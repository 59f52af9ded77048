/*
 * Registers the mod's furniture and decor blocks through the shared ModBlocks and ModItems
 * deferred registers, all inside one static initializer that runs the first time the class is
 * touched, for instance through the empty init(). Most blocks go through block(), which pairs each
 * block with a plain block item of the same id and records that item in ITEMS. The remote mirror,
 * hydra head, beer mug and bone torch register their own item types and are added to ITEMS by
 * hand. Per-wood pieces live in EnumMaps keyed by FurnitureWood, and small palette helpers build a
 * fresh BlockBehaviour.Properties inside each block supplier. Once registration has finished,
 * isFurniture tests membership in ITEMS, shopPrice looks up a fixed price by registry path, and
 * shelves() collects the shelf blocks; all three resolve deferred holders and so must not run
 * earlier.
 */
package com.zalvoro.registry;

import com.zalvoro.furniture.AleKegBlock;
import com.zalvoro.furniture.BathtubBlock;
import com.zalvoro.furniture.BeerMugBlock;
import com.zalvoro.furniture.BeerMugItem;
import com.zalvoro.furniture.BrazierBlock;
import com.zalvoro.furniture.CabinetBlock;
import com.zalvoro.furniture.CandleLightBlock;
import com.zalvoro.furniture.CaskBlock;
import com.zalvoro.furniture.ChimneyFlueBlock;
import com.zalvoro.furniture.DecorBlock;
import com.zalvoro.furniture.DisplayStandBlock;
import com.zalvoro.furniture.DwarvenBedBlock;
import com.zalvoro.furniture.ElvenBedBlock;
import com.zalvoro.furniture.EmptyMugBlock;
import com.zalvoro.furniture.FireplaceBlock;
import com.zalvoro.furniture.FurnitureChestBlock;
import com.zalvoro.furniture.FurnitureLanternBlock;
import com.zalvoro.furniture.FurnitureWood;
import com.zalvoro.furniture.GrandFireplaceBlock;
import com.zalvoro.furniture.GuildBannerBlock;
import com.zalvoro.furniture.HangingGuildBannerBlock;
import com.zalvoro.furniture.HumanBedBlock;
import com.zalvoro.furniture.HydraHeadBlock;
import com.zalvoro.furniture.PlateBlock;
import com.zalvoro.furniture.RedCarpetBlock;
import com.zalvoro.furniture.RemoteMirrorBlock;
import com.zalvoro.furniture.RemoteMirrorItem;
import com.zalvoro.furniture.SeatBlock;
import com.zalvoro.furniture.ShapedCabinetBlock;
import com.zalvoro.furniture.ShelfBlock;
import com.zalvoro.furniture.SkullLanternBlock;
import com.zalvoro.furniture.SofaBlock;
import com.zalvoro.furniture.TableBlock;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/** Carpentry + luxury furniture: kingdom wood tables / chairs / casks / baths /
 *  nightstands / cupboards / beds, plus the opulent lines — thrones, the Remote
 *  Mirror, the Beer Mug, Fireplace, Chandelier, Golden Chandelier, Candelabra,
 *  Red Carpet and Hydra Head. Carpentry and ornamentation share one home. */
public final class ModFurniture {
    /**
     * Private constructor: the class only holds static registrations and helpers and is never
     * instantiated.
     */
    private ModFurniture() {}

    // ---- wood family: 8 standard pieces per wood ---------------------------
    public static final Map<FurnitureWood, DeferredBlock<TableBlock>> TABLES = new EnumMap<>(FurnitureWood.class);
    /**
     * Each per-wood map starts empty and receives one entry per FurnitureWood constant in the
     * first loop of the static block; EnumMap iterates its keys in the enum's ordinal order, so
     * values() follows that order too.
     */
    public static final Map<FurnitureWood, DeferredBlock<TableBlock>> LOW_TABLES = new EnumMap<>(FurnitureWood.class);
    public static final Map<FurnitureWood, DeferredBlock<SeatBlock>> CHAIRS = new EnumMap<>(FurnitureWood.class);
    public static final Map<FurnitureWood, DeferredBlock<CaskBlock>> CASKS = new EnumMap<>(FurnitureWood.class);
    public static final Map<FurnitureWood, DeferredBlock<BathtubBlock>> BATHTUBS = new EnumMap<>(FurnitureWood.class);
    public static final Map<FurnitureWood, DeferredBlock<CabinetBlock>> NIGHTSTANDS = new EnumMap<>(FurnitureWood.class);
    public static final Map<FurnitureWood, DeferredBlock<CabinetBlock>> CUPBOARDS = new EnumMap<>(FurnitureWood.class);
    public static final Map<FurnitureWood, DeferredBlock<HumanBedBlock>> BEDS = new EnumMap<>(FurnitureWood.class);

    // ---- every item registered here (checked by isFurniture) ---------------
    public static final List<DeferredItem<? extends Item>> ITEMS = new ArrayList<>();

    // ---- luxury pieces + consumables ---------------------------------------
    public static final DeferredBlock<BathtubBlock> QUARTZ_BATHTUB;
    /**
     * Blank finals: Java requires each of these and the fields below to be assigned exactly once
     * before the static block ends, and every one is assigned there.
     */
    public static final DeferredBlock<TableBlock> QUARTZ_TABLE, QUARTZ_LOW_TABLE;
    public static final DeferredBlock<CandleLightBlock> CHANDELIER, GOLDEN_CHANDELIER, CANDELABRA;
    public static final DeferredBlock<RedCarpetBlock> RED_CARPET;
    public static final DeferredBlock<SeatBlock> WOODEN_THRONE, GOLDEN_THRONE, BONE_THRONE, FIRE_THRONE,
            BLOODY_THRONE, STRAW_THRONE, AMETHYST_THRONE, BLACKSTONE_THRONE;
    public static final DeferredBlock<RemoteMirrorBlock> REMOTE_MIRROR;
    /**
     * Registered with its own RemoteMirrorItem instead of through block(), so the static block
     * adds it to ITEMS by hand.
     */
    public static final DeferredItem<RemoteMirrorItem> REMOTE_MIRROR_ITEM;
    public static final DeferredBlock<HydraHeadBlock> HYDRA_HEAD;
    /**
     * Same pattern as the mirror item: a plain BlockItem with RARE rarity, registered separately
     * and added to ITEMS by hand.
     */
    public static final DeferredItem<BlockItem> HYDRA_HEAD_ITEM;
    /**
     * Food values for the beer mug item, built in the static block before BEER_MUG_ITEM's
     * properties refer to them.
     */
    public static final FoodProperties BEER;
    public static final DeferredBlock<BeerMugBlock> BEER_MUG;
    public static final DeferredItem<BeerMugItem> BEER_MUG_ITEM;
    public static final DeferredBlock<EmptyMugBlock> EMPTY_MUG;
    public static final DeferredBlock<PlateBlock> PLATE;
    public static final DeferredBlock<DisplayStandBlock> DISPLAY_STAND;
    public static final DeferredBlock<SeatBlock> ARMCHAIR;
    public static final DeferredBlock<SofaBlock> SOFA;
    public static final DeferredBlock<FireplaceBlock> FIREPLACE;
    public static final DeferredBlock<GrandFireplaceBlock> GRAND_FIREPLACE;
    public static final DeferredBlock<ChimneyFlueBlock> CHIMNEY_FLUE;
    public static final DeferredBlock<GuildBannerBlock> GUILD_BANNER;
    public static final DeferredBlock<HangingGuildBannerBlock> HANGING_GUILD_BANNER;

    public static final DeferredBlock<TableBlock> DWARVEN_STONE_TABLE;
    public static final DeferredBlock<SeatBlock> DWARVEN_BENCH;
    public static final DeferredBlock<AleKegBlock> DWARVEN_ALE_KEG;
    public static final DeferredBlock<ShapedCabinetBlock> DWARVEN_WEAPON_RACK;
    public static final DeferredBlock<FurnitureChestBlock> DWARVEN_STRONGBOX;
    public static final DeferredBlock<BrazierBlock> DWARVEN_BRAZIER;
    public static final DeferredBlock<FurnitureLanternBlock> RUNE_LANTERN;
    public static final DeferredBlock<DwarvenBedBlock> DWARVEN_BED;
    public static final DeferredBlock<ShapedCabinetBlock> ORE_CART;

    /**
     * Unlike TABLES and the other per-wood maps, these are blank finals; their EnumMaps are
     * created in the static block just before the shelf loop fills them.
     */
    public static final Map<FurnitureWood, DeferredBlock<ShelfBlock>> WALL_SHELVES;
    public static final Map<FurnitureWood, DeferredBlock<ShelfBlock>> CUBBY_SHELVES;
    public static final DeferredBlock<ShelfBlock> DWARVEN_WALL_SHELF;
    public static final DeferredBlock<ShelfBlock> DWARVEN_CUBBY_SHELF;

    public static final DeferredBlock<SeatBlock> BONE_STOOL;
    public static final DeferredBlock<TableBlock> BONE_TABLE;
    public static final DeferredBlock<SkullLanternBlock> SKULL_LANTERN;
    public static final DeferredBlock<ShelfBlock> BONE_WALL_SHELF;
    public static final DeferredBlock<FurnitureChestBlock> HIDE_CHEST;
    public static final DeferredBlock<BrazierBlock> BONE_BRAZIER;
    public static final DeferredBlock<TorchBlock> BONE_TORCH;
    public static final DeferredBlock<WallTorchBlock> BONE_WALL_TORCH;
    /**
     * One item places both torch blocks, the standing BONE_TORCH and the wall-mounted
     * BONE_WALL_TORCH; neither torch block gets an item of its own.
     */
    public static final DeferredItem<StandingAndWallBlockItem> BONE_TORCH_ITEM;
    public static final DeferredBlock<FurnitureChestBlock> BONE_CHEST;
    public static final DeferredBlock<FenceBlock> BONE_FENCE;
    public static final DeferredBlock<FenceGateBlock> BONE_FENCE_GATE;

    public static final DeferredBlock<SeatBlock> ELVEN_CHAIR;
    public static final DeferredBlock<TableBlock> ELVEN_TABLE;
    public static final DeferredBlock<FurnitureLanternBlock> ELVEN_LANTERN;
    public static final DeferredBlock<FurnitureChestBlock> ELVEN_CHEST;
    public static final DeferredBlock<ElvenBedBlock> ELVEN_BED;
    public static final DeferredBlock<ShelfBlock> ELVEN_WALL_SHELF;
    public static final DeferredBlock<ShelfBlock> ELVEN_CUBBY_SHELF;
    public static final DeferredBlock<Block> ELVEN_BOOKSHELF;

    public static final DeferredBlock<SeatBlock> RE_ESTIZE_CHAIR;
    public static final DeferredBlock<TableBlock> RE_ESTIZE_TABLE;
    public static final DeferredBlock<FurnitureLanternBlock> RE_ESTIZE_LANTERN;
    public static final DeferredBlock<FurnitureChestBlock> RE_ESTIZE_CHEST;

    public static final DeferredBlock<SeatBlock> BAHARUTH_BENCH;
    public static final DeferredBlock<TableBlock> BAHARUTH_TABLE;
    public static final DeferredBlock<BrazierBlock> BAHARUTH_BRAZIER;
    public static final DeferredBlock<ShapedCabinetBlock> BAHARUTH_AMPHORA;

    public static final DeferredBlock<SeatBlock> ARGLAND_BENCH;
    public static final DeferredBlock<TableBlock> ARGLAND_TABLE;
    public static final DeferredBlock<DecorBlock> ARGLAND_TOTEM;
    public static final DeferredBlock<ShapedCabinetBlock> ARGLAND_BASKET;

    static {
        // Each pass captures its own w in the lambdas, because an enhanced-for variable is a
        // fresh, effectively final variable on every iteration; each supplier therefore builds the
        // block for its own wood. Ids are the wood's id followed by _table, _low_table, _chair and
        // so on.
        for (FurnitureWood w : FurnitureWood.values()) {
            // Tables and low tables differ only in the integer handed to TableBlock, 16 versus 8.
            TABLES.put(w, block(w.id + "_table", () -> new TableBlock(wood(w), 16)));
            LOW_TABLES.put(w, block(w.id + "_low_table", () -> new TableBlock(wood(w), 8)));
            CHAIRS.put(w, block(w.id + "_chair", () -> new SeatBlock(wood(w), 10, -1, SeatBlock.CHAIR_SOUTH)));
            CASKS.put(w, block(w.id + "_cask", () -> new CaskBlock(wood(w))));
            // Bathtubs and beds get DESTROY push reaction chained onto wood(w), and nightstands
            // and cupboards get BLOCK. This changes only the one block, because wood(w) returns a
            // new Properties on every call.
            BATHTUBS.put(w, block(w.id + "_bathtub", () -> new BathtubBlock(wood(w).pushReaction(PushReaction.DESTROY))));
            // Nightstands and cupboards share CabinetBlock and differ only in its integer
            // argument, 1 versus 3.
            NIGHTSTANDS.put(w, block(w.id + "_nightstand", () -> new CabinetBlock(wood(w).pushReaction(PushReaction.BLOCK), 1)));
            CUPBOARDS.put(w, block(w.id + "_cupboard", () -> new CabinetBlock(wood(w).pushReaction(PushReaction.BLOCK), 3)));
            BEDS.put(w, block(w.id + "_bed", () -> new HumanBedBlock(wood(w).pushReaction(PushReaction.DESTROY))));
        }

        QUARTZ_BATHTUB = block("quartz_bathtub", () -> new BathtubBlock(
                luxury(MapColor.QUARTZ, SoundType.STONE, 2.0f).pushReaction(PushReaction.DESTROY)));
        // Quartz tables pass an extra true to TableBlock that the per-wood tables omit; apart from
        // that they keep the 16 and 8 split of the wooden ones.
        QUARTZ_TABLE = block("quartz_table", () -> new TableBlock(
                luxury(MapColor.QUARTZ, SoundType.STONE, 2.0f), 16, true));
        QUARTZ_LOW_TABLE = block("quartz_low_table", () -> new TableBlock(
                luxury(MapColor.QUARTZ, SoundType.STONE, 2.0f), 8, true));

        // light positions: [x, y, z]
        CHANDELIER = block("chandelier", () -> new CandleLightBlock(
                luxury(MapColor.METAL, SoundType.CHAIN, 1.0f).lightLevel(s -> 12),
                Shapes.or(
                        Block.box(7, 12, 7, 9, 16, 9),      // hanging chain
                        Block.box(1, 10, 1, 15, 16, 15)),     // iron ring
                new double[][] {
                        {2, 17, 8}, {14, 17, 8}, {8, 17, 2}, {8, 17, 14}, {8, 16, 8}}));
        // Four of these positions have x or z at -6 or 22, which lies outside the 0 to 16 range
        // Block.box uses for the shape, 14 units out from the centre at 8; the fifth sits at the
        // centre. Light is 15 here against the plain chandelier's 12.
        GOLDEN_CHANDELIER = block("golden_chandelier", () -> new CandleLightBlock(
                luxury(MapColor.GOLD, SoundType.CHAIN, 1.0f).lightLevel(s -> 15),
                Shapes.or(
                        Block.box(7, 10, 7, 9, 16, 9),      // tall gold chain
                        Block.box(0, 5, 0, 16, 10, 16)),      // ornate crown
                new double[][] {
                        {-6, 14, 8}, {22, 14, 8}, {8, 14, -6}, {8, 14, 22}, {8, 15, 8}}));
        // Three positions instead of five, spread along x at 4.5, 8 and 11.5, with the middle one
        // a unit higher; unlike either chandelier, the candelabra also gets DESTROY push reaction.
        CANDELABRA = block("candelabra", () -> new CandleLightBlock(
                luxury(MapColor.GOLD, SoundType.METAL, 1.0f).lightLevel(s -> 10)
                        .pushReaction(PushReaction.DESTROY),
                Shapes.or(
                        Block.box(5, 0, 5, 11, 1, 11),      // stepped base
                        Block.box(3, 1, 6, 13, 15, 10)),      // center shaft
                new double[][] {{4.5, 15, 8}, {8, 16, 8}, {11.5, 15, 8}}));
        // Hardness 0.1 with wool sound; luxury() already supplies noOcclusion, so only the push
        // reaction is added here.
        RED_CARPET = block("red_carpet", () -> new RedCarpetBlock(
                luxury(MapColor.COLOR_RED, SoundType.WOOL, 0.1f).pushReaction(PushReaction.DESTROY)));

        // ---- thrones ----
        WOODEN_THRONE = throne("wooden_throne", luxury(MapColor.COLOR_BROWN, SoundType.WOOD, 2.5f).ignitedByLava());
        // Each throne goes through throne(), so all of them share one seat shape and the same seat
        // numbers; only the Properties passed here differ. Those Properties are built eagerly,
        // right here, and captured by the supplier.
        GOLDEN_THRONE = throne("golden_throne", luxury(MapColor.GOLD, SoundType.METAL, 3.0f));
        BONE_THRONE = throne("bone_throne", luxury(MapColor.SAND, SoundType.BONE_BLOCK, 2.5f));
        // Fire and amethyst thrones glow at 15 and 9 in every state, since their light lambdas
        // ignore the state argument.
        FIRE_THRONE = throne("fire_throne", luxury(MapColor.NETHER, SoundType.NETHERRACK, 3.0f).lightLevel(s -> 15));
        BLOODY_THRONE = throne("bloody_throne", luxury(MapColor.COLOR_RED, SoundType.METAL, 3.0f));
        // Only the wooden and straw thrones are made flammable with ignitedByLava; the others keep
        // what luxury() gives.
        STRAW_THRONE = throne("straw_throne", luxury(MapColor.COLOR_YELLOW, SoundType.GRASS, 1.0f).ignitedByLava());
        AMETHYST_THRONE = throne("amethyst_throne", luxury(MapColor.COLOR_PURPLE, SoundType.AMETHYST, 3.0f).lightLevel(s -> 9));
        BLACKSTONE_THRONE = throne("blackstone_throne", luxury(MapColor.COLOR_BLACK, SoundType.POLISHED_DEEPSLATE, 3.5f));

        // ---- remote mirror ----
        REMOTE_MIRROR = ModBlocks.BLOCKS.register("remote_mirror", () -> new RemoteMirrorBlock(
                luxury(MapColor.GOLD, SoundType.METAL, 0.3f).pushReaction(PushReaction.DESTROY)));
        // The factory calls REMOTE_MIRROR.get() only when NeoForge constructs the item, after
        // blocks are registered; the block is not yet registered while this static block runs, so
        // get() could not be called here directly.
        REMOTE_MIRROR_ITEM = ModItems.ITEMS.registerItem("remote_mirror",
                p -> new RemoteMirrorItem(REMOTE_MIRROR.get(), p),
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
        // Needed because registerItem bypasses block(), which is the only place in this class that
        // adds to ITEMS automatically.
        ITEMS.add(REMOTE_MIRROR_ITEM);

        // ---- hydra head ----
        HYDRA_HEAD = ModBlocks.BLOCKS.register("hydra_head", () -> new HydraHeadBlock(
                luxury(MapColor.COLOR_RED, SoundType.BONE_BLOCK, 1.0f).pushReaction(PushReaction.DESTROY)));
        HYDRA_HEAD_ITEM = ModItems.ITEMS.registerItem("hydra_head",
                p -> new BlockItem(HYDRA_HEAD.get(), p), new Item.Properties().rarity(Rarity.RARE));
        ITEMS.add(HYDRA_HEAD_ITEM);

        // Two nutrition points and saturation modifier 0.3; alwaysEdible lets the beer be consumed
        // even when the hunger bar is full.
        BEER = new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).alwaysEdible().build();
        BEER_MUG = ModBlocks.BLOCKS.register("beer_mug", () -> new BeerMugBlock(
                luxury(MapColor.WOOD, SoundType.WOOD, 0.3f).pushReaction(PushReaction.DESTROY)));
        // Stacks to 16 and carries the BEER food properties; as with the mirror, the block is
        // looked up lazily inside the factory.
        BEER_MUG_ITEM = ModItems.ITEMS.registerItem("beer_mug",
                p -> new BeerMugItem(BEER_MUG.get(), p), new Item.Properties().food(BEER).stacksTo(16));

        // ---- carpentry line: mug, plate, chair/sofa, fireplace/flue,
        //      banner; all auto-registered with matching BlockItems
        EMPTY_MUG = block("empty_mug", () -> new EmptyMugBlock(
                luxury(MapColor.WOOD, SoundType.WOOD, 0.3f).pushReaction(PushReaction.DESTROY)));
        PLATE = block("plate", () -> new PlateBlock(
                luxury(MapColor.QUARTZ, SoundType.STONE, 0.3f).pushReaction(PushReaction.DESTROY)));
        DISPLAY_STAND = block("display_stand", () -> new DisplayStandBlock(
                luxury(MapColor.COLOR_RED, SoundType.WOOL, 0.3f).pushReaction(PushReaction.DESTROY)));
        // The armchair uses SeatBlock.ARMCHAIR_SOUTH and passes 9 where the wooden chairs pass 10;
        // it is built on luxury() but made flammable.
        ARMCHAIR = block("armchair", () -> new SeatBlock(
                luxury(MapColor.COLOR_RED, SoundType.WOOL, 1.5f).ignitedByLava(), 9, -1, SeatBlock.ARMCHAIR_SOUTH));
        SOFA = block("sofa", () -> new SofaBlock(
                luxury(MapColor.COLOR_RED, SoundType.WOOL, 1.5f).ignitedByLava()));
        FIREPLACE = block("fireplace", () -> new FireplaceBlock(
                luxury(MapColor.STONE, SoundType.STONE, 2.0f).lightLevel(s -> 15)));
        // Light depends on block state: a PART value of 2 or less emits 15 and any higher PART
        // emits 0, so a state with PART 3 stays dark.
        GRAND_FIREPLACE = block("grand_fireplace", () -> new GrandFireplaceBlock(
                luxury(MapColor.QUARTZ, SoundType.STONE, 2.5f)
                        .pushReaction(PushReaction.BLOCK)
                        .lightLevel(s -> s.getValue(GrandFireplaceBlock.PART) <= 2 ? 15 : 0)));
        // Properties are written out here instead of using luxury(), but the calls match
        // luxury(COLOR_RED, STONE, 1.5f) exactly: map color, strength, sound and noOcclusion.
        CHIMNEY_FLUE = block("chimney_flue", () -> new ChimneyFlueBlock(
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(1.5f)
                        .sound(SoundType.STONE).noOcclusion()));
        // Both banners use identical Properties; BLOCK push reaction stops pistons from moving
        // them, and ignitedByLava makes them flammable.
        GUILD_BANNER = block("guild_banner", () -> new GuildBannerBlock(
                luxury(MapColor.WOOD, SoundType.WOOD, 1.0f)
                        .pushReaction(PushReaction.BLOCK).ignitedByLava()));
        HANGING_GUILD_BANNER = block("hanging_guild_banner", () -> new HangingGuildBannerBlock(
                luxury(MapColor.WOOD, SoundType.WOOD, 1.0f)
                        .pushReaction(PushReaction.BLOCK).ignitedByLava()));

        // The beer mug item joins ITEMS here rather than beside its registration. It is still
        // present before any lookup, since calling isFurniture from outside first forces this
        // static block to finish.
        ITEMS.add(BEER_MUG_ITEM);

        // ---- themed families (small but characterful) ------------------
        // Dwarven: heavy stone + reinforced iron work
        DWARVEN_STONE_TABLE = block("dwarven_stone_table",
                () -> new TableBlock(dwarvenStone(3.0f), 16, true));
        // The dwarven bench passes an explicit Block.box shape instead of a SeatBlock constant,
        // and 0 where the wooden chairs pass -1.
        DWARVEN_BENCH = block("dwarven_bench", () -> new SeatBlock(dwarvenStone(2.5f), 10, 0,
                Block.box(0, 0, 2, 16, 10, 14)));
        DWARVEN_ALE_KEG = block("dwarven_ale_keg", () -> new AleKegBlock(
                BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5f)
                        .sound(SoundType.WOOD).noOcclusion().ignitedByLava()));
        DWARVEN_WEAPON_RACK = block("dwarven_weapon_rack", () -> new ShapedCabinetBlock(
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.5f)
                        .sound(SoundType.WOOD).noOcclusion(), 1, "weapon_rack",
                Block.box(0, 0, 10, 16, 16, 16)));
        // explosionResistance has to come after strength, because strength(5.0f) sets both
        // hardness and blast resistance to 5; the later call raises resistance to 1200 while
        // hardness stays at 5.
        DWARVEN_STRONGBOX = block("dwarven_strongbox", () -> new FurnitureChestBlock(
                dwarvenStone(5.0f).explosionResistance(1200.0f), "strongbox",
                Block.box(0.5, 0.0, 1.25, 15.5, 14.5, 15.75)));
        DWARVEN_BRAZIER = block("dwarven_brazier", () -> new BrazierBlock(
                dwarvenStone(2.5f).lightLevel(s -> 15)));
        // The rune lantern writes its Properties out directly, with strength 3.5 and lantern
        // sound, rather than using dwarvenStone().
        RUNE_LANTERN = block("rune_lantern", () -> new FurnitureLanternBlock(
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(3.5f)
                        .sound(SoundType.LANTERN).lightLevel(s -> 15).noOcclusion()
                        .pushReaction(PushReaction.DESTROY), "rune_lantern"));
        DWARVEN_BED = block("dwarven_bed", () -> new DwarvenBedBlock(
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN)
                        .strength(1.5f).sound(SoundType.WOOL).noOcclusion()
                        .pushReaction(PushReaction.DESTROY)));
        // The ore cart and the weapon rack both use ShapedCabinetBlock; they differ in the integer
        // (3 versus 1), the name string and the shape box.
        ORE_CART = block("ore_cart", () -> new ShapedCabinetBlock(
                BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0f)
                        .sound(SoundType.METAL).noOcclusion(), 3, "ore_cart",
                Block.box(0.5, 0.0, 1.5, 15.5, 14.0, 14.5)));

        // shelves per wood + dwarven stone variants
        WALL_SHELVES = new EnumMap<>(FurnitureWood.class);
        // Both maps are created just before the loop that fills them. The loop adds one wall shelf
        // and one cubby shelf per wood, with ids formed from the wood id plus _wall_shelf or
        // _cubby_shelf.
        CUBBY_SHELVES = new EnumMap<>(FurnitureWood.class);
        for (FurnitureWood w : FurnitureWood.values()) {
            WALL_SHELVES.put(w, block(w.id + "_wall_shelf",
                    () -> new ShelfBlock(wood(w), ShelfBlock.Kind.WALL)));
            CUBBY_SHELVES.put(w, block(w.id + "_cubby_shelf",
                    () -> new ShelfBlock(wood(w), ShelfBlock.Kind.CUBBY)));
        }
        // Dwarven shelves: the wall variant gets strength 2.5 and the cubby variant 3.0.
        DWARVEN_WALL_SHELF = block("dwarven_wall_shelf",
                () -> new ShelfBlock(dwarvenStone(2.5f), ShelfBlock.Kind.WALL));
        DWARVEN_CUBBY_SHELF = block("dwarven_cubby_shelf",
                () -> new ShelfBlock(dwarvenStone(3.0f), ShelfBlock.Kind.CUBBY));

        // ---- bone palette ----
        BONE_STOOL = block("bone_stool", () -> new SeatBlock(bone(1.5f), 9, 0,
                Block.box(2, 0, 2, 14, 9, 14)));
        // sound(SoundType.WOOD) after bone() replaces the bone-block sound, because the later
        // setter wins. This table, the wall shelf and the hide chest also add ignitedByLava, which
        // bone() leaves out.
        BONE_TABLE = block("bone_table", () -> new TableBlock(
                bone(1.5f).sound(SoundType.WOOD).ignitedByLava(), 8, false));
        SKULL_LANTERN = block("skull_lantern", () -> new SkullLanternBlock(
                bone(1.0f).lightLevel(s -> 13).pushReaction(PushReaction.DESTROY)));
        BONE_WALL_SHELF = block("bone_wall_shelf", () -> new ShelfBlock(
                bone(1.5f).sound(SoundType.WOOD).ignitedByLava(), ShelfBlock.Kind.WALL));
        HIDE_CHEST = block("hide_chest", () -> new FurnitureChestBlock(
                bone(2.0f).sound(SoundType.WOOD).ignitedByLava(), "hide_chest",
                Block.box(0.5, 0.0, 1.5, 15.5, 13.5, 15.5)));
        BONE_BRAZIER = block("bone_brazier", () -> new BrazierBlock(
                bone(2.0f).lightLevel(s -> 15)));
        // Both torch blocks are registered directly rather than through block(), because they
        // share the single item BONE_TORCH_ITEM; each calls boneTorch() and gets its own
        // Properties instance.
        BONE_TORCH = ModBlocks.BLOCKS.register("bone_torch", () -> new TorchBlock(
                ParticleTypes.FLAME, boneTorch()));
        BONE_WALL_TORCH = ModBlocks.BLOCKS.register("bone_wall_torch", () -> new WallTorchBlock(
                ParticleTypes.FLAME, boneTorch()));
        // Direction.DOWN is the attachment direction StandingAndWallBlockItem uses to choose
        // between the standing and the wall block, the same value vanilla torch items pass.
        BONE_TORCH_ITEM = ModItems.ITEMS.registerItem("bone_torch",
                p -> new StandingAndWallBlockItem(BONE_TORCH.get(), BONE_WALL_TORCH.get(), p, Direction.DOWN));
        ITEMS.add(BONE_TORCH_ITEM);
        BONE_CHEST = block("bone_chest", () -> new FurnitureChestBlock(
                bone(2.0f), "bone_chest", Block.box(1.0, 0.0, 0.75, 15.0, 13.0, 15.0)));
        BONE_FENCE = block("bone_fence", () -> new FenceBlock(bone(2.0f).forceSolidOn()));
        // The gate takes WoodType.OAK, which FenceGateBlock uses for its open and close sounds.
        BONE_FENCE_GATE = block("bone_fence_gate", () -> new FenceGateBlock(
                WoodType.OAK, bone(2.0f).forceSolidOn()));

        // ---- Elven Tree Forest palette ----
        ELVEN_CHAIR = block("elven_chair", () -> new SeatBlock(elvenWood(1.5f), 10.5, -1,
                Block.box(2, 0, 2, 14, 10.75, 14)));
        // Most elven pieces draw on elvenWood() and vary only strength, plus sound and push
        // reaction for the bed; the lantern and the bookshelf write their Properties out.
        ELVEN_TABLE = block("elven_table", () -> new TableBlock(elvenWood(2.0f), 16, false));
        // The two shapes passed to FurnitureLanternBlock differ only in vertical span, 0 to 12
        // versus 2.25 to 16.
        ELVEN_LANTERN = block("elven_lantern", () -> new FurnitureLanternBlock(
                BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(2.0f)
                        .sound(SoundType.LANTERN).lightLevel(s -> 15).noOcclusion()
                        .pushReaction(PushReaction.DESTROY), "elven_lantern",
                Block.box(4.5, 0, 4.5, 11.5, 12, 11.5), Block.box(4.5, 2.25, 4.5, 11.5, 16, 11.5)));
        ELVEN_CHEST = block("elven_chest", () -> new FurnitureChestBlock(
                elvenWood(2.5f), "elven_chest", Block.box(0.5, 0.0, 0.5, 15.5, 14.0, 15.5)));
        ELVEN_BED = block("elven_bed", () -> new ElvenBedBlock(
                elvenWood(1.5f).sound(SoundType.WOOL).pushReaction(PushReaction.DESTROY)));
        ELVEN_WALL_SHELF = block("elven_wall_shelf",
                () -> new ShelfBlock(elvenWood(1.5f), ShelfBlock.Kind.WALL));
        ELVEN_CUBBY_SHELF = block("elven_cubby_shelf",
                () -> new ShelfBlock(elvenWood(2.0f), ShelfBlock.Kind.CUBBY));
        // Same map color, strength, sound and flammability as elvenWood(1.5f) but without
        // noOcclusion, registered as a plain full Block.
        ELVEN_BOOKSHELF = block("elven_bookshelf", () -> new Block(
                BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE)
                        .strength(1.5f).sound(SoundType.CHERRY_WOOD).ignitedByLava()));

        // ---- Re-Estize wealth palette ----
        RE_ESTIZE_CHAIR = block("re_estize_chair", () -> new SeatBlock(reEstizeWood(1.5f), 11, -1,
                Shapes.or(Block.box(1.5, 0.0, 1.0, 14.5, 12.5, 15.0),
                        Block.box(1.5, 12.5, 1.0, 14.5, 23.0, 2.5))));
        RE_ESTIZE_TABLE = block("re_estize_table", () -> new TableBlock(reEstizeWood(2.0f), 16, false));
        // Passes the same name string and first shape as the elven lantern; only the second
        // shape's bottom differs, 3 instead of 2.25.
        RE_ESTIZE_LANTERN = block("re_estize_lantern", () -> new FurnitureLanternBlock(
                BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(2.0f)
                        .sound(SoundType.LANTERN).lightLevel(s -> 15).noOcclusion()
                        .pushReaction(PushReaction.DESTROY), "elven_lantern",
                Block.box(4.5, 0, 4.5, 11.5, 12, 11.5), Block.box(4.5, 3, 4.5, 11.5, 16, 11.5)));
        RE_ESTIZE_CHEST = block("re_estize_chest", () -> new FurnitureChestBlock(
                reEstizeWood(2.5f), "cupboard", Block.box(0.5, 0.0, 1.5, 15.5, 13.0, 15.5)));

        // ---- Baharuth classical palette ----
        BAHARUTH_BENCH = block("baharuth_bench", () -> new SeatBlock(marble(2.5f), 10, 0,
                Block.box(0, 0, 3, 16, 11.5, 13)));
        // The Baharuth table passes true, like the quartz and dwarven stone tables, while the
        // bone, elven, Re-Estize and Argland tables pass false.
        BAHARUTH_TABLE = block("baharuth_table", () -> new TableBlock(marble(2.5f), 16, true));
        // The brazier's Properties are written out with copper sound and constant light 15 instead
        // of coming from marble().
        BAHARUTH_BRAZIER = block("baharuth_brazier", () -> new BrazierBlock(
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(2.5f)
                        .sound(SoundType.COPPER).noOcclusion().lightLevel(s -> 15)));
        BAHARUTH_AMPHORA = block("baharuth_amphora", () -> new ShapedCabinetBlock(
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(1.5f)
                        .sound(SoundType.DECORATED_POT).noOcclusion(), 1, "nightstand",
                Block.box(3, 0, 3, 13, 16, 13)));

        // ---- Argland wild palette ----
        ARGLAND_BENCH = block("argland_bench", () -> new SeatBlock(arglandWood(1.5f), 9.5, 0,
                Block.box(0, 0, 3, 16, 9.5, 13)));
        ARGLAND_TABLE = block("argland_table", () -> new TableBlock(arglandWood(2.0f), 16, false));
        // The totem's shape reaches y 18, two units above the top of its own block space.
        ARGLAND_TOTEM = block("argland_totem", () -> new DecorBlock(arglandWood(2.0f),
                Block.box(4, 0, 4, 12, 18, 12), "totem"));
        ARGLAND_BASKET = block("argland_basket", () -> new ShapedCabinetBlock(
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(1.0f)
                        .sound(SoundType.BAMBOO_WOOD).noOcclusion().ignitedByLava(), 3, "cupboard",
                Block.box(0.5, 0.0, 1.5, 15.5, 13.0, 15.5)));
    }

    /**
     * Returns a new Properties on each call, so suppliers can chain further settings without
     * affecting other blocks. Map color comes from the wood's color field; everything else is
     * fixed: strength 1.5, wood sound, no occlusion, flammable.
     */
    private static BlockBehaviour.Properties wood(FurnitureWood w) {
        return BlockBehaviour.Properties.of().mapColor(w.color)
                .strength(1.5f).sound(SoundType.WOOD).noOcclusion().ignitedByLava();
    }

    /**
     * Registers the supplier under id, registers a plain BlockItem with the same id, and records
     * that item in ITEMS so isFurniture and shopPrice recognise it. The supplier is stored rather
     * than called, so the block is built later during registration. ITEMS already exists here
     * because its declaration comes before the static block in source order.
     */
    private static <B extends Block> DeferredBlock<B> block(String id, Supplier<B> b) {
        DeferredBlock<B> out = ModBlocks.BLOCKS.register(id, b);
        ITEMS.add(ModItems.ITEMS.registerSimpleBlockItem(out));
        return out;
    }

    /**
     * Base Properties for the luxury and carpentry lines: the caller chooses color, sound and
     * strength, and noOcclusion is always set. Push reaction, light and flammability are left for
     * the caller to chain.
     */
    private static BlockBehaviour.Properties luxury(MapColor c, SoundType s, float strength) {
        return BlockBehaviour.Properties.of().mapColor(c).strength(strength).sound(s).noOcclusion();
    }

    /**
     * The caller builds props once and the supplier captures it. Every throne shares
     * SeatBlock.THRONE_SOUTH and the numbers 10 and -2, so adding a throne needs only an id, its
     * Properties and, if it is sold, a shopPrice case.
     */
    private static DeferredBlock<SeatBlock> throne(String id, BlockBehaviour.Properties props) {
        return block(id, () -> new SeatBlock(props, 10, -2, SeatBlock.THRONE_SOUTH));
    }

    // ---- Overlord material palettes ----------------------------------------
    private static BlockBehaviour.Properties dwarvenStone(float strength) {
        // Material palettes: like the other strength-taking helpers below, this returns a fresh
        // Properties with a fixed color and sound plus noOcclusion, and the caller picks only the
        // strength.
        return BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE)
                .strength(strength).sound(SoundType.DEEPSLATE_BRICKS).noOcclusion();
    }

    private static BlockBehaviour.Properties bone(float strength) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.SAND)
                .strength(strength).sound(SoundType.BONE_BLOCK).noOcclusion();
    }

    private static BlockBehaviour.Properties boneTorch() {
        // Torch Properties: no collision, instant break, constant light 14 and DESTROY push
        // reaction; it is called once per torch block, so the two blocks never share an instance.
        return BlockBehaviour.Properties.of().noCollission().instabreak()
                .lightLevel(s -> 14).sound(SoundType.BONE_BLOCK)
                .pushReaction(PushReaction.DESTROY);
    }

    private static BlockBehaviour.Properties elvenWood(float strength) {
        // The elven, Re-Estize and Argland wood palettes add ignitedByLava; dwarvenStone, bone and
        // marble do not.
        return BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE)
                .strength(strength).sound(SoundType.CHERRY_WOOD).noOcclusion().ignitedByLava();
    }

    private static BlockBehaviour.Properties reEstizeWood(float strength) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN)
                .strength(strength).sound(SoundType.WOOD).noOcclusion().ignitedByLava();
    }

    private static BlockBehaviour.Properties marble(float strength) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ)
                .strength(strength).sound(SoundType.STONE).noOcclusion();
    }

    private static BlockBehaviour.Properties arglandWood(float strength) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL)
                .strength(strength).sound(SoundType.WOOD).noOcclusion().ignitedByLava();
    }

    /** All shelf blocks registered here. */
    public static List<Block> shelves() {
        // Builds the list from resolved blocks: wall shelves for every wood in enum order, then
        // cubby shelves in the same order, then five fixed shelves. The bone line has a wall shelf
        // but no cubby shelf, which is why there are five and not six. Each get() requires block
        // registration to have finished.
        List<Block> out = new ArrayList<>();
        WALL_SHELVES.values().forEach(d -> out.add(d.get()));
        CUBBY_SHELVES.values().forEach(d -> out.add(d.get()));
        out.add(DWARVEN_WALL_SHELF.get());
        out.add(DWARVEN_CUBBY_SHELF.get());
        out.add(BONE_WALL_SHELF.get());
        out.add(ELVEN_WALL_SHELF.get());
        out.add(ELVEN_CUBBY_SHELF.get());
        return out;
    }

    /**
     * Calling this forces class initialization, which runs the static block and queues every
     * registration; it has to happen before the ModBlocks and ModItems registers fire their
     * registration events.
     */
    public static void init() {}

    /**
     * Returns only the path of the item's registry id and drops the namespace; shopPrice calls it
     * only for items isFurniture has already confirmed, all of which are registered here.
     */
    private static String id(Item i) {
        return BuiltInRegistries.ITEM.getKey(i).getPath();
    }

    /** Shop prices for the luxury/ornamental line only; every other item
     *  is priced 0. */
    public static long shopPrice(Item item) {
        // Items outside ITEMS return 0 before any registry lookup, so an item from another
        // namespace that happens to share a path still gets no price.
        if (!isFurniture(item)) {
            return 0;
        }
        // Price by path: for example, golden_throne maps to 80000 and both guild banners to 500.
        // Furniture that is not listed, such as every per-wood piece, the hydra head, the display
        // stand, bone_stool, and all dwarven, Re-Estize, Baharuth and Argland pieces, falls to
        // default and returns 0.
        return switch (id(item)) {
            case "wooden_throne" -> 20000;
            case "golden_throne" -> 80000;
            case "bone_throne" -> 35000;
            case "fire_throne" -> 60000;
            case "bloody_throne" -> 45000;
            case "straw_throne" -> 5000;
            case "amethyst_throne" -> 70000;
            case "blackstone_throne" -> 40000;
            case "remote_mirror" -> 50000;
            case "quartz_bathtub" -> 3000;
            case "quartz_table" -> 1200;
            case "quartz_low_table" -> 900;
            case "chandelier" -> 800;
            case "golden_chandelier" -> 2500;
            case "candelabra" -> 1200;
            case "red_carpet" -> 60;
            case "beer_mug" -> 60;
            case "empty_mug" -> 20;
            case "plate" -> 60;
            case "armchair" -> 300;
            case "sofa" -> 400;
            case "fireplace" -> 150;
            case "grand_fireplace" -> 2000;
            case "guild_banner", "hanging_guild_banner" -> 500;
            case "elven_chair" -> 450;
            case "elven_table" -> 600;
            case "elven_bed" -> 900;
            case "elven_lantern" -> 350;
            case "elven_chest" -> 800;
            case "elven_bookshelf" -> 500;
            case "elven_wall_shelf" -> 250;
            case "elven_cubby_shelf" -> 550;
            default -> 0;
        };
    }

    /**
     * Linear scan over ITEMS comparing by identity; each d.get() resolves a deferred holder, so
     * this must not run before item registration completes. ITEMS holds ten entries per wood
     * (eight furniture kinds plus two shelf kinds) as well as every fixed piece.
     */
    public static boolean isFurniture(Item item) {
        for (DeferredItem<? extends Item> d : ITEMS) {
            if (d.get() == item) {
                return true;
            }
        }
        return false;
    }
}
