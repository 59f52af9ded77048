package com.zalvoro.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Hides the model's own decorative parts under each armor slot that has an item equipped, and shows
 * them again when the slot is empty. Parts are looked up by name; names the model doesn't have are
 * skipped, and parts not named here are left untouched.
 */
final class ArmorHiding {

    /**
     * Parts hidden while a helmet is worn. Names missing from a model are skipped, so one list
     * serves every model.
     */
    private static final String[] HELMET = {
            "h_mane0", "h_mane1",
            "h_mane2_r", "h_mane2_l",
            "h_mane3", "h_crest", "h_mane",
            "h_shag", "h_hairtop",
            "h_crown",
            "h_brow", "h_spines", "h_dome", "hood",
            "ear_r", "ear_l",
    };

    /** Parts hidden while a chest piece is worn. */
    private static final String[] CHEST = {
            "c_bq0", "c_bq1", "c_bq2", "c_bq3",
            "c_hump", "c_collar",
            "c_flank_r", "c_flank_l",
            "c_aq_r", "c_aq_l",
            "c_sq_r", "c_sq_l",
            "c_mantle",
            "c_shag_front", "c_shag_back", "c_shag_r", "c_shag_l",
            "c_shoulder", "c_bracer", "c_necklace", "c_band", "c_scutes", "c_ruff", "c_mane",
    };

    /** Parts hidden while leggings are worn. */
    private static final String[] LEGS = {
            "l_lq_r", "l_lq_l",
            "l_loin", "l_wrap", "l_robe",
    };

    /** Parts hidden while boots are worn. */
    private static final String[] FEET = {
            "f_toes", "f_talons", "toes_r", "toes_l",
    };

    /**
     * Filled once in the constructor; after that, apply only toggles visibility, so parts added to
     * the model later are not tracked.
     */
    private final List<ModelPart> helmet = new ArrayList<>();
    private final List<ModelPart> chest = new ArrayList<>();
    private final List<ModelPart> legs = new ArrayList<>();
    private final List<ModelPart> feet = new ArrayList<>();

    ArmorHiding(HumanoidModel<?> model) {
        // Only direct children of these six root parts are searched; deeper nesting is not found,
        // except for the extra arms below.
        for (ModelPart base : new ModelPart[] {model.head, model.body, model.rightArm, model.leftArm,
                model.rightLeg, model.leftLeg}) {
            // A name found under several roots adds each part it matches to the list.
            collect(base, HELMET, helmet);
            collect(base, CHEST, chest);
            collect(base, LEGS, legs);
            collect(base, FEET, feet);
        }
        // Chest parts on the extra arms attached to the body, if the model has them.
        for (String arm2 : new String[] {"arm2_r", "arm2_l"}) {
            // Extra arms take only chest parts; helmet, leg and foot names under them are ignored.
            if (model.body.hasChild(arm2)) collect(model.body.getChild(arm2), CHEST, chest);
        }
    }

    private static void collect(ModelPart parent, String[] names, List<ModelPart> out) {
        for (String n : names) {
            // hasChild first: getChild throws for a missing name.
            if (parent.hasChild(n)) out.add(parent.getChild(n));
        }
    }

    /** Shows each slot's parts only while that slot is empty. */
    void apply(LivingEntity entity) {
        // Visibility is set on every call in both directions, so parts reappear as soon as the
        // slot empties without any separate reset.
        show(helmet, entity.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        show(chest, entity.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        show(legs, entity.getItemBySlot(EquipmentSlot.LEGS).isEmpty());
        show(feet, entity.getItemBySlot(EquipmentSlot.FEET).isEmpty());
    }

    private static void show(List<ModelPart> parts, boolean visible) {
        for (ModelPart p : parts) p.visible = visible;
    }
}
