package com.zalvoro.furniture;

import com.zalvoro.ZalvoRo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * The moving parts of the furniture containers that open: a lid for the chests, and the doors
 * and drawers of each wood's cupboard and nightstand, among others, keyed by block id.
 */
public final class StorageParts {

    private StorageParts() {}

    public enum Motion {
        LID,
        DOOR_LEFT,
        DOOR_RIGHT,
        /** Slides straight out of the block. */
        DRAWER,
        /** The amphora's stopper. */
        CORK,
        /** Slides instead of swinging on a hinge. */
        SLIDE
    }

    public record Part(ResourceLocation model, Motion motion, float x, float y, float z, float amount) {
        /**
         * The model for the given chest half: the plain model for a single chest, otherwise the
         * model suffixed with the half's name.
         */
        public ResourceLocation model(ChestType type) {
            // Vanilla serializes the halves as "left" and "right", so a joined chest half uses for
            // example block/elven_chest_lid_left.
            return type == ChestType.SINGLE ? this.model : this.model.withSuffix("_" + type.getSerializedName());
        }
    }

    /** Something whose parts are drawn as far open as it is. */
    public interface Openable {

        /** How far open the parts are at the given partial tick. */
        float getOpenness(float partialTick);
    }

    /**
     * Keyed by block path without namespace. Lists keep insertion order, so the first part added
     * sets the sound.
     */
    private static final Map<String, List<Part>> PARTS = new HashMap<>();

    static {
        // Lids hinge at x 0 with the given height and depth and swing 90 degrees.
        lid("elven_chest", 10.0F, 15.5F);
        lid("hide_chest", 10.0F, 15.51F);
        lid("bone_chest", 10.0F, 15.0F);
        lid("dwarven_strongbox", 11.0F, 15.75F);
        lid("re_estize_chest", 10.0F, 15.5F);
        lid("argland_basket", 11.0F, 15.0F);
        for (FurnitureWood w : FurnitureWood.values()) {
            var cupboard = w.id + "_cupboard";
            var nightstand = w.id + "_nightstand";
            // Cupboard doors hinge near opposite edges (0.5 and 15.5) and swing 105 degrees. The
            // nightstand drawers slide out by different amounts.
            add(cupboard, part(cupboard + "_door_left", Motion.DOOR_LEFT, 0.5F, 0.0F, 0.2F, 105.0F));
            add(cupboard, part(cupboard + "_door_right", Motion.DOOR_RIGHT, 15.5F, 0.0F, 0.2F, 105.0F));
            add(nightstand, part(nightstand + "_drawer_top", Motion.DRAWER, 0.0F, 0.0F, 0.0F, 6.5F));
            add(nightstand, part(nightstand + "_drawer_low", Motion.DRAWER, 0.0F, 0.0F, 0.0F, 3.5F));
        }
        add("baharuth_amphora", part("baharuth_amphora_cork", Motion.CORK, 8.0F, 16.0F, 8.0F, 3.5F));
        // The coffin's two lids differ only by z, 0 at the head and 16 at the foot.
        add("coffin", part("coffin_head_lid", Motion.SLIDE, 0.0F, 0.0F, 0.0F, 8.0F));
        add("coffin", part("coffin_foot_lid", Motion.SLIDE, 0.0F, 0.0F, 16.0F, 8.0F));
    }

    private static Part part(String model, Motion motion, float x, float y, float z, float amount) {
        return new Part(ZalvoRo.id("block/" + model), motion, x, y, z, amount);
    }

    private static void lid(String id, float y, float depth) {
        add(id, part(id + "_lid", Motion.LID, 0.0F, y, depth, 90.0F));
    }

    private static void add(String id, Part part) {
        // Calling this again for the same id appends another part rather than replacing one.
        PARTS.computeIfAbsent(id, k -> new ArrayList<>()).add(part);
    }

    /** The moving parts of a block, or null for blocks that have none. */
    @Nullable public static List<Part> of(Block block) {
        var key = BuiltInRegistries.BLOCK.getKey(block);
        // Only blocks in this mod's namespace are looked up, so a block from another mod with the
        // same path never matches.
        return "zalvoro".equals(key.getNamespace()) ? PARTS.get(key.getPath()) : null;
    }

    /** Every part model, with the per-half variants for chests that can join. */
    public static List<ResourceLocation> models() {
        List<ResourceLocation> out = new ArrayList<>();
        PARTS.forEach((id, parts) -> {
            // Only ids registered as a FurnitureChestBlock get per-half models. For these, each
            // part yields one model per ChestType value (three in vanilla), and any other block
            // yields one.
            boolean joins = BuiltInRegistries.BLOCK.get(ZalvoRo.id(id)) instanceof FurnitureChestBlock;
            for (var p : parts) for (var t : ChestType.values()) if (joins || t == ChestType.SINGLE) out.add(p.model(t));
        });
        return out;
    }

    /** The sound of opening or closing, chosen by the first part's motion. */
    public static SoundEvent sound(List<Part> parts, boolean open) {
        // The list must not be empty, because get(0) would throw. The switch covers every Motion,
        // so a new constant must be given a sound here.
        return switch (parts.get(0).motion()) {
            case LID -> open ? SoundEvents.CHEST_OPEN : SoundEvents.CHEST_CLOSE;
            case DOOR_LEFT, DOOR_RIGHT -> open ? SoundEvents.WOODEN_DOOR_OPEN : SoundEvents.WOODEN_DOOR_CLOSE;
            case DRAWER, CORK -> open ? SoundEvents.BARREL_OPEN : SoundEvents.BARREL_CLOSE;
            case SLIDE -> open ? SoundEvents.WOODEN_TRAPDOOR_OPEN : SoundEvents.WOODEN_TRAPDOOR_CLOSE;
        };
    }
}
