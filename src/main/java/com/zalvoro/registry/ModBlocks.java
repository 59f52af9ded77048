/*
 * Declares the mod's blocks through a NeoForge deferred register. Each public field pairs an id
 * with a supplier that builds the block and its behaviour properties when the register runs, and
 * the field's DeferredBlock returns the built block afterwards. Private helpers supply the
 * property sets shared by the tanned hide family and by the experience and skill crystal families,
 * and two bud helpers build the cluster-shaped crystal stages. Two suppliers read other entries:
 * the tanned hide stairs call get() on the base block, and the budding skill crystal receives the
 * four skill bud holders.
 */
package com.zalvoro.registry;

import com.zalvoro.block.ArmageddonEvilBlock;
import com.zalvoro.block.BuddingCrystalBlock;
import com.zalvoro.block.DwarvenAnvilBlock;
import com.zalvoro.block.GoldCoinPileBlock;
import com.zalvoro.block.GuildQuestBoardBlock;
import com.zalvoro.block.GuildTeleporterBlock;
import com.zalvoro.block.PortcullisBlock;
import com.zalvoro.block.RuneTableBlock;
import com.zalvoro.block.SilkCocoonBlock;
import com.zalvoro.block.SpellTableBlock;
import com.zalvoro.block.StrawBeddingBlock;
import com.zalvoro.cemetery.CoffinBlock;
import com.zalvoro.cemetery.TombstoneBlock;
import com.zalvoro.tomb.GreatTombSealBlock;

import net.minecraft.world.level.block.AmethystBlock;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registrations; the private constructor keeps it from being instantiated.
 */
public final class ModBlocks {
    private ModBlocks() {}

    /**
     * Every name registered below becomes an id under the "zalvoro" namespace, so changing
     * this string renames every block and breaks worlds and assets that refer to the old ids.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("zalvoro");

    /** The Guild Quest Board. */
    public static final DeferredBlock<GuildQuestBoardBlock> GUILD_QUEST_BOARD = BLOCKS.register(
            "guild_quest_board",
            () -> new GuildQuestBoardBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0F, 3.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * Gold coin pile — only blocks the view once stacked to 8 layers; breaks when pushed
     * and has no loot table of its own.
     */
    public static final DeferredBlock<GoldCoinPileBlock> GOLD_COIN_PILE = BLOCKS.register(
            "gold_coin_pile",
            () -> new GoldCoinPileBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(0.3f)
                    .sound(SoundType.CHAIN)
                    .noOcclusion()
                    .forceSolidOff()
                    .isViewBlocking((state, level, pos) ->
                            state.getValue(GoldCoinPileBlock.LAYERS) >= 8)
                    .pushReaction(PushReaction.DESTROY)
                    .noLootTable()));

