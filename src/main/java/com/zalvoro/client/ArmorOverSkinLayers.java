package com.zalvoro.client;

import com.zalvoro.client.render.AccessoryRenderer;

import javax.annotation.Nullable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Hides the player's skin overlay layers (hat, jacket, sleeves, pants) where equipment or rendered
 * Curios accessories cover them. The Pre/Post render events switch the covered model parts off for
 * the duration of the player's render and restore their previous visibility afterwards.
 */
public final class ArmorOverSkinLayers {

    private ArmorOverSkinLayers() {}

    /**
     * One bit per skin overlay region; SLEEVES and PANTS combine both sides.
     */
    private static final int HAT = 0x1, JACKET = 0x2, LEFT_SLEEVE = 0x4, RIGHT_SLEEVE = 0x8,
            LEFT_PANTS = 0x10, RIGHT_PANTS = 0x20, SLEEVES = LEFT_SLEEVE | RIGHT_SLEEVE, PANTS = LEFT_PANTS | RIGHT_PANTS;

    /**
     * The player whose render is in progress; set only in Pre when something is covered, cleared
     * in Post.
     */
    @Nullable private static Player rendering;
    private static int covered;

    /** Bit mask of skin regions one player's equipment covers. */
    private static int covered(Player player) {
        int m = 0;
        if (!player.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) m |= HAT;
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (chest.getItem() instanceof ArmorItem) m |= JACKET | SLEEVES; // armor covers torso and sleeves
        else if (!chest.isEmpty()) m |= JACKET; // other chest items cover the torso only
        if (!player.getItemBySlot(EquipmentSlot.LEGS).isEmpty()
                || !player.getItemBySlot(EquipmentSlot.FEET).isEmpty()) m |= PANTS;
        // rendered Curios accessories add the regions their type covers
        ICuriosItemHandler inv = CuriosApi.getCuriosInventory(player).orElse(null);
        if (inv == null) return m;
        for (ICurioStacksHandler stacks : inv.getCurios().values()) {
            for (int i = 0; i < stacks.getSlots(); i++) {
                // A slot whose render flag is off adds no coverage; slots beyond the renders list
                // count as rendered.
                if (i < stacks.getRenders().size() && !stacks.getRenders().get(i)) continue;
                // A cosmetic stack takes precedence over the real stack in the same slot index.
                ItemStack s = stacks.hasCosmetic() ? stacks.getCosmeticStacks().getStackInSlot(i) : ItemStack.EMPTY;
                if (s.isEmpty()) s = stacks.getStacks().getStackInSlot(i);
                if (s.isEmpty()) continue;
                AccessoryRenderer.Type type = AccessoryRenderer.typeOf(s.getItem());
                if (type == null) continue;
                // rings and bracelets alternate arms by slot index
                m |= switch (type) {
                    case RING -> i % 2 == 0 ? RIGHT_SLEEVE : LEFT_SLEEVE;
                    case GAUNTLETS, GAUNTLET_PAIR -> SLEEVES; // both hands
                    case BRACELET -> i % 2 == 0 ? LEFT_SLEEVE : RIGHT_SLEEVE;
                    case CUIRASS -> JACKET | SLEEVES;
                    case BACKPACK, CLOAK, AMULET, NECKLACE -> JACKET;
                    case HEAD -> HAT;
                };
            }
        }
        return m;
    }

    /** True while the given player is being rendered and the part's region is covered. */
    public static boolean hides(Player who, PlayerModelPart part) {
        // Identity comparison: only the player currently between Pre and Post gets parts hidden.
        if (who != rendering) return false;
        int bit = switch (part) {
            case HAT -> HAT;
            case JACKET -> JACKET;
            case LEFT_SLEEVE -> LEFT_SLEEVE;
            case RIGHT_SLEEVE -> RIGHT_SLEEVE;
            case LEFT_PANTS_LEG -> LEFT_PANTS;
            case RIGHT_PANTS_LEG -> RIGHT_PANTS;
            default -> 0;
        };
        return (covered & bit) != 0;
    }

    @Nullable private static PlayerModel<AbstractClientPlayer> hidden;
    /**
     * Saved visibility in the order hat, jacket, left sleeve, right sleeve, left pants, right
     * pants; Post restores from the same indices.
     */
    private static final boolean[] WERE = new boolean[6]; // hat, jacket, l/r sleeve, l/r pants

    @SuppressWarnings("unchecked")
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        int m = covered(player);
        // Reset first so a player with nothing covered is never treated as the one rendering.
        rendering = null;
        // With no coverage nothing is saved and hidden stays as is, so Post restores only a model
        // this class changed.
        if (m == 0) return;

        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        WERE[0] = model.hat.visible;
        WERE[1] = model.jacket.visible;
        WERE[2] = model.leftSleeve.visible;
        WERE[3] = model.rightSleeve.visible;
        WERE[4] = model.leftPants.visible;
        WERE[5] = model.rightPants.visible;
        hidden = model;
        rendering = player;
        covered = m;
        if ((m & HAT) != 0) model.hat.visible = false;
        if ((m & JACKET) != 0) model.jacket.visible = false;
        if ((m & LEFT_SLEEVE) != 0) model.leftSleeve.visible = false;
        if ((m & RIGHT_SLEEVE) != 0) model.rightSleeve.visible = false;
        if ((m & LEFT_PANTS) != 0) model.leftPants.visible = false;
        if ((m & RIGHT_PANTS) != 0) model.rightPants.visible = false;
    }

    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        rendering = null;
        PlayerModel<AbstractClientPlayer> model = hidden;
        // Restores only when Post comes for the same model that Pre changed, which keeps
        // visibility saved from one renderer off another.
        if (model == null || model != event.getRenderer().getModel()) return;
        // restore the visibility saved in the Pre event
        model.hat.visible = WERE[0];
        model.jacket.visible = WERE[1];
        model.leftSleeve.visible = WERE[2];
        model.rightSleeve.visible = WERE[3];
        model.leftPants.visible = WERE[4];
        model.rightPants.visible = WERE[5];
        hidden = null;
    }
}
