/*
 * Registers the mod's structure types and structure piece types in two deferred registers under
 * the zalvoro namespace. Structure types go through the private helper type, which turns a codec
 * supplier into a StructureType whose codec() returns that codec, while piece types are
 * constructor references that rebuild a piece from saved chunk data. The two lists do not pair one
 * to one: seventeen structure types and sixteen piece types are registered here. Both registers
 * must fire before any holder's get() is called, and the id strings are what worldgen data and
 * saved chunks refer to, so renaming one cuts those links.
 */
package com.zalvoro.registry;

import com.mojang.serialization.MapCodec;
import com.zalvoro.cemetery.CemeteryPiece;
import com.zalvoro.cemetery.CemeteryStructure;
import com.zalvoro.colosseum.ColosseumPiece;
import com.zalvoro.colosseum.ColosseumStructure;
import com.zalvoro.dragon.IceDragonLairPiece;
import com.zalvoro.dragon.IceDragonLairStructure;
import com.zalvoro.dragon.WhiteDragonLairStructure;
import com.zalvoro.dwarf.village.DwarfHoldPiece;
import com.zalvoro.dwarf.village.DwarfHoldStructure;
import com.zalvoro.dwarf.village.RuinedDwarfCityStructure;
import com.zalvoro.elf.city.ElfCityPiece;
import com.zalvoro.elf.city.ElfCityStructure;
import com.zalvoro.guu.GuuLairPiece;
import com.zalvoro.guu.GuuLairStructure;
import com.zalvoro.human.village.ArchmageTowerPiece;
import com.zalvoro.human.village.HumanVillagePiece;
import com.zalvoro.human.village.HumanVillageStructure;
import com.zalvoro.lizard.village.LizardVillagePiece;
import com.zalvoro.lizard.village.LizardVillageStructure;
import com.zalvoro.lycan.village.LycanVillagePiece;
import com.zalvoro.lycan.village.LycanVillageStructure;
import com.zalvoro.monster.camp.BruteCampPiece;
import com.zalvoro.monster.camp.BruteCampStructure;
import com.zalvoro.theocracy.RuinedHamletPiece;
import com.zalvoro.theocracy.RuinedHamletStructure;
import com.zalvoro.tomb.GreatTombPiece;
import com.zalvoro.tomb.GreatTombStructure;
import com.zalvoro.tribe.camp.TribeCampPiece;
import com.zalvoro.tribe.camp.TribeCampStructure;
import com.zalvoro.worldgen.BroodNestPiece;
import com.zalvoro.worldgen.BroodNestStructure;
import com.zalvoro.worldgen.QuagoaVillagePiece;
import com.zalvoro.worldgen.QuagoaVillageStructure;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Structure types and structure piece types. Each type hands out its structure's codec; each piece
 * type loads its piece back from the chunk's saved data with the piece's (context, tag) constructor.
 */
public final class ModStructures {
    private ModStructures() {}

    /**
     * A structure JSON names one of these ids as its type, e.g. zalvoro:colosseum, and is decoded
     * with the codec that type returns; an id with no entry here makes that JSON fail to load.
     */
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
        DeferredRegister.create(Registries.STRUCTURE_TYPE, "zalvoro");

    /**
     * Each saved piece carries its piece type's id in its tag, so these ids must stay stable: a
     * piece saved under zalvoro:cemetery_piece is rebuilt with CemeteryPiece's (context, tag)
     * constructor when its chunk loads.
     */
    public static final DeferredRegister<StructurePieceType> PIECES =
        DeferredRegister.create(Registries.STRUCTURE_PIECE, "zalvoro");

    // ── Structure types ──
    // Each type hands out its structure's codec; the codec is read when the type is created.
    private static <S extends Structure> DeferredHolder<StructureType<?>, StructureType<S>> type(
            String name, Supplier<MapCodec<S>> codec) {
        // The codec arrives as a Supplier, so a structure class such as HumanVillageStructure is
        // not initialized while ModStructures' static fields are built, only when the register
        // runs this lambda.
        return STRUCTURE_TYPES.register(name, () -> {
            // Calling the supplier once here and capturing c means every later codec() call on the
            // type returns the same MapCodec instance.
            MapCodec<S> c = codec.get();
            // StructureType has the single method codec(), so this lambda is the whole type and
            // holds no other state.
            StructureType<S> type = () -> c;
            return type;
        });
    }