    /**
     * Spell Table — glows at light level 7.
     */
    public static final DeferredBlock<SpellTableBlock> SPELL_TABLE = BLOCKS.register(
            "spell_table",
            () -> new SpellTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .requiresCorrectToolForDrops()
                    .strength(5.0F, 1200.0F)
                    .lightLevel(state -> 7)));

    /** Tanned Hide block. */
    public static final DeferredBlock<Block> TANNED_HIDE = BLOCKS.register("tanned_hide",
            () -> new Block(hide()));
    /** Tanned Hide stair + slab, sharing the properties of {@link #TANNED_HIDE}. */
    public static final DeferredBlock<StairBlock> TANNED_HIDE_STAIRS = BLOCKS.register(
            "tanned_hide_stairs",
            () -> new StairBlock(TANNED_HIDE.get().defaultBlockState(), hide()));
    /**
     * Gets its own hide() properties and needs no base state. The stairs differ: they take
     * TANNED_HIDE's default state, so they call get() inside their supplier, and the base block
     * must already have been built by the register at that point.
     */
    public static final DeferredBlock<SlabBlock> TANNED_HIDE_SLAB = BLOCKS.register(
            "tanned_hide_slab", () -> new SlabBlock(hide()));

    /**
     * Shared by the three tanned hide blocks. A new builder is returned on every call because
     * Properties is a mutable builder, so a block that chains more settings onto its copy does not
     * change the others.
     */
    private static BlockBehaviour.Properties hide() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BROWN)
                .strength(0.8f)
                .sound(SoundType.WOOL)
                .ignitedByLava();
    }

    /**
     * The Great Tomb's seal — cannot be broken, withstands explosions and cannot be
     * moved by pistons. Drops nothing.
     */
    public static final DeferredBlock<GreatTombSealBlock> GREAT_TOMB_SEAL = BLOCKS.register(
            "great_tomb_seal",
            () -> new GreatTombSealBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1.0F, 3_600_000.0F)
                    .noLootTable()
                    .lightLevel(s -> 7)
                    .sound(SoundType.DEEPSLATE_TILES)
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * A heavy iron <b>portcullis</b>.
     */
    public static final DeferredBlock<PortcullisBlock> PORTCULLIS = BLOCKS.register(
            "portcullis",
            () -> new PortcullisBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.CHAIN)
                    .noOcclusion()));

    /**
     * <b>Straw bedding</b> — soft yellow thatch; flammable and destroyed when pushed.
     */
    public static final DeferredBlock<StrawBeddingBlock> STRAW_BEDDING = BLOCKS.register(
            "straw_bedding",
            () -> new StrawBeddingBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(0.5f)
                    .sound(SoundType.GRASS)
                    .noOcclusion()
                    .ignitedByLava()
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * The Rune Table.
     * Emits light level 5 (like an enchanting table) to make it easy to find.
     */
    public static final DeferredBlock<RuneTableBlock> RUNE_TABLE = BLOCKS.register(
            "rune_table",
            () -> new RuneTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .requiresCorrectToolForDrops()
                    .strength(3.5f, 9.0f)
                    .sound(SoundType.STONE)
                    .lightLevel(state -> 5)));

    /**
     * Crystal properties plus a constant light level of 12. As a plain AmethystBlock, it has
     * vanilla amethyst block behaviour and no growth of its own.
     */
    public static final DeferredBlock<AmethystBlock> EXPERIENCE_CRYSTAL_BLOCK = BLOCKS.register(
            "experience_crystal_block",
            () -> new AmethystBlock(crystal().lightLevel(state -> 12)));

    /**
     * randomTicks is required for the game to send random ticks to this block at all.
     * PushReaction.DESTROY makes a piston break it rather than move it. Unlike the skill variant,
     * it is built from properties alone, with no bud holders or extra number.
     */
    public static final DeferredBlock<BuddingCrystalBlock> BUDDING_EXPERIENCE_CRYSTAL = BLOCKS.register(
            "budding_experience_crystal",
            () -> new BuddingCrystalBlock(crystal().lightLevel(state -> 12).randomTicks()
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * Experience crystal stages are listed largest first. The first argument is the shape's height
     * and the second its horizontal inset, and light falls 10, 8, 6, 4 down the stages. For this
     * full cluster, the shape is 7 pixels tall and spans 3 to 13 on each horizontal axis.
     */
    public static final DeferredBlock<AmethystClusterBlock> EXPERIENCE_CRYSTAL_CLUSTER = BLOCKS.register(
            "experience_crystal_cluster",
            () -> bud(7.0F, 3.0F, 10));

    public static final DeferredBlock<AmethystClusterBlock> LARGE_EXPERIENCE_BUD = BLOCKS.register(
            "large_experience_bud",
            () -> bud(5.0F, 3.0F, 8));

    /**
     * Medium stage: 4 pixels tall with the same inset of 3, so it spans 3 to 13 horizontally, at
     * light 6.
     */
    public static final DeferredBlock<AmethystClusterBlock> MEDIUM_EXPERIENCE_BUD = BLOCKS.register(
            "medium_experience_bud",
            () -> bud(4.0F, 3.0F, 6));

    /**
     * Smallest stage: 3 pixels tall with a wider inset of 4, so its shape spans only 4 to 12
     * horizontally, and it gives light 4.
     */
    public static final DeferredBlock<AmethystClusterBlock> SMALL_EXPERIENCE_BUD = BLOCKS.register(
            "small_experience_bud",
            () -> bud(3.0F, 4.0F, 4));

    /** Skill crystal: violet instead of the white experience crystal. */
    public static final DeferredBlock<AmethystBlock> SKILL_CRYSTAL_BLOCK = BLOCKS.register(
            "skill_crystal_block",
            () -> new AmethystBlock(skillCrystal().lightLevel(state -> 7)));

    /**
     * Skill crystal stages use exactly the experience sizes but emit less light: 7, 5, 3 and 2
     * from cluster down to small bud.
     */
    public static final DeferredBlock<AmethystClusterBlock> SKILL_CRYSTAL_CLUSTER = BLOCKS.register(
            "skill_crystal_cluster",
            () -> skillBud(7.0F, 3.0F, 7));

    public static final DeferredBlock<AmethystClusterBlock> LARGE_SKILL_BUD = BLOCKS.register(
            "large_skill_bud",
            () -> skillBud(5.0F, 3.0F, 5));

    public static final DeferredBlock<AmethystClusterBlock> MEDIUM_SKILL_BUD = BLOCKS.register(
            "medium_skill_bud",
            () -> skillBud(4.0F, 3.0F, 3));

    /**
     * Same 3-tall, 4-inset shape as the small experience bud, at light 2. It is declared before
     * BUDDING_SKILL_CRYSTAL, which receives this holder and the other three skill holders.
     */
    public static final DeferredBlock<AmethystClusterBlock> SMALL_SKILL_BUD = BLOCKS.register(
            "small_skill_bud",
            () -> skillBud(3.0F, 4.0F, 2));

    /**
     * The bud holders are passed in small, medium, large, cluster order, followed by the trailing
     * 12 as given. Light 7 matches SKILL_CRYSTAL_BLOCK, not the budding experience crystal's 12.
     * randomTicks and PushReaction.DESTROY serve the same roles as on the experience variant.
     */
    public static final DeferredBlock<BuddingCrystalBlock> BUDDING_SKILL_CRYSTAL = BLOCKS.register(
            "budding_skill_crystal",
            () -> new BuddingCrystalBlock(skillCrystal().lightLevel(state -> 7).randomTicks()
                    .pushReaction(PushReaction.DESTROY), SMALL_SKILL_BUD, MEDIUM_SKILL_BUD, LARGE_SKILL_BUD,
                    SKILL_CRYSTAL_CLUSTER, 12));

    /** Armageddon's Evil block; glows while it has charges left. */
    public static final DeferredBlock<ArmageddonEvilBlock> ARMAGEDDON_EVIL = BLOCKS.register(
            "armageddon_evil",
            () -> new ArmageddonEvilBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(0.6f).sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(s -> s.getValue(ArmageddonEvilBlock.CHARGES) > 0 ? 6 : 0)
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * Blast resistance 1200 is the same as obsidian's, and PushReaction.BLOCK stops pistons from
     * moving it. requiresCorrectToolForDrops makes it drop only when mined with an appropriate
     * tool. noOcclusion lets the faces of neighbouring blocks render behind its partial model.
     */
    public static final DeferredBlock<DwarvenAnvilBlock> DWARVEN_ANVIL = BLOCKS.register(
            "dwarven_anvil",
            () -> new DwarvenAnvilBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).requiresCorrectToolForDrops()
                    .strength(5.0f, 1200.0f).sound(SoundType.ANVIL)
                    .noOcclusion().pushReaction(PushReaction.BLOCK)));

    /**
     * Guild teleporter — glows while active.
     */
    public static final DeferredBlock<GuildTeleporterBlock> GUILD_TELEPORTER = BLOCKS.register(
            "guild_teleporter",
            () -> new GuildTeleporterBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.QUARTZ)
                    .requiresCorrectToolForDrops()
                    .strength(3.0f, 1200.0f)
                    .sound(SoundType.STONE)
                    .lightLevel(s -> s.getValue(GuildTeleporterBlock.ACTIVE) ? 10 : 0)
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * A weathered tombstone.
     */
    public static final DeferredBlock<TombstoneBlock> TOMBSTONE = BLOCKS.register(
            "tombstone",
            () -> new TombstoneBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .requiresCorrectToolForDrops()
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.STONE)
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * A wooden coffin.
     */
    public static final DeferredBlock<CoffinBlock> COFFIN = BLOCKS.register(
            "coffin",
            () -> new CoffinBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * Silk cocoon — flammable, cannot be moved by pistons.
     */
    public static final DeferredBlock<SilkCocoonBlock> SILK_COCOON = BLOCKS.register(
            "silk_cocoon",
            () -> new SilkCocoonBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOL)
                    .strength(0.8F)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()
                    .pushReaction(PushReaction.BLOCK)));

    // ── Shared property builders for the experience and skill crystal families; they differ
    //    only in color, strength and light. ──

    private static BlockBehaviour.Properties crystal() {
        // Experience crystal base: white map color and strength 1.5. The one-argument strength
        // sets both hardness and blast resistance to that value. It drops only with the correct
        // tool, and each caller adds its own light level.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.SNOW).strength(1.5f).sound(SoundType.AMETHYST)
                .requiresCorrectToolForDrops();
    }

    private static BlockBehaviour.Properties skillCrystal() {
        // Same as crystal() but violet and at strength 2.0. Again, a new builder is returned per
        // call, so the lightLevel and pushReaction chained by callers stay separate.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_PURPLE).strength(2.0f).sound(SoundType.AMETHYST)
                .requiresCorrectToolForDrops();
    }

    /**
     * Builds one skill bud stage. The light argument is captured by the lambda, so each stage
     * emits its own constant level regardless of block state. forceSolidOn marks the block solid
     * despite its small shape, noOcclusion keeps neighbours rendering behind it, and
     * PushReaction.DESTROY makes pistons break it.
     */
    private static AmethystClusterBlock skillBud(float height, float horizontalOffset, int light) {
        return new AmethystClusterBlock(height, horizontalOffset,
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                        .forceSolidOn().noOcclusion().sound(SoundType.AMETHYST_CLUSTER)
                        .strength(2.0f).lightLevel(s -> light).pushReaction(PushReaction.DESTROY));
    }

    /**
     * Experience counterpart of skillBud, with a white map color and strength 1.5. For example,
     * bud(5.0F, 3.0F, 8) gives a shape 5 pixels tall, spanning 3 to 13 horizontally, with light 8.
     */
    private static AmethystClusterBlock bud(float height, float horizontalOffset, int light) {
        return new AmethystClusterBlock(height, horizontalOffset,
                BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
                        .forceSolidOn().noOcclusion().sound(SoundType.AMETHYST_CLUSTER)
                        .strength(1.5f).lightLevel(s -> light).pushReaction(PushReaction.DESTROY));
    }
}
