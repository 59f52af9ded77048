package com.zalvoro.client.render;

import com.zalvoro.client.RaceAppearance;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.monster.TalpianEntity;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RacialForm;
import com.zalvoro.rpg.SubRace;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Armour model for mobs, built from a {@link MobArmorSource} tree. Each
 * equipment slot's parts are shown through group visibility; skirts, capes,
 * wings, halos and lord wings are animated on top of the base pose.
 */
public final class MobArmorModel extends HumanoidModel<LivingEntity> {

    /** An animated part with its rest pose and leg-swing factor. */
    private record Moving(ModelPart part, PartPose rest, float swing) {}

    /**
     * One list per slot, since jointed limbs hold a group both on the limb and on its lower
     * segment.
     */
    private final Map<EquipmentSlot, List<ModelPart>> groups = new EnumMap<>(EquipmentSlot.class);
    private final List<Moving> skirts = new ArrayList<>();
    private final List<Moving> capes = new ArrayList<>();
    private final List<Moving> wings = new ArrayList<>();
    private final List<Moving> halos = new ArrayList<>();
    private final List<ModelPart> horns = new ArrayList<>();
    /** At most one lord wing set, found on the first group holding both wings. */
    private final List<LordWings> lordWings = new ArrayList<>();
    /** Shin sections to bend with the leg; null on a flat rig. */
    private final @Nullable ModelPart rightShin, leftShin;

    public MobArmorModel(ModelPart root, MobArmorSource src, MobArmorRig.Frame frame) {
        super(root);
        for (MobArmorSource.Limb l : MobArmorSource.Limb.values()) {
            ModelPart limb = root.getChild(l.part);
            collectGroups(limb);
            // The lower segment carries its own slot groups; flat limbs have no "seg" child.
            if (limb.hasChild("seg")) collectGroups(limb.getChild("seg")); // jointed only
            MobArmorSource.LimbSource ls = src.limbs.get(l);
            for (MobArmorSource.Piece p : ls.pieces) {
                // Core pieces get no role handling here.
                if (p.core) continue;
                // On a jointed rig, pieces below the split sit in the lower segment.
                boolean low = frame.jointed()
                    && MobArmorRig.lower(ls, l, p.pose.y);
                // Must match the structure the rig built: same segment choice and group naming, or
                // getChild fails.
                ModelPart parent = (low ? limb.getChild("seg") : limb).getChild(MobArmorRig.group(p.slot));
                ModelPart part = parent.getChild(p.name);
                switch (p.role) {
                    case SKIRT -> skirts.add(new Moving(part, part.storePose(), p.swing));
                    case CAPE -> capes.add(new Moving(part, part.storePose(), p.swing));
                    case HORN -> horns.add(part);
                    case WINGS -> wings.add(new Moving(part, part.storePose(), 0f));
                    case HALO -> halos.add(new Moving(part, part.storePose(), 0f));
                    case LORD_WINGS -> {
                        // Both wings must exist under the same parent before LordWings is built.
                        if (lordWings.isEmpty()
                            && parent.hasChild("wing_right") && parent.hasChild("wing_left"))
                            lordWings.add(new LordWings(parent));
                    }
                    default -> {} // static bulk comes from the slot group
                }
            }
        }
        boolean jointed = frame.jointed();
        // Assumes a jointed rig always gives both legs a "seg" child.
        this.rightShin = jointed ? rightLeg.getChild("seg") : null;
        this.leftShin = jointed ? leftLeg.getChild("seg") : null;
    }