    /**
     * Each holder below names its structure class's CODEC inside a lambda, so the order of these
     * fields fixes only the order of registration, not when the structure classes load.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<HumanVillageStructure>> HUMAN_VILLAGE =
        type("human_village", () -> HumanVillageStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<ColosseumStructure>> COLOSSEUM =
        type("colosseum", () -> ColosseumStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<LycanVillageStructure>> LYCAN_VILLAGE =
        type("lycan_village", () -> LycanVillageStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<LizardVillageStructure>> LIZARD_VILLAGE =
        type("lizard_village", () -> LizardVillageStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<RuinedHamletStructure>> RUINED_HAMLET =
        type("ruined_hamlet", () -> RuinedHamletStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<CemeteryStructure>> CEMETERY =
        type("cemetery", () -> CemeteryStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<QuagoaVillageStructure>> QUAGOA_VILLAGE =
        type("quagoa_village", () -> QuagoaVillageStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<BroodNestStructure>> BROOD_NEST =
        type("brood_nest", () -> BroodNestStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<GuuLairStructure>> GUU_LAIR =
        type("guu_lair", () -> GuuLairStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<IceDragonLairStructure>> ICE_DRAGON_LAIR =
        type("ice_dragon_lair", () -> IceDragonLairStructure.CODEC);

    /**
     * WHITE_DRAGON_LAIR and RUINED_DWARF_CITY are the two structure types with no piece type named
     * after them in this class.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<WhiteDragonLairStructure>> WHITE_DRAGON_LAIR =
        type("white_dragon_lair", () -> WhiteDragonLairStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<ElfCityStructure>> ELF_CITY =
        type("elf_city", () -> ElfCityStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<TribeCampStructure>> TRIBE_CAMP =
        type("tribe_camp", () -> TribeCampStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<BruteCampStructure>> BRUTE_CAMP =
        type("brute_camp", () -> BruteCampStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<DwarfHoldStructure>> DWARF_HOLD =
        type("dwarf_hold", () -> DwarfHoldStructure.CODEC);

    public static final DeferredHolder<StructureType<?>, StructureType<RuinedDwarfCityStructure>> RUINED_DWARF_CITY =
        type("ruined_dwarf_city", () -> RuinedDwarfCityStructure.CODEC);

    /**
     * GREAT_TOMB closes the structure types; a structure added later needs its type here and, if
     * it saves pieces of a new class, a piece type below.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<GreatTombStructure>> GREAT_TOMB =
        type("great_tomb", () -> GreatTombStructure.CODEC);

    // ── Piece types ──
    public static final DeferredHolder<StructurePieceType, StructurePieceType> HUMAN_VILLAGE_PIECE =
        PIECES.register("human_village_piece", () -> HumanVillagePiece::new);

    /**
     * ArchmageTowerPiece has its own id beside the human village piece, so a saved tower tag comes
     * back as an ArchmageTowerPiece and not as a village piece.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> ARCHMAGE_TOWER_PIECE =
        PIECES.register("archmage_tower_piece", () -> ArchmageTowerPiece::new);

    /**
     * Piece ids end in _piece, which keeps each distinct from the structure type id of the same
     * name, though the two sit in separate registries, so sharing a name would not clash.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> COLOSSEUM_PIECE =
        PIECES.register("colosseum_piece", () -> ColosseumPiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> LYCAN_VILLAGE_PIECE =
        PIECES.register("lycan_village_piece", () -> LycanVillagePiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> LIZARD_VILLAGE_PIECE =
        PIECES.register("lizard_village_piece", () -> LizardVillagePiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> RUINED_HAMLET_PIECE =
        PIECES.register("ruined_hamlet_piece", () -> RuinedHamletPiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> CEMETERY_PIECE =
        PIECES.register("cemetery_piece", () -> CemeteryPiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> QUAGOA_VILLAGE_PIECE =
        PIECES.register("quagoa_village_piece", () -> QuagoaVillagePiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> BROOD_NEST_PIECE =
        PIECES.register("brood_nest_piece", () -> BroodNestPiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> GUU_LAIR_PIECE =
        PIECES.register("guu_lair_piece", () -> GuuLairPiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> ICE_DRAGON_LAIR_PIECE =
        PIECES.register("ice_dragon_lair_piece", () -> IceDragonLairPiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> ELF_CITY_PIECE =
        PIECES.register("elf_city_piece", () -> ElfCityPiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> TRIBE_CAMP_PIECE =
        PIECES.register("tribe_camp_piece", () -> TribeCampPiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> BRUTE_CAMP_PIECE =
        PIECES.register("brute_camp_piece", () -> BruteCampPiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> DWARF_HOLD_PIECE =
        PIECES.register("dwarf_hold_piece", () -> DwarfHoldPiece::new);

    /**
     * The constructor reference is called for every saved piece of this type when its chunk's
     * structure data loads, so the constructor must read back all that the piece wrote.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> GREAT_TOMB_PIECE =
        PIECES.register("great_tomb_piece", () -> GreatTombPiece::new);
}
