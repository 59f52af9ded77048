/*
 * The trade kinds a merchant can offer. Each constant carries an id that forms its translation
 * key, maps to a villager profession for rendering and can be classed as tribal. MerchantEntity
 * stores and sends a type by its ordinal, so constants should keep their order.
 */
package com.zalvoro.merchant;

import net.minecraft.network.chat.Component;

/**
 * The merchant trades. The four {@link #VILLAGE} types stand in village squares.
 */
public enum MerchantType {
    WEAPONSMITH("weaponsmith"),
    ARMORER("armorer"),
    ALCHEMIST("alchemist"),
    ARCANIST("arcanist"),
    TRIBAL("tribal"),
    LORD("lord"),
    DWARF_SMITH("dwarf_smith"),
    DWARF_ALCHEMIST("dwarf_alchemist"),
    ORC_TRIBE("orc_tribe"),
    VERMIAN_TRIBE("vermian_tribe"),
    SIMIAN_TRIBE("simian_tribe"),
    FERRAT_TRIBE("ferrat_tribe"),
    PTERIAN_TRIBE("pterian_tribe"),
    ELYTRIAN_TRIBE("elytrian_tribe"),
    OPHIDIAN_TRIBE("ophidian_tribe"),
    DRAGONOID_TRIBE("dragonoid_tribe"),
    ELF_ARCANIST("elf_arcanist"),
    ELF_ALCHEMIST("elf_alchemist"),
    ELF_SMITH("elf_smith"),
    BAFOLK_TRIBE("bafolk_tribe"),
    LYCAN_FURRIER("lycan_furrier"),
    ARACHNOID_TRIBE("arachnoid_tribe"),
    GOBLIN_TRADER("goblin_trader"),
    OGRE_TRADER("ogre_trader"),
    TROLL_TRADER("troll_trader"),
    INSECTOID_TRIBE("insectoid_tribe");

    public final String id;

    MerchantType(String id) {
        this.id = id;
    }

    /** The villager profession shown on the merchant; NONE for non-village trades. */
    public net.minecraft.world.entity.npc.VillagerProfession profession() {
        // Only the four village trades get a real profession: the alchemist shows as a cleric and
        // the arcanist as a librarian.
        return switch (this) {
            case WEAPONSMITH -> net.minecraft.world.entity.npc.VillagerProfession.WEAPONSMITH;
            case ARMORER -> net.minecraft.world.entity.npc.VillagerProfession.ARMORER;
            case ALCHEMIST -> net.minecraft.world.entity.npc.VillagerProfession.CLERIC;
            case ARCANIST -> net.minecraft.world.entity.npc.VillagerProfession.LIBRARIAN;
            default -> net.minecraft.world.entity.npc.VillagerProfession.NONE;
        };
    }

    /** Whether this is a tribal merchant. */
    public boolean tribe() {
        // The range covers the eight constants from ORC_TRIBE through DRAGONOID_TRIBE by
        // declaration order, so inserting a constant inside that span would mark it tribal.
        // Bafolk, arachnoid and insectoid are listed separately.
        return (this.ordinal() >= ORC_TRIBE.ordinal() && this.ordinal() <= DRAGONOID_TRIBE.ordinal())
                || this == BAFOLK_TRIBE || this == ARACHNOID_TRIBE || this == INSECTOID_TRIBE;
    }

    public Component displayName() {
        // E.g. DWARF_SMITH uses the key merchant.zalvoro.dwarf_smith.
        return Component.translatable("merchant.zalvoro." + id);
    }

    public static MerchantType byOrdinal(int i) {
        MerchantType[] v = values();
        // Clamps to the valid range, e.g. -1 gives WEAPONSMITH and 99 gives INSECTOID_TRIBE.
        return v[Math.max(0, Math.min(v.length - 1, i))];
    }

    /**
     * The order matches the stand offsets in MerchantSpawner, and the same array feeds random
     * natural spawns and the village check in MerchantEntity.tick.
     */
    public static final MerchantType[] VILLAGE = new MerchantType[] {
            WEAPONSMITH, ARMORER, ALCHEMIST, ARCANIST
    };
}