    private void collectGroups(ModelPart parent) {
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            String g = MobArmorRig.group(slot);
            if (parent.hasChild(g))
                groups.computeIfAbsent(slot, k -> new ArrayList<>()).add(parent.getChild(g));
        }
    }

    /** Shows only the given slot's parts; capes hide on tailed wearers and
     *  horn pieces on horned ones. */
    public MobArmorModel prepare(LivingEntity wearer, EquipmentSlot slot) {
        return prepare(slot, backClear(wearer), horned(wearer));
    }

    /** Same, from already-resolved wearer facts. */
    public MobArmorModel prepare(EquipmentSlot slot, boolean tailed, boolean horned) {
        // Slots with no group keep nothing visible, so a slot missing from the map shows no group
        // parts.
        for (var e : groups.entrySet())
            for (ModelPart g : e.getValue()) g.visible = e.getKey() == slot;
        // Cape and horn visibility is set on every call, so it never carries over from an earlier
        // wearer.
        for (Moving c : capes) c.part().visible = !tailed;
        for (ModelPart h : horns) h.visible = !horned;
        return this;
    }

    /** Poses the moving pieces from their rest poses; skirts and capes
     *  cancel the body's pitch. */
    public void animate(float limbSwingAmount, float ageInTicks) {
        // Subtracting body pitch keeps skirts hanging level while the torso leans.
        for (Moving s : skirts)
            s.part().xRot = s.rest().xRot - body.xRot
                + limbSwingAmount * s.swing();
        // Capes add a slow idle sway of at most 0.03 radians on top of leg swing.
        for (Moving c : capes)
            c.part().xRot = c.rest().xRot
                + limbSwingAmount * c.swing()
                + Mth.sin(ageInTicks * 0.06f) * 0.03f
                - body.xRot;
        // Wings beat gently around their rest pose.
        float flap = Mth.sin(ageInTicks * 0.12f) * 0.1f;
        for (Moving w : wings) {
            // signum pushes each wing outward along its rest tilt; a wing resting at 0 stays
            // still.
            w.part().zRot = w.rest().zRot + Math.signum(w.rest().zRot) * flap;
            w.part().yRot = w.rest().yRot + Math.signum(w.rest().yRot) * flap * 0.5f;
        }
        for (LordWings w : lordWings) {
            // Lord wings use a fixed 0.3 factor, not the leg swing.
            w.pose(false, ageInTicks, 0.3f);
        }
        for (Moving h : halos) {
            h.part().yRot = ageInTicks * 0.03f;   // slow spin
        }
        // Shins bend with the leg's swing.
        if (rightShin != null) rightShin.xRot = .1f + Math.max(0, -rightLeg.xRot) * .6f;
        if (leftShin != null) leftShin.xRot = .1f + Math.max(0, -leftLeg.xRot) * .6f;
    }

    /** Player body types that end in a tail, so the cape gives way. */
    private static final Set<String> TAILED_BODIES =
        Set.of("insectoid", "ferrat", "ophidian", "dragonoid", "vermian", "talpian");

    /**
     * True when the wearer has a tail, so capes are hidden.
     */
    static boolean backClear(LivingEntity e) {
        if (e instanceof LizardmanEntity || e instanceof TalpianEntity)
            return true;   // always ends in a tail
        if (e instanceof AbstractClientPlayer p) {
            String body = RaceAppearance.bodyOf(p);
            // A tailed body name or lizard look wins before race, lineage and form are checked.
            if (body != null && TAILED_BODIES.contains(body)
                || RaceAppearance.looksLikeLizard(p)) return true;
            return tailed(RaceAppearance.raceOf(p), RaceAppearance.subRaceOf(p),
                RaceAppearance.formOf(p));
        }
        if (e instanceof CustomNpcEntity npc) {
            var r = npc.getRace();
            // These NPC races count as tailed whatever their form; for players, dragonoids need
            // the dragon form.
            return r == Race.FERRAT || r == Race.VERMIAN || r == Race.DRAGONOID
                || tailed(r, npc.getLineage(), npc.form());
        }
        return false;
    }

    /** Race, lineage and form combinations that have a tail. */
    private static boolean tailed(@Nullable Race r,
                                  @Nullable SubRace sub,
                                  @Nullable RacialForm form) {
        return sub == SubRace.ARCHDEMON
            || r == Race.LIZARDMAN || r == Race.OPHIDIAN || r == Race.INSECTOID
            || (r == Race.LYCANTHROPE && form == RacialForm.WOLF)
            || (r == Race.DRAGONOID && form == RacialForm.DRAGON);
    }

    /** Whether the wearer is a succubus. */
    static boolean horned(LivingEntity e) {
        // Players are read from their appearance data, NPCs from their lineage; any other entity
        // is never horned.
        if (e instanceof AbstractClientPlayer p)
            return RaceAppearance.subRaceOf(p) == SubRace.SUCCUBUS;
        return e instanceof CustomNpcEntity npc
            && npc.getLineage() == SubRace.SUCCUBUS;
    }
}
