package com.zalvoro.client.render;

import com.zalvoro.item.gear.MobArmorLook;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.EquipmentSlot;

/** The {@link MobArmorLook} -> {@link MobArmorSource} table: one hand-authored armor
 *  definition per look, built on first use and cached. */
public final class MobArmorDefs {

    private MobArmorDefs() {}

    /**
     * Filled lazily by cached(); each look gets at most one entry, and it is built on its first
     * request.
     */
    private static final Map<MobArmorLook, MobArmorSource> CACHE = new EnumMap<>(MobArmorLook.class);
    private static final float WING_LIFT = 0.42F;
    private static final float WING_SWEEP = 0.35F;

    /** The memoized source for {@code look}, built once. */
    static MobArmorSource cached(MobArmorLook look) {
        // source() never returns null for a listed look, so every first call stores an entry and
        // later calls return that same instance.
        return CACHE.computeIfAbsent(look, MobArmorDefs::source);
    }

    /** The hand-authored definition for {@code look}. */
    public static MobArmorSource source(MobArmorLook look) {
        // This switch expression over the enum must cover every constant, so adding a MobArmorLook
        // without a case here fails to compile.
        return switch (look) {
            case DEATH_KNIGHT -> deathKnight();
            case DEATH_WARRIOR -> deathWarrior();
            case GILDED_TROLL -> gorvak();
            case WILD_WARRIOR -> guu();
            case ARCHANGEL -> archangel();
            case DOOM_LORD -> doomLord();
            case OBSERVATION -> observation();
            case HERMES -> hermes();
            case ULTIMATE_NECROMANCER -> ultimateNecromancer();
            case ACTOR_UNIFORM -> actorUniform();
            case SHALLTEAR -> shalltear();
            case CORPSE_COLLECTOR -> corpseCollector();
            case JACK_THE_RIPPER -> jackTheRipper();
            case HANZO -> hanzo();
        };
    }

    /** Hanzo's garb: a hood with a mask plate, gold crest and small horns, cloth ties at
     *  the back of the head, a wrapped torso with a gold emblem, sash, apron and crossed
     *  gold straps, paired scarf streamers, sleeves with gold bracers, and leg wraps with
     *  gold knee guards and boots. */
    private static MobArmorSource hanzo() {
        // The model layer is built before the UV layout of the same name is read on the next line.
        HanzoModel.createLayer();
        MobArmorSource source = new MobArmorSource(128, 128, UvPacker.layout("hanzo"));
        source.limb(MobArmorSource.Limb.HEAD, -4.0F, -8.0F, -4.0F, 4.0F, 0.0F, 4.0F, Float.NaN).limb(MobArmorSource.Limb.BODY, -4.0F, 0.0F, -2.0F, 4.0F, 12.0F, 2.0F, Float.NaN);

        // Hood, mask and crest share the head core, so they follow the head's pose directly rather
        // than having their own pose.
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD).fit("hood.head", -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, 0.4F).helm(true, true).fit("mask.plate", -3.5F, -6.0F, -4.7F, 7.0F, 5.8F, 1.1F, 0.1F).fit("gold.crest", -1.5F, -9.2F, -4.7F, 3.0F, 1.4F, 0.9F, 0.1F);
        // Side -1 builds the right-hand part and side +1 the left; the x offset and z roll flip
        // sign with the side, and mirror is set only for the left.
        for (int side : new int[]{-1, 1}) {
            source.part(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD, side < 0 ? "horn_right" : "horn_left",
                            PartPose.offsetAndRotation(side * 1.7F, -8.0F, -4.2F, -0.2F, 0.0F, side * 0.45F))
                    .role(MobArmorSource.Role.HORN, 0.0F).mirror(side > 0).fit("gold.horn", -0.5F, -2.2F, -0.5F, 1.0F, 2.2F, 1.0F, 0.0F);
            source.part(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD, side < 0 ? "tie_right" : "tie_left",
                            PartPose.offsetAndRotation(side * 1.0F, -6.0F, 4.6F, 0.35F, 0.0F, side * 0.18F)).mirror(side > 0)
                    .thin("cloth.tie", -1.0F, 0.0F, 0.0F, 2.0F, 6.0F, 0.01F);
        }

        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST).fit("garb.torso", -4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, 0.2F).fit("cloth.wrap", -3.6F, -1.4F, -2.6F, 7.2F, 2.4F, 5.2F, 0.2F).fit("gold.emblem", -1.6F, 3.4F, -2.95F, 3.2F, 3.2F, 0.7F, 0.2F).fit("cloth.sash", -4.3F, 9.0F, -2.3F, 8.6F, 2.4F, 4.6F, 0.2F).fit("cloth.apron", -2.5F, 11.0F, -2.7F, 5.0F, 5.5F, 0.6F, 0.2F);
        for (int side : new int[]{-1, 1}) {
            // The two straps sit at z -2.55 and -2.65, so where they cross they do not share a
            // depth; the opposite roll signs make the cross.
            source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST, side < 0 ? "strap_right" : "strap_left",
                            PartPose.offsetAndRotation(0.0F, 5.0F, side < 0 ? -2.55F : -2.65F, 0.0F, 0.0F, side * -0.55F))
                    .mirror(side > 0).fit("gold.strap", -0.75F, -5.5F, -0.25F, 1.5F, 11.0F, 0.5F, 0.0F);
            // The scarf is two thin panels, and the tip hangs from the first at y 11.8, 0.2 short
            // of its 12.0 length, so the joint overlaps.
            source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST, side < 0 ? "scarf_right" : "scarf_left",
                            PartPose.offsetAndRotation(side * 1.4F, 0.2F, 3.0F, 0.08F, 0.0F, side * 0.06F))
                    .role(MobArmorSource.Role.CAPE, 0.6F).mirror(side > 0)
                    .thin("cloth.scarf", -1.5F, 0.0F, 0.0F, 3.0F, 12.0F, 0.01F)
                    .child("tip", PartPose.offset(0.0F, 11.8F, 0.0F)).mirror(side > 0).thin("cloth.scarf_tip", -1.5F, 0.0F, 0.0F, 3.0F, 11.0F, 0.01F);

            // The arm bounds start at mx(side, -2.2, 3.0) and span 3.0: -2.2 to 0.8 on the right
            // and -0.8 to 2.2 on the left.
            source.limb(arm(side), mx(side, -2.2F, 3.0F), -2.0F, -1.5F, mx(side, -2.2F, 3.0F) + 3.0F, 12.0F, 1.5F, 4.6F);
            // Sleeve, bracer and hand each use mx with their own width, so each box mirrors across
            // x = 0 on the left arm. For example, the bracer starts at -2.5 on the right and
            // -(-2.5 + 3.4) = -0.9 on the left.
            source.core(arm(side), EquipmentSlot.CHEST).mirror(side > 0).fit("garb.sleeve", mx(side, -2.2F, 3.0F), -2.0F, -1.5F, 3.0F, 7.0F, 3.0F, 0.1F).fit("gold.bracer", mx(side, -2.5F, 3.4F), 4.6F, -1.8F, 3.4F, 4.4F, 3.6F, 0.1F).fit("garb.hand", mx(side, -2.0F, 2.6F), 8.8F, -1.3F, 2.6F, 3.2F, 2.6F, 0.1F);
            source.limb(leg(side), -2.2F, -0.5F, -2.2F, 2.2F, 12.0F, 2.2F, 6.2F);
            // The knee guard starts at y 5.2, inside the thigh's 0 to 7 span, and sits forward at
            // z -2.8 so it stays in front of both thigh and shin.
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0).fit("garb.thigh", -2.2F, -0.5F, -2.2F, 4.4F, 7.0F, 4.4F, 0.2F).fit("garb.shin", -2.0F, 6.2F, -2.0F, 4.0F, 4.0F, 4.0F, 0.2F).fit("gold.knee", -1.7F, 5.2F, -2.8F, 3.4F, 2.6F, 1.0F, 0.2F);
            // Boots are a separate FEET core, so they depend on the feet slot, not the legs slot.
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0).fit("gold.boot", -2.1F, 9.8F, -2.7F, 4.2F, 2.2F, 4.8F, 0.2F);
        }
        return source;
    }

    /** Jack the Ripper's suit: torso with a high collar, sleeves with cuffs and hanging
     *  straps, trouser legs with hems, and boots. */
    private static MobArmorSource jackTheRipper() {
        JackTheRipperModel.createLayer();
        MobArmorSource source = new MobArmorSource(128, 128, UvPacker.layout("jack_the_ripper"));
        // The head limb ends at y -1.0, not 0.0, and the body limb is 9 tall, not 12.
        source.limb(MobArmorSource.Limb.HEAD, -3.5F, -8.0F, -3.5F, 3.5F, -1.0F, 3.5F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -3.5F, 0.0F, -2.0F, 3.5F, 9.0F, 2.0F, Float.NaN);

        // Each collar side is set up with its own mirror flag. The flag is turned back off after
        // the second one, so later chained boxes are not affected.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST).fit("suit.torso", -3.5F, 0.0F, -2.0F, 7.0F, 9.0F, 4.0F, 0.2F)
                .fit("suit.collar_back", -4.4F, -4.4F, 2.4F, 8.8F, 4.8F, 1.6F, 0.0F)
                .fit("suit.collar_side", -4.3F, -4.0F, -3.4F, 1.0F, 4.6F, 6.2F, 0.0F).mirror(true)
                .fit("suit.collar_side", 3.3F, -4.0F, -3.4F, 1.0F, 4.6F, 6.2F, 0.0F).mirror(false);

        for (int side : new int[]{-1, 1}) {
            // Arms and legs here are symmetric about x = 0, so both sides share the same box
            // origins and only the mirror flag changes.
            source.limb(arm(side), -1.3F, -2.4F, -1.3F, 1.3F, 11.8F, 1.3F, 4.0F);
            source.core(arm(side), EquipmentSlot.CHEST).mirror(side > 0)
                    .fit("suit.sleeve", -1.8F, -2.4F, -1.8F, 3.6F, 6.4F, 3.6F, 0.1F)
                    .fit("suit.forearm", -1.3F, 3.8F, -1.3F, 2.6F, 4.6F, 2.6F, 0.3F)
                    .fit("suit.cuff", -2.1F, 7.0F, -2.1F, 4.2F, 2.6F, 4.2F, 0.1F);
            // The strap is offset side * 1.6 on x, so it hangs on the outer face of each arm.
            source.part(arm(side), EquipmentSlot.CHEST, "strap",
                            PartPose.offsetAndRotation(side * 1.6F, 8.0F, 1.2F, 0.1F, 0.0F, 0.0F)).mirror(side > 0)
                    .thin("strap.hang", -0.5F, 0.0F, 0.0F, 1.0F, 7.0F, 0.01F)
                    .fit("strap.buckle", -0.7F, 4.0F, -0.3F, 1.4F, 1.2F, 0.6F, 0.0F);
            source.limb(leg(side), -1.2F, -3.4F, -1.3F, 1.2F, 12.0F, 1.3F, 3.5F);
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .fit("suit.leg", -1.2F, -3.4F, -1.3F, 2.4F, 11.8F, 2.6F, 0.3F)
                    .fit("suit.hem", -1.8F, 7.6F, -2.0F, 3.6F, 2.8F, 4.0F, 0.1F);
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .fit("boot.upper", -1.5F, 9.4F, -2.6F, 3.0F, 1.4F, 4.2F, 0.1F)
                    .fit("boot.sole", -1.7F, 10.6F, -2.9F, 3.4F, 1.4F, 4.8F, 0.1F);
        }
        return source;
    }

    /** The Corpse Collector's bandage wraps. */
    private static MobArmorSource corpseCollector() {
        CorpseCollectorModel.createLayer();
        MobArmorSource source = new MobArmorSource(128, 128, UvPacker.layout("corpse_collector"));
        // The head box spans z -7 to 0, entirely in front of the pivot, and the body extends from
        // y -2 to 12.6.
        source.limb(MobArmorSource.Limb.HEAD, -3.5F, -7.0F, -7.0F, 3.5F, -1.0F, 0.0F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -6.0F, -2.0F, -4.0F, 6.0F, 12.6F, 3.0F, Float.NaN);

        // Head: the skin, plus a metal disc on the front.
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD).fit("skin.head", -3.5F, -7.0F, -7.0F, 7.0F, 6.0F, 7.0F, 0.4F).helm(false, true)
                .fit("metal.disc", -1.0F, -6.8F, -7.8F, 2.0F, 2.0F, 1.0F, 0.1F);

        // Bandages over the chest and belly, the belt plates across the hips.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST)
                .fit("bandage.chest", -6.0F, -2.0F, -4.0F, 12.0F, 11.0F, 7.0F, 0.2F)
                .fit("bandage.belly", -5.0F, 8.6F, -3.5F, 10.0F, 2.0F, 6.0F, 0.2F);
        // The belt plates belong to the LEGS slot while the bandages above them belong to CHEST,
        // so each shows up with its own slot.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS)
                .fit("belt.plates", -5.5F, 9.6F, -4.5F, 11.0F, 3.0F, 8.0F, 0.2F);

        // Arms: a bandage wrap each.
        for (int side : new int[]{-1, 1}) {
            source.limb(arm(side), -3.0F, -4.5F, -3.0F, 3.0F, 18.2F, 3.0F, 7.0F);
            source.core(arm(side), EquipmentSlot.CHEST).mirror(side > 0)
                    .fit("bandage.arm", -3.0F, 0.3F, -3.0F, 6.0F, 7.0F, 6.0F, 0.2F);
            // Legs: wrapped at the shin and ankle only.
            float x0 = side < 0 ? -3.4F : -1.6F;  // per-side x origin of the leg boxes
            source.limb(leg(side), x0 - 0.2F, 0.0F, -3.2F, x0 + 5.2F, 12.0F, 2.8F, 6.5F);
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .fit("bandage.shin", x0 + 0.5F, 7.6F, -2.6F, 4.0F, 2.0F, 4.0F, 0.2F);
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .fit("bandage.ankle", x0 + 0.3F, 10.2F, -2.8F, 4.4F, 1.0F, 4.4F, 0.2F);
        }
        return source;
    }

    /** Shalltear's plate: a crested helm with rear spikes, chest and waist plates, a tiered
     *  skirt, two-section wings, clawed gauntlets, spiked pauldrons, greaves and boots. */
    private static MobArmorSource shalltear() {
        SaktearModel.createLayer();
        // The layout name differs from the look name; it is paired with the model layer built on
        // the line above.
        MobArmorSource source = new MobArmorSource(128, 128, UvPacker.layout("saktear"));
        source.limb(MobArmorSource.Limb.HEAD, -4.0F, -8.0F, -4.0F, 4.0F, 0.0F, 4.0F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -4.0F, 0.0F, -2.0F, 4.0F, 12.0F, 2.0F, Float.NaN);

        // Helm: a thin shell over the skull and the crest blade.
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD)
                .uv("plate.helm", -4.2F, -8.6F, -4.2F, 8.4F, 8.4F, 8.4F).helm(false, true)
                .uv("plate.crest", -0.7F, -11.4F, -4.6F, 1.4F, 3.2F, 8.0F);
        // Each spike pitches 0.55 back and yaws side * 0.35, so the pair spreads outward
        // symmetrically.
        for (int side : new int[]{-1, 1}) {  // two rear spikes sweeping up and back
            source.part(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD, side < 0 ? "spike_right" : "spike_left",
                            PartPose.offsetAndRotation(side * 3.6F, -7.6F, 2.0F, 0.55F, side * 0.35F, 0.0F))
                    .role(MobArmorSource.Role.HORN, 0.0F).mirror(side > 0)
                    .uv("plate.helm_spike", -0.7F, -0.7F, 0.0F, 1.4F, 1.4F, 6.0F);
        }

        // Chest armor: the cuirass and the waist plate.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST)
                .uv("plate.chest", -4.3F, -0.3F, -2.4F, 8.6F, 7.2F, 4.8F)
                .uv("plate.waist", -3.6F, 6.8F, -2.1F, 7.2F, 3.0F, 4.2F);

        // The skirt: three tiers hanging from the hips.
        source.part(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS, "skirt", PartPose.offset(0.0F, 9.6F, 0.0F))
                .role(MobArmorSource.Role.SKIRT, 0.2F)
                .uv("cloth.skirt_top", -4.6F, 0.0F, -2.8F, 9.2F, 2.0F, 5.6F)
                .uv("cloth.skirt_mid", -6.0F, 1.8F, -4.4F, 12.0F, 3.2F, 8.8F)
                .uv("cloth.skirt_low", -6.6F, 4.8F, -5.0F, 13.2F, 2.6F, 10.0F);

        // The wings, each with a tip section.
        for (int side : new int[]{-1, 1}) {
            // The wing box starts at mx(side, -12, 12), which is -12 on the right and 0 on the
            // left, so each wing extends outward from its pivot.
            MobArmorSource.Piece wing = source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST,
                            side < 0 ? "wing_right" : "wing_left",
                            PartPose.offsetAndRotation(side * 1.6F, 1.5F, 2.6F, 0.0F, side * -0.55F, side * -0.45F))
                    .role(MobArmorSource.Role.WINGS, 0.0F).mirror(side > 0)
                    .uv("feather.wing", mx(side, -12.0F, 12.0F), -4.0F, -0.3F, 12.0F, 9.0F, 0.6F);
            // The tip is offset side * 11.5, 0.5 inside the 12-wide wing, so the two sections
            // overlap at the joint. It adds its own outward yaw and roll.
            wing.child("tip", PartPose.offsetAndRotation(side * 11.5F, 0.0F, 0.0F, 0.0F, side * -0.35F, side * -0.3F))
                    .mirror(side > 0).uv("feather.tip", mx(side, -10.0F, 10.0F), -3.5F, -0.25F, 10.0F, 11.0F, 0.5F);
        }

        // Limbs: clawed gauntlets, spiked pauldrons, greaves and boots with toe caps.
        for (int side : new int[]{-1, 1}) {
            source.limb(arm(side), -2.0F, -2.0F, -2.0F, 2.0F, 12.8F, 2.0F, 4.0F)
                    .limb(leg(side), -2.0F, 0.0F, -2.0F, 2.0F, 12.0F, 2.0F, 6.0F);
            // Arm plate and gauntlet with three claws below it.
            MobArmorSource.Piece armPiece = source.core(arm(side), EquipmentSlot.CHEST).mirror(side > 0)
                    .uv("plate.arm", -1.6F, -2.0F, -1.6F, 3.2F, 9.0F, 3.2F)
                    .uv("plate.gauntlet", -2.0F, 6.6F, -2.0F, 4.0F, 3.6F, 4.0F);
            // Three claws at x -1.4, -0.3 and 0.8, each 0.6 wide, with gaps of 0.5 between them.
            // They are appended to the same arm piece, so they move with the gauntlet.
            for (float fx : new float[]{-1.4F, -0.3F, 0.8F}) {
                armPiece.uv("plate.claw", fx, 10.2F, -1.6F, 0.6F, 2.6F, 0.6F);
            }
            // The pauldron rolls side * 0.2 away from the body. Its spike is a child, so it
            // follows the pauldron's pose and adds its own tilt of side * 0.6.
            source.part(arm(side), EquipmentSlot.CHEST, "pauldron",
                            PartPose.offsetAndRotation(side * 0.6F, 0.0F, 0.0F, 0.0F, 0.0F, side * 0.2F)).mirror(side > 0)
                    .uv("plate.pauldron", -3.4F, -3.4F, -3.0F, 6.0F, 4.0F, 6.0F)
                    .child("spike", PartPose.offsetAndRotation(side * 1.2F, -3.0F, 0.0F, -0.2F, 0.0F, side * 0.6F))
                    .uv("plate.pauldron_spike", -0.8F, -5.0F, -0.8F, 1.6F, 5.0F, 1.6F);
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .uv("plate.leg", -1.7F, 0.0F, -1.7F, 3.4F, 10.0F, 3.4F);
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .uv("plate.boot", -1.9F, 9.5F, -2.3F, 3.8F, 2.5F, 4.4F)
                    .uv("plate.toe", -0.8F, 11.0F, -4.3F, 1.6F, 1.0F, 2.0F);
        }
        return source;
    }

    /** The arm limb for a side: negative is the right arm, positive the left. */
    private static MobArmorSource.Limb arm(int side) {
        return side < 0 ? MobArmorSource.Limb.RIGHT_ARM : MobArmorSource.Limb.LEFT_ARM;
    }

    private static MobArmorSource.Limb leg(int side) {
        return side < 0 ? MobArmorSource.Limb.RIGHT_LEG : MobArmorSource.Limb.LEFT_LEG;
    }

    /** The x origin of a box of width {@code w} for a side: {@code x0} on the right side,
     *  mirrored across x = 0 on the left side. */
    private static float mx(int side, float x0, float w) {
        // With x0 = -2.2 and w = 3.0, the right side keeps -2.2, and the left side returns -(-2.2
        // + 3.0) = -0.8. The left box then spans -0.8 to 2.2, the exact reflection of -2.2 to 0.8.
        return side < 0 ? x0 : -(x0 + w);
    }

    /** Hermes' plate: a ridged helm with three-section horns, chest and waist plates, a
     *  plate skirt, fingered gauntlets, two-layer pauldrons, greaves and boots. */
    private static MobArmorSource hermes() {
        ReflectanceModel.createLayer();
        MobArmorSource source = new MobArmorSource(128, 128, UvPacker.layout("reflectance"));
        source.limb(MobArmorSource.Limb.HEAD, -4.0F, -8.0F, -4.0F, 4.0F, 0.0F, 4.0F, Float.NaN).limb(MobArmorSource.Limb.BODY, -4.0F, 0.0F, -2.0F, 4.0F, 12.0F, 2.0F, Float.NaN);

        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD).uv("plate.helm", -4.0F, -8.4F, -4.0F, 8.0F, 8.4F, 8.0F).helm(true, true).uv("plate.helm_ridge", -0.6F, -9.4F, -4.4F, 1.2F, 1.6F, 8.6F);
        for (int side : new int[]{-1, 1}) {
            // The horn has three chained sections, each offset 3.6 up its parent's 4.0 length. The
            // pitch accumulates: -0.35, then -0.9 more, then -1.0 more, so the horn curls back.
            source.part(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD, side < 0 ? "horn_right" : "horn_left",
                            PartPose.offsetAndRotation(side * 3.6F, -7.6F, -0.5F, -0.35F, 0.0F, side * 0.45F))
                    .role(MobArmorSource.Role.HORN, 0.0F).mirror(side > 0).uv("plate.horn", -0.9F, -4.0F, -0.9F, 1.8F, 4.0F, 1.8F)
                    .child("tip", PartPose.offsetAndRotation(0.0F, -3.6F, 0.0F, -0.9F, 0.0F, side * -0.2F)).mirror(side > 0).uv("plate.horn_tip", -0.6F, -4.0F, -0.6F, 1.2F, 4.0F, 1.2F)
                    .child("end", PartPose.offsetAndRotation(0.0F, -3.6F, 0.0F, -1.0F, 0.0F, 0.0F)).uv("plate.horn_end", -0.35F, -3.0F, -0.35F, 0.7F, 3.0F, 0.7F);
        }

        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST).uv("plate.chest", -4.4F, -0.4F, -2.5F, 8.8F, 7.4F, 5.0F).uv("plate.waist", -3.6F, 6.8F, -2.1F, 7.2F, 4.2F, 4.2F);
        // The skirt part starts at y 10.4 and is 12.6 tall, reaching well below the body's 12.
        source.part(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS, "skirt", PartPose.offset(0.0F, 10.4F, 0.0F))
                .role(MobArmorSource.Role.SKIRT, 0.2F).uv("plate.skirt", -4.8F, 0.0F, -3.0F, 9.6F, 12.6F, 6.0F);

        for (int side : new int[]{-1, 1}) {
            source.limb(arm(side), -2.0F, -2.0F, -2.0F, 2.0F, 12.4F, 2.0F, 4.0F)
                    .limb(leg(side), -2.0F, 0.0F, -2.0F, 2.0F, 12.0F, 2.0F, 6.0F);
            MobArmorSource.Piece armPiece = source.core(arm(side), EquipmentSlot.CHEST).mirror(side > 0)
                    .uv("plate.arm", -1.7F, -2.0F, -1.7F, 3.4F, 9.0F, 3.4F)
                    .uv("plate.gauntlet", -2.0F, 6.6F, -2.0F, 4.0F, 3.6F, 4.0F);
            // Finger x positions step by 1.2, with each finger 0.6 wide, across the 4-wide
            // gauntlet that starts at x -2.0.
            for (float fx : new float[]{-1.5F, -0.3F, 0.9F}) {
                armPiece.uv("plate.finger", fx, 10.2F, -1.7F, 0.6F, 2.2F, 0.6F);
            }
            source.part(arm(side), EquipmentSlot.CHEST, "pauldron",
                            PartPose.offsetAndRotation(side * 0.6F, 0.0F, 0.0F, 0.0F, 0.0F, side * 0.18F)).mirror(side > 0)
                    .uv("plate.pauldron", -3.6F, -3.8F, -3.2F, 6.6F, 3.6F, 6.4F)
                    .uv("plate.pauldron_low", -3.4F, -0.4F, -3.0F, 6.0F, 2.2F, 6.0F);
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .uv("plate.leg", -1.8F, 0.0F, -1.8F, 3.6F, 10.0F, 3.6F);
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .uv("plate.boot", -2.0F, 9.5F, -2.4F, 4.0F, 2.5F, 4.6F)
                    .uv("plate.toe", -0.8F, 11.0F, -4.4F, 1.6F, 1.0F, 2.0F);
        }
        return source;
    }

    /** The Ultimate Necromancer's robes: a hood with a gold circlet and crown, a robe torso
     *  with gold collar and belt, a long skirt and cape, sleeves with cuffs, orb-topped
     *  pauldrons, bone horns over the shoulders, and cuffs over the feet. */
    private static MobArmorSource ultimateNecromancer() {
        GreatTombLordModel.createLayer();
        MobArmorSource source = new MobArmorSource(128, 128, UvPacker.layout("great_tomb_lord"));
        // The hood and crown boxes are larger than the head limb, which spans -4 to 4.
        source.limb(MobArmorSource.Limb.HEAD, -4.0F, -8.0F, -4.0F, 4.0F, 0.0F, 4.0F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -4.0F, 0.0F, -2.0F, 4.0F, 12.0F, 2.0F, Float.NaN);

        // Robe hood and gold circlet with the crown on the brow.
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD).uv("robe.hood", -5.0F, -9.6F, -4.4F, 10.0F, 10.0F, 9.6F).helm(false, true)
                .uv("robe.hood_peak", -2.0F, -11.2F, -1.0F, 4.0F, 2.0F, 5.0F)
                .uv("gold.circlet", -5.3F, -9.0F, -4.9F, 10.6F, 1.4F, 1.2F)
                .uv("gold.crown_peak", -1.0F, -11.6F, -5.0F, 2.0F, 2.8F, 0.8F)
                .uv("gold.crown_side", -4.2F, -10.6F, -5.0F, 1.2F, 1.8F, 0.8F).mirror(true)
                .uv("gold.crown_side", 3.0F, -10.6F, -5.0F, 1.2F, 1.8F, 0.8F);

        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST)
                .uv("robe.torso", -4.8F, -0.4F, -2.6F, 9.6F, 12.4F, 5.2F)
                .uv("gold.collar", -4.6F, -1.6F, -2.9F, 9.2F, 2.2F, 1.2F)
                .uv("gold.belt", -5.0F, 10.6F, -2.9F, 10.0F, 1.4F, 5.8F);
        // The SKIRT role uses 0.15 here, against 0.2 for the plate skirts elsewhere and 0.35 for
        // the coat skirt.
        source.part(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS, "skirt", PartPose.offset(0.0F, 11.6F, 0.0F))
                .role(MobArmorSource.Role.SKIRT, 0.15F)
                .uv("robe.skirt", -5.4F, 0.0F, -3.2F, 10.8F, 12.4F, 6.4F);

        // The cape down the back.
        source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST, "cape",
                        PartPose.offsetAndRotation(0.0F, -0.6F, 3.0F, 0.06F, 0.0F, 0.0F)).role(MobArmorSource.Role.CAPE, 0.6F)
                .thin("robe.cape", -6.5F, 0.0F, 0.0F, 13.0F, 23.6F, 0.01F);

        for (int side : new int[]{-1, 1}) {
            source.limb(arm(side), -2.0F, -2.0F, -2.0F, 2.0F, 10.0F, 2.0F, 4.0F)
                    .limb(leg(side), -2.0F, 0.0F, -2.0F, 2.0F, 12.0F, 2.0F, 6.0F);
            source.core(arm(side), EquipmentSlot.CHEST).mirror(side > 0)
                    .uv("robe.sleeve", -2.6F, -2.4F, -2.6F, 5.2F, 9.4F, 5.2F)
                    .uv("robe.cuff", -3.1F, 6.0F, -3.1F, 6.2F, 2.0F, 6.2F);
            // Shoulder pauldron with an orb on top.
            source.part(arm(side), EquipmentSlot.CHEST, "pauldron",
                            PartPose.offsetAndRotation(side * 0.8F, 0.0F, 0.0F, 0.0F, 0.0F, side * 0.12F)).mirror(side > 0)
                    .uv("plate.pauldron", -3.6F, -3.8F, -3.4F, 7.2F, 3.2F, 6.8F)
                    .uv("orb.shoulder", -2.0F, -6.6F, -2.0F, 4.0F, 3.2F, 4.0F);
            // A two-section bone horn rising from each shoulder.
            source.part(arm(side), EquipmentSlot.CHEST, "horn",
                            PartPose.offsetAndRotation(side * 2.5F, -4.6F, 1.0F, -0.32F, 0.0F, side * 0.30F))
                    .uv("bone.horn_base", -0.8F, -4.6F, -0.8F, 1.6F, 4.6F, 1.6F)
                    .child("horn_tip", PartPose.offsetAndRotation(0.0F, -4.3F, 0.0F, -0.3F, 0.0F, side * 0.3F))
                    .uv("bone.horn_tip", -0.45F, -4.6F, -0.45F, 0.9F, 4.6F, 0.9F);
            // Robe cuffs over the feet.
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .uv("robe.cuff", -3.1F, 9.5F, -3.1F, 6.2F, 2.0F, 6.2F, -0.6F, 0.5F, -0.6F);
        }
        return source;
    }

    /** The actor's uniform: a peaked cap, a long coat with collar and skirt over the
     *  uniform torso, coat sleeves with cuffs, trouser legs and boots. */
    private static MobArmorSource actorUniform() {
        SakaarsActorModel.createLayer();
        MobArmorSource source = new MobArmorSource(128, 128, UvPacker.layout("sakaars_actor"));
        source.limb(MobArmorSource.Limb.HEAD, -3.8F, -8.4F, -3.8F, 3.8F, 0.0F, 3.8F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -4.0F, 0.0F, -2.0F, 4.0F, 12.0F, 2.0F, Float.NaN);

        // Officer's cap: band over the skull, a flat top, a front-projecting peak and a badge.
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD)
                .uv("cap.band", -4.2F, -9.6F, -4.2F, 8.4F, 1.8F, 8.4F)
                .uv("cap.top", -4.8F, -11.2F, -4.8F, 9.6F, 1.6F, 9.6F)
                .uv("cap.brim", -4.2F, -8.2F, -6.6F, 8.4F, 0.6F, 2.6F)
                .uv("cap.badge", -0.8F, -11.0F, -5.0F, 1.6F, 1.4F, 0.4F);

        // The uniform torso under the coat and its collar; the coat skirt hangs from the waist.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST)
                .uv("uniform.torso", -4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F)
                .uv("coat.body", -4.7F, -0.4F, -2.7F, 9.4F, 12.6F, 5.4F)
                .uv("coat.collar", -4.9F, -2.4F, -2.9F, 9.8F, 2.8F, 5.8F);
        source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST, "coat_skirt", PartPose.offset(0.0F, 12.0F, 0.0F))
                .role(MobArmorSource.Role.SKIRT, 0.35F)
                .uv("coat.skirt", -5.1F, 0.0F, -3.0F, 10.2F, 10.5F, 6.0F);

        // Coat sleeves with cuffs at the wrists.
        for (int side : new int[]{-1, 1}) {
            // The arm bounds are asymmetric: -3 to 1 on the right and -1 to 3 on the left. They
            // match the mx-placed sleeve boxes, which lean outward.
            source.limb(arm(side), side < 0 ? -3.0F : -1.0F, -2.0F, -2.0F, side < 0 ? 1.0F : 3.0F, 10.0F, 2.0F, 4.0F)
                    .limb(leg(side), -2.0F, 0.0F, -2.0F, 2.0F, 12.0F, 2.0F, 6.0F);
            source.core(arm(side), EquipmentSlot.CHEST).mirror(side > 0)
                    .uv("coat.sleeve", mx(side, -3.2F, 4.6F), -2.3F, -2.3F, 4.6F, 10.6F, 4.6F)
                    .uv("coat.cuff", mx(side, -3.4F, 5.0F), 7.0F, -2.5F, 5.0F, 1.6F, 5.0F);

            // Trouser legs above, boots from the shin down.
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .uv("uniform.leg", -2.0F, 0.0F, -2.0F, 4.0F, 7.0F, 4.0F);
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .uv("boot.leg", -2.25F, 6.6F, -2.25F, 4.5F, 5.4F, 4.5F)
                    .uv("boot.toe", -2.0F, 10.8F, -3.4F, 4.0F, 1.2F, 1.4F);
        }
        return source;
    }

    /** The Observation look on the prince model: a crested helm with cheek guards, a halo
     *  ring behind the head, gold-trimmed plate with a skirt, two-section plumed wings,
     *  and plated limbs with gold rims, bracers, knee guards and boots. */
    private static MobArmorSource observation() {
        CelestialModelDefs.prince();
        // This look uses a 256-wide texture. The other UV-laid-out looks use 128, except those
        // built on the brute models.
        MobArmorSource source = new MobArmorSource(256, 128, UvPacker.layout("prince"));
        source.limb(MobArmorSource.Limb.HEAD, -4.0F, -8.0F, -4.0F, 4.0F, 0.0F, 4.0F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -4.0F, 0.0F, -2.0F, 4.0F, 12.0F, 2.0F, Float.NaN);

        // Helm with a gold crest and cheek guards.
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD).uv("plate.helm", -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F).helm(true, true)
                .uv("gold.crest", -0.6F, -11.0F, -3.4F, 1.2F, 3.6F, 7.0F)
                .uv("gold.cheek", -4.6F, -5.2F, -3.6F, 1.0F, 4.4F, 5.0F).mirror(true)
                .uv("gold.cheek", 3.6F, -5.2F, -3.6F, 1.0F, 4.4F, 5.0F);

        // The halo: a ring of twelve segments behind the helm.
        MobArmorSource.Piece halo = source.part(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD, "halo",
                PartPose.offset(0.0F, -7.0F, 5.0F));
        // Each segment spans the side of a regular 12-gon whose inradius is r, which is
        // 2·r·tan(π/12). With r = 6 that is about 2·6·0.268 = 3.22.
        float r = 6.0F, seg = 1.0F * 2 * r * (float) Math.tan(Math.PI / 12);
        for (int k = 0; k < 12; k++) {
            // Segment k is rolled about z by k·30°, so twelve segments close the ring in the plane
            // facing forward.
            halo.child("halo" + k, PartPose.rotation(0.0F, 0.0F, k * (float) Math.PI / 6))
                    .uv("glow.halo", -seg / 2, -r - 0.5F, -0.5F, seg, 1.0F, 1.0F);
        }

        // Gold gorget, chest and abdomen plates, a gold belt and the plate skirt.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST)
                .uv("gold.gorget", -3.6F, -1.4F, -2.6F, 7.2F, 1.6F, 5.2F)
                .uv("plate.chest", -4.6F, -0.2F, -2.8F, 9.2F, 6.2F, 5.6F)
                .uv("plate.abs", -3.8F, 6.0F, -2.4F, 7.6F, 4.4F, 4.8F);
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS).uv("gold.belt", -4.4F, 10.0F, -2.7F, 8.8F, 1.6F, 5.4F);
        source.part(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS, "skirt", PartPose.offset(0.0F, 11.4F, 0.0F))
                .role(MobArmorSource.Role.SKIRT, 0.2F).uv("plate.skirt", -4.8F, 0.0F, -3.0F, 9.6F, 7.0F, 6.0F);

        // Wings: a gold arm with an inner plume, plus a tip section with an outer plume.
        for (int side : new int[]{-1, 1}) {
            // The LORD_WINGS role is used here instead of WINGS. The yaw and roll take -side, so
            // both wings angle back and up symmetrically.
            MobArmorSource.Piece wing = source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST,
                            side < 0 ? "wing_right" : "wing_left",
                            PartPose.offsetAndRotation(side * 1.6F, 1.5F, 3.0F, 0.0F, -side * 0.85F, -side * 0.55F))
                    .role(MobArmorSource.Role.LORD_WINGS, 0.0F).mirror(side > 0)
                    .uv("gold.wing_arm", mx(side, -12.0F, 12.0F), -0.8F, -0.8F, 12.0F, 1.6F, 1.6F)
                    .thin("plume.wing_inner", mx(side, -12.0F, 12.0F), 0.6F, -0.1F, 12.0F, 11.0F, 0.2F);
            // The tip is offset side * 11.6, 0.4 inside the 12-wide arm, and rolls a further side
            // * 0.5.
            wing.child("wing_tip", PartPose.offsetAndRotation(side * 11.6F, 0.0F, 0.0F, 0.0F, 0.0F, side * 0.5F)).mirror(side > 0)
                    .uv("gold.wing_fore", mx(side, -13.0F, 13.0F), -0.6F, -0.6F, 13.0F, 1.2F, 1.2F)
                    .thin("plume.wing_outer", mx(side, -13.0F, 13.0F), 0.4F, -0.1F, 13.0F, 15.0F, 0.2F);
        }

        // Limbs: gold-rimmed pauldrons and gold bracers over plate, gold knee guards and boots.
        for (int side : new int[]{-1, 1}) {
            source.limb(arm(side), side < 0 ? -3.0F : -1.0F, -2.0F, -2.0F, side < 0 ? 1.0F : 3.0F, 10.0F, 2.0F, 4.0F)
                    .limb(leg(side), -2.0F, 0.0F, -2.0F, 2.0F, 12.0F, 2.0F, 6.0F);
            source.core(arm(side), EquipmentSlot.CHEST).mirror(side > 0)
                    .uv("plate.arm", mx(side, -3.2F, 4.6F), -2.0F, -2.3F, 4.6F, 12.0F, 4.6F)
                    .uv("plate.pauldron", mx(side, -4.6F, 6.2F), -3.6F, -3.2F, 6.2F, 4.6F, 6.4F)
                    .uv("gold.pauldron_rim", mx(side, -4.8F, 6.6F), 0.8F, -3.4F, 6.6F, 1.0F, 6.8F)
                    .uv("gold.bracer", mx(side, -3.6F, 5.4F), 5.5F, -2.7F, 5.4F, 3.0F, 5.4F);
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .uv("plate.leg", -2.3F, 0.0F, -2.3F, 4.6F, 12.0F, 4.6F)
                    .uv("gold.knee", -1.9F, 3.6F, -2.9F, 3.8F, 2.6F, 1.0F);
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .uv("plate.boot", -2.5F, 9.6F, -3.3F, 5.0F, 2.4F, 5.8F);
        }
        return source;
    }

    /** The Doom Lord's armor: a spiked crown instead of a helm, a cuirass with gorget, a
     *  fan of back spikes and a cape, a kilt, plated arms with bracers under spiked
     *  pauldrons, and leg plates with knee guards and sabatons. */
    private static MobArmorSource doomLord() {
        // Texture-mapped directly; no UV layout.
        MobArmorSource source = new MobArmorSource(256, 128, null);
        source.limb(MobArmorSource.Limb.HEAD, -4.0F, -8.0F, -4.0F, 4.0F, 0.0F, 4.0F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -5.0F, 0.0F, -3.0F, 5.0F, 12.0F, 3.0F, Float.NaN);

        // Head: a crown ring with raised points and a brow jewel.
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD)
                .tex(0, 16, -4.5F, -9.5F, -4.5F, 9.0F, 2.0F, 9.0F)
                .tex(40, 16, -0.75F, -15.5F, -4.6F, 1.5F, 6.0F, 1.0F)
                .tex(46, 16, -3.6F, -13.5F, -4.6F, 1.5F, 4.0F, 1.0F)
                .tex(46, 16, 2.1F, -13.5F, -4.6F, 1.5F, 4.0F, 1.0F)
                .tex(52, 16, -4.6F, -12.5F, -1.0F, 1.0F, 3.0F, 1.0F)
                .tex(52, 16, 3.6F, -12.5F, -1.0F, 1.0F, 3.0F, 1.0F)
                .tex(58, 16, -0.75F, -11.0F, -4.9F, 1.5F, 1.5F, 0.4F);

        // The cuirass and gorget; the kilt below.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST)
                .tex(0, 32, -5.0F, 0.0F, -3.0F, 10.0F, 12.0F, 6.0F)
                .tex(34, 32, -4.5F, -1.5F, -3.5F, 9.0F, 2.0F, 7.0F);
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS)
                .tex(34, 42, -5.5F, 10.0F, -3.5F, 11.0F, 4.0F, 7.0F);

        // Six back spikes fanned out from the spine: {x offset, z rotation}.
        float[][] blades = {{-2.0F, -0.55F}, {2.0F, 0.55F}, {-2.5F, -1.05F}, {2.5F, 1.05F}, {-3.0F, -1.5F}, {3.0F, 1.5F}};
        // Part names get the index appended, so each of the six spikes is a distinct part.
        for (int i = 0; i < blades.length; i++) {
            source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST, "spike_back" + i,
                            PartPose.offsetAndRotation(blades[i][0], 2.0F, 3.5F, -0.35F, 0.0F, blades[i][1]))
                    .tex(72, 32, -0.5F, -13.0F, -1.25F, 1.0F, 13.0F, 2.5F);
        }

        // The cape.
        source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST, "cape",
                        PartPose.offsetAndRotation(0.0F, 0.0F, 3.6F, 0.12F, 0.0F, 0.0F))
                .role(MobArmorSource.Role.CAPE, 0.45F)
                .tex(80, 32, -6.0F, 0.0F, 0.0F, 12.0F, 22.0F, 0.0F);

        // Arms: plate to the hand with a bracer, and a pauldron with two spikes on each shoulder.
        for (int side : new int[]{-1, 1}) {
            // The arm spans -3 to 1 on the right and -1 to 3 on the left.
            float ax = side < 0 ? -3.0F : -1.0F;  // x origin of the 4-wide arm
            source.limb(arm(side), ax, -2.0F, -2.0F, ax + 4.0F, 11.0F, 2.0F, 5.0F);
            source.core(arm(side), EquipmentSlot.CHEST).mirror(side > 0)
                    .tex(0, 54, ax, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F)
                    // Bracer at the wrist.
                    .tex(52, 54, ax - 0.4F, 6.0F, -2.4F, 4.8F, 5.0F, 4.8F);
            // The pauldron rolls by -side * 0.30, and its box starts at -5 or -2 on x, so it spans
            // the same 7 units mirrored across the arm.
            MobArmorSource.Piece p = source.part(arm(side), EquipmentSlot.CHEST, "pauldron",
                            PartPose.rotation(0.0F, 0.0F, -side * 0.30F)).mirror(side > 0)
                    .tex(16, 54, side < 0 ? -5.0F : -2.0F, -4.0F, -3.5F, 7.0F, 5.0F, 7.0F);
            // Two spikes on top of the pauldron.
            for (int k = 0; k < 2; k++) {
                // Spike k sits at x side·(1.5 + 1.8k) and z -1.5 + 3k, with roll side·(0.5 +
                // 0.3k). So k = 0 is at 1.5, -1.5 with roll 0.5, and k = 1 is at 3.3, 1.5 with
                // roll 0.8, on the outer side.
                p.child("spike_pauldron" + k,
                        PartPose.offsetAndRotation(side * (1.5F + k * 1.8F), -3.5F, -1.5F + k * 3.0F, 0.0F, 0.0F, side * (0.5F + k * 0.3F)))
                        .tex(44, 54, -0.75F, -7.0F, -0.75F, 1.5F, 6.0F, 1.5F);
            }

            // Legs: leg plate with a knee guard, and a sabaton over the foot.
            float in = 1.9F;  // x origin offset of the left leg boxes
            // The 3.9-wide leg spans -2.0 to 1.9 on the right and -1.9 to 2.0 on the left,
            // mirrored across x = 0.
            float x0 = side < 0 ? -2.0F : -in;
            // The 4.2-wide knee guard and sabaton span -2.3 to 1.9 on the right and -1.9 to 2.3 on
            // the left.
            float xk = side < 0 ? -2.3F : -in;
            source.limb(leg(side), x0, 0.0F, -2.0F, x0 + 3.9F, 12.0F, 2.0F, 6.0F);
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .tex(0, 72, x0, 0.0F, -2.0F, 3.9F, 12.0F, 4.0F)
                    .tex(22, 72, xk, 4.0F, -2.6F, 4.2F, 3.0F, 0.6F);
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .tex(36, 72, xk, 10.0F, -2.7F, 4.2F, 2.0F, 5.0F);
        }
        return source;
    }

    /** The Archangel's plate: a crested helm with cheek pieces, a visor strip and a tilted
     *  halo ring, a jeweled cuirass with waist plate and belt, wings with flame panels,
     *  jeweled arm plates under pauldrons, and leg plates with jeweled boots. */
    private static MobArmorSource archangel() {
        MobArmorSource source = new MobArmorSource(128, 128, null);
        source.limb(MobArmorSource.Limb.HEAD, -3.0F, -8.0F, -3.5F, 3.0F, 0.0F, 3.5F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -4.0F, 0.0F, -2.0F, 4.0F, 12.0F, 2.0F, Float.NaN);
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD)
                .tex(0, 0, -3.0F, -8.0F, -3.5F, 6.0F, 8.0F, 7.0F).helm(true, true)
                .tex(48, 52, -0.5F, -10.5F, -4.5F, 1.0F, 9.0F, 6.0F)    // crest blade
                .tex(62, 52, -3.6F, -5.0F, -3.8F, 1.0F, 5.0F, 4.0F).mirror(true)    // cheek pieces
                .tex(62, 52, 2.6F, -5.0F, -3.8F, 1.0F, 5.0F, 4.0F);
        // Visor: a thin strip down the front of the helm.
        source.part(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD, "visor", PartPose.ZERO)
                .tex(72, 52, -0.4F, -6.0F, -3.6F, 0.8F, 4.0F, 0.0F);
        // Halo: an eight-segment ring above the head, tilted back.
        MobArmorSource.Piece halo = source.part(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD, "halo", PartPose.offsetAndRotation(0.0F, -11.5F, 0.5F, -0.22F, 0.0F, 0.0F)).role(MobArmorSource.Role.HALO, 0.0F);
        // With r = 4.6, each segment is 2·4.6·tan(π/8), about 3.81, the side of an octagon with
        // inradius r.
        float r = 4.6F, seg = 1.0F * 2 * r * (float) Math.tan(Math.PI / 8);
        for (int k = 0; k < 8; k++) {
            // Here segment k is turned about y by k·45°. Each one sits at z about r, so the ring
            // is horizontal and then tilted by the halo's -0.22 pitch.
            halo.child("halo" + k, PartPose.rotation(0.0F, k * (float) Math.PI / 4, 0.0F))
                    .tex(96, 10, -seg / 2, -0.4F, r - 0.4F, seg, 0.8F, 0.8F);
        }

        // Collar, cuirass and waist plate, and the belt.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST)
                .tex(74, 0, -3.5F, -1.0F, -2.0F, 7.0F, 1.5F, 4.0F)
                .tex(26, 0, -4.5F, 0.0F, -2.5F, 9.0F, 7.0F, 5.0F)
                .tex(54, 0, -3.0F, 7.0F, -2.0F, 6.0F, 5.0F, 4.0F);
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS)
                .tex(96, 0, -4.0F, 10.5F, -2.3F, 8.0F, 2.0F, 4.6F);

        // Chest jewel.
        source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST, "gem_chest", PartPose.ZERO)
                .tex(96, 7, 0.5F, 3.0F, -2.75F, 3.0F, 1.5F, 0.3F);

        // Wings: three feather planks per side, with a flame panel below.
        for (int side : new int[]{-1, 1}) {
            // Each wing has three planks whose x origins are chosen per side, not by mx. For
            // example, the 24-wide base runs from -24 to 0 on the right and 0 to 24 on the left.
            MobArmorSource.Piece wing = source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST,
                            side < 0 ? "wing_right" : "wing_left",
                            PartPose.offsetAndRotation(side * 2.5F, 2.0F, 2.5F, 0.0F, -side * 0.35F, -side * 0.42F))
                    .role(MobArmorSource.Role.WINGS, 0.0F).mirror(side > 0)
                    .tex(0, 16, side < 0 ? -24.0F : 0.0F, -4.0F, 0.0F, 24.0F, 7.0F, 1.5F)
                    .tex(52, 24, side < 0 ? -27.0F : 22.0F, -8.0F, 0.15F, 5.0F, 5.0F, 1.2F)
                    .tex(52, 16, side < 0 ? -18.0F : 2.0F, 3.0F, 0.15F, 16.0F, 5.0F, 1.2F);
            // The flame panel is a child with zero pose, so it follows the wing's rotation
            // exactly.
            wing.child("flame", PartPose.ZERO).tex(0, 32, side < 0 ? -28.0F : 0.0F, 2.0F, 0.75F, 28.0F, 14.0F, 0.0F);
        }

        // Arms: sleeve, bracer and hand plates, a pauldron and a jewel on each arm.
        source.limb(MobArmorSource.Limb.RIGHT_ARM, -2.5F, -2.0F, -2.0F, 1.5F, 11.5F, 2.0F, 4.0F)
                .limb(MobArmorSource.Limb.LEFT_ARM, -1.5F, -2.0F, -2.0F, 2.5F, 11.5F, 2.0F, 4.0F);
        source.core(MobArmorSource.Limb.RIGHT_ARM, EquipmentSlot.CHEST)
                .tex(96, 32, -2.0F, -2.0F, -1.5F, 3.0F, 12.0F, 3.0F)
                .tex(108, 32, -2.5F, 4.0F, -2.0F, 4.0F, 5.0F, 4.0F)
                .tex(96, 48, -2.0F, 9.0F, -1.5F, 3.0F, 2.5F, 3.0F);
        source.part(MobArmorSource.Limb.RIGHT_ARM, EquipmentSlot.CHEST, "pauldron", PartPose.rotation(0.0F, 0.0F, 0.22F))
                .tex(94, 16, -4.0F, -4.0F, -3.5F, 6.0F, 5.0F, 7.0F);
        // Arm jewel on the outer side of the bracer.
        source.part(MobArmorSource.Limb.RIGHT_ARM, EquipmentSlot.CHEST, "gem_arm", PartPose.ZERO)
                .tex(106, 10, -2.6F, 5.5F, -0.75F, 0.0F, 1.5F, 1.5F);

        source.core(MobArmorSource.Limb.LEFT_ARM, EquipmentSlot.CHEST).mirror(true)
                .tex(96, 32, -1.0F, -2.0F, -1.5F, 3.0F, 12.0F, 3.0F)
                .tex(108, 32, -1.5F, 4.0F, -2.0F, 4.0F, 5.0F, 4.0F)
                .tex(96, 48, -1.0F, 9.0F, -1.5F, 3.0F, 2.5F, 3.0F);
        // The pauldron rolls the opposite way (-0.22) and shifts its box by 2, so it mirrors the
        // right pauldron.
        source.part(MobArmorSource.Limb.LEFT_ARM, EquipmentSlot.CHEST, "pauldron", PartPose.rotation(0.0F, 0.0F, -0.22F)).mirror(true)
                .tex(94, 16, -2.0F, -4.0F, -3.5F, 6.0F, 5.0F, 7.0F);
        source.part(MobArmorSource.Limb.LEFT_ARM, EquipmentSlot.CHEST, "gem_arm", PartPose.ZERO)
                .tex(106, 10, 2.6F, 5.5F, -0.75F, 0.0F, 1.5F, 1.5F);

        // Legs: thigh plate with a knee guard; boots with toe caps.
        for (int side : new int[]{-1, 1}) {
            source.limb(leg(side), -2.0F, 0.0F, -2.0F, 2.0F, 12.0F, 2.0F, 6.0F);
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .tex(0, 52, -1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F)
                    .tex(12, 52, -2.0F, 4.5F, -2.3F, 4.0F, 2.5F, 1.0F);
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .tex(22, 52, -2.0F, 6.0F, -2.0F, 4.0F, 6.0F, 4.0F)
                    .tex(38, 52, -1.0F, 10.0F, -4.0F, 2.0F, 2.0F, 2.0F);
            // Shin jewel on the front of each boot.
            source.part(leg(side), EquipmentSlot.FEET, "gem_shin", PartPose.ZERO)
                    .tex(110, 10, -0.75F, 7.5F, -2.05F, 1.5F, 1.5F, 0.0F);
        }
        return source;
    }

    /** The Death Knight's armor: a horned iron helm, a breastplate with collar and cape,
     *  hip plates, spiked pauldrons with forearm guards and bracers, and cuissards,
     *  greaves and toe caps. */
    private static MobArmorSource deathKnight() {
        MobArmorSource source = new MobArmorSource(128, 128, null);
        // The body limb spans y -19.5 to 1.0. So the torso boxes below sit at negative y, above
        // the body's pivot.
        source.limb(MobArmorSource.Limb.HEAD, -3.5F, -8.0F, -3.5F, 3.5F, 0.0F, 3.5F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -5.5F, -19.5F, -3.5F, 5.5F, 1.0F, 3.5F, Float.NaN);

        // Helm: an iron cap with a crest ridge and small crest spikes, and two horns built
        // from stacked blocks.
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD)
                .tex(0, 49, -4.5F, -9.0F, -4.5F, 9.0F, 9.0F, 9.0F).helm(false, true)
                .tex(36, 49, -0.5F, -11.0F, -4.5F, 1.0F, 2.0F, 9.0F)   // crest ridge
                .tex(56, 49, -0.5F, -12.5F, -2.0F, 1.0F, 2.0F, 1.0F)
                .tex(56, 49, -0.5F, -12.0F, 1.5F, 1.0F, 1.0F, 1.0F);
        // The right horn's blocks extend to negative x, and the left horn's blocks use the same
        // sizes and texture cells at positive x.
        source.part(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD, "horn_r", PartPose.offset(-4.5F, -6.5F, 0.0F))
                .role(MobArmorSource.Role.HORN, 0.0F)
                .tex(60, 49, -3.0F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F)    // base block
                .tex(72, 49, -5.0F, -4.0F, -1.0F, 2.0F, 3.0F, 2.0F)    // bottom beam
                .tex(80, 49, -6.0F, -6.5F, -1.0F, 2.0F, 3.0F, 2.0F)    // vertical beam
                .tex(88, 49, -5.5F, -8.5F, -1.5F, 1.0F, 2.0F, 1.0F)    // tip runs up
                .tex(92, 49, -5.0F, -9.5F, -2.5F, 1.0F, 1.0F, 1.0F);   // tip
        source.part(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD, "horn_l", PartPose.offset(4.5F, -6.5F, 0.0F))
                .role(MobArmorSource.Role.HORN, 0.0F).mirror(true)
                .tex(60, 49, 0.0F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F)
                .tex(72, 49, 3.0F, -4.0F, -1.0F, 2.0F, 3.0F, 2.0F)
                .tex(80, 49, 4.0F, -6.5F, -1.0F, 2.0F, 3.0F, 2.0F)
                .tex(88, 49, 4.5F, -8.5F, -1.5F, 1.0F, 2.0F, 1.0F)
                .tex(92, 49, 4.0F, -9.5F, -2.5F, 1.0F, 1.0F, 1.0F);

        // Chest armor: breastplate and collar up top, a band and hem at the waist.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST)
                .tex(0, 24, -5.5F, -18.0F, -3.5F, 11.0F, 8.0F, 7.0F)   // breastplate torso
                .tex(36, 24, -3.5F, -19.5F, -3.0F, 7.0F, 2.0F, 6.0F)   // collar / shoulder yoke
                .tex(30, 12, -5.0F, -4.0F, -3.0F, 10.0F, 2.0F, 6.0F, 0.2F)   // waist band
                .tex(84, 0, -5.0F, -3.0F, -3.0F, 10.0F, 4.0F, 6.0F);   // plate hem

        // Hip plates: one at the front and one on each side.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS)
                .tex(0, 12, -4.0F, 1.0F, -3.6F, 8.0F, 6.0F, 1.0F)
                .tex(18, 12, -5.6F, 0.0F, -2.5F, 1.0F, 6.0F, 5.0F).mirror(true)
                .tex(18, 12, 4.6F, 0.0F, -2.5F, 1.0F, 6.0F, 5.0F);

        // Cape from the shoulders.
        source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST, "cape", PartPose.offsetAndRotation(0.0F, -18.0F, 3.6F, 0.08F, 0.0F, 0.0F))
                .role(MobArmorSource.Role.CAPE, 0.5F)
                .tex(62, 24, -6.0F, 0.0F, 0.0F, 12.0F, 24.0F, 1.0F);

        // Arms: a spiked pauldron on each shoulder, a forearm guard and a bracer band.
        source.limb(MobArmorSource.Limb.RIGHT_ARM, -2.0F, -3.5F, -2.0F, 2.0F, 16.0F, 2.0F, 6.0F)
                .limb(MobArmorSource.Limb.LEFT_ARM, -2.0F, -3.5F, -2.0F, 2.0F, 16.0F, 2.0F, 6.0F);
        // The right and left arm boxes are mirror images across the arm's x = 0. For example, the
        // spike sits at -3.5 on the right and 2.5 on the left, each 1 wide.
        source.core(MobArmorSource.Limb.RIGHT_ARM, EquipmentSlot.CHEST)
                .tex(96, 49, -4.5F, -3.5F, -3.5F, 6.0F, 5.0F, 7.0F)    // pauldron dome
                .tex(122, 49, -3.5F, -6.5F, -0.5F, 1.0F, 3.0F, 1.0F)   // pauldron spike
                .tex(0, 67, -1.5F, -5.5F, -2.0F, 1.0F, 2.0F, 1.0F)     // small pauldron point
                .tex(12, 67, -2.0F, 6.0F, -2.0F, 4.0F, 8.0F, 4.0F)     // forearm guard
                .tex(28, 67, -2.0F, 14.0F, -2.0F, 4.0F, 2.0F, 4.0F);   // bracer band
        source.core(MobArmorSource.Limb.LEFT_ARM, EquipmentSlot.CHEST).mirror(true)
                .tex(96, 49, -1.5F, -3.5F, -3.5F, 6.0F, 5.0F, 7.0F)    // pauldron dome
                .tex(122, 49, 2.5F, -6.5F, -0.5F, 1.0F, 3.0F, 1.0F)    // pauldron spike
                .tex(0, 67, 0.5F, -5.5F, -2.0F, 1.0F, 2.0F, 1.0F)      // small pauldron point
                .tex(12, 67, -2.0F, 6.0F, -2.0F, 4.0F, 8.0F, 4.0F)     // forearm guard
                .tex(28, 67, -2.0F, 14.0F, -2.0F, 4.0F, 2.0F, 4.0F);   // bracer band

        // Legs: cuissards over the thigh, greaves to the ankle, and toe caps.
        for (int side : new int[]{-1, 1}) {
            // The legs span y 0 to 18, where the greave and toe cap end.
            source.limb(leg(side), -2.5F, 0.0F, -2.5F, 2.5F, 18.0F, 2.5F, 8.0F);
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .tex(0, 0, -2.5F, 0.0F, -2.5F, 5.0F, 7.0F, 5.0F)       // cuissard
                    .tex(28, 0, -2.0F, 6.0F, -3.5F, 4.0F, 3.0F, 1.0F);     // knee plate
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .tex(38, 0, -2.5F, 9.0F, -2.5F, 5.0F, 7.0F, 5.0F)      // greave
                    .tex(58, 0, -3.0F, 16.0F, -4.5F, 6.0F, 2.0F, 7.0F);    // toe cap extends past the foot
        }
        return source;
    }

    /** The Death Warrior's armor: a spiked iron helm with brim band and cheek guards, a
     *  shoulder yoke with an emblem and crossed straps, layered spiked pauldrons, forearm
     *  guards and bracers, and leg plates, greaves and toe caps. */
    private static MobArmorSource deathWarrior() {
        MobArmorSource source = new MobArmorSource(128, 128, null);
        // As with the Death Knight, the body runs from y -19.5 to 1.0, so the torso pieces sit at
        // negative y.
        source.limb(MobArmorSource.Limb.HEAD, -3.5F, -8.0F, -3.5F, 3.5F, 0.0F, 3.5F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -5.0F, -19.5F, -2.5F, 5.0F, 1.0F, 2.5F, Float.NaN);

        // Helm: an iron helm with a brim band, cheek guards and a tall spike on top.
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD)
                .tex(28, 25, -4.5F, -9.0F, -4.5F, 9.0F, 9.0F, 9.0F).helm(true, true)
                .tex(64, 25, -4.0F, -7.0F, -5.0F, 8.0F, 1.0F, 1.0F)   // brim band
                .tex(82, 25, -5.5F, -5.0F, -3.5F, 1.0F, 5.0F, 4.0F).mirror(true)   // cheek guards
                .tex(82, 25, 4.5F, -5.0F, -3.5F, 1.0F, 5.0F, 4.0F).mirror(false)
                .tex(92, 25, -1.0F, -11.0F, -1.5F, 2.0F, 2.0F, 2.0F)   // spike base
                .tex(100, 25, -0.5F, -18.0F, -1.0F, 1.0F, 7.0F, 1.0F)   // spike
                .tex(104, 25, -0.5F, -19.0F, -1.0F, 1.0F, 1.0F, 1.0F);  // spike tip

        // Torso: shoulder yoke with an emblem, a waist band and lower plate; a front plate over the hips.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST)
                .tex(66, 11, -6.0F, -19.5F, -3.5F, 12.0F, 3.0F, 7.0F)  // broad shoulder yoke
                .tex(104, 11, -1.0F, -18.5F, -4.0F, 2.0F, 2.0F, 1.0F)  // emblem on the yoke
                .tex(0, 11, -4.5F, -3.0F, -2.5F, 9.0F, 2.0F, 5.0F, 0.2F)   // waist band
                .tex(70, 0, -4.5F, -2.0F, -2.5F, 9.0F, 3.0F, 5.0F);    // lower plate
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS)
                .tex(98, 0, -4.0F, 1.0F, -3.3F, 8.0F, 7.0F, 1.0F);   // front hip plate

        // Diagonal straps across the chest.
        source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST, "strap_r",
                        PartPose.offsetAndRotation(-4.5F, -17.0F, -3.2F, 0.0F, 0.0F, -0.5F))
                .tex(110, 11, -1.0F, 0.0F, 0.0F, 2.0F, 11.0F, 1.0F);
        source.part(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST, "strap_l",
                        PartPose.offsetAndRotation(4.5F, -17.0F, -3.2F, 0.0F, 0.0F, 0.5F)).mirror(true)
                .tex(110, 11, -1.0F, 0.0F, 0.0F, 2.0F, 11.0F, 1.0F);

        // Arms: layered spiked pauldrons, forearm guards and bracers.
        source.limb(MobArmorSource.Limb.RIGHT_ARM, -2.0F, -4.0F, -2.0F, 2.0F, 15.0F, 2.0F, 6.0F)
                .limb(MobArmorSource.Limb.LEFT_ARM, -2.0F, -4.0F, -2.0F, 2.0F, 15.0F, 2.0F, 6.0F);
        source.core(MobArmorSource.Limb.RIGHT_ARM, EquipmentSlot.CHEST)
                .tex(0, 43, -6.0F, -4.0F, -4.5F, 8.0F, 4.0F, 9.0F)      // pauldron dome
                .tex(34, 43, -5.0F, -6.0F, -3.5F, 6.0F, 2.0F, 7.0F)     // upper pauldron plate
                .tex(60, 43, -6.5F, 0.0F, -5.0F, 9.0F, 1.0F, 10.0F)     // rim band
                .tex(98, 43, -4.5F, -8.5F, -0.5F, 1.0F, 3.0F, 1.0F)     // pauldron spike
                .tex(110, 43, -2.0F, 6.0F, -2.0F, 4.0F, 7.0F, 4.0F)     // forearm guard
                .tex(0, 56, -3.0F, 7.0F, -0.5F, 1.0F, 2.0F, 1.0F)       // forearm stud
                .tex(4, 56, -2.0F, 13.0F, -2.0F, 4.0F, 2.0F, 4.0F);     // bracer
        source.core(MobArmorSource.Limb.LEFT_ARM, EquipmentSlot.CHEST).mirror(true)
                .tex(0, 43, -2.0F, -4.0F, -4.5F, 8.0F, 4.0F, 9.0F)      // pauldron dome
                .tex(34, 43, -1.0F, -6.0F, -3.5F, 6.0F, 2.0F, 7.0F)     // upper pauldron plate
                .tex(60, 43, -2.5F, 0.0F, -5.0F, 9.0F, 1.0F, 10.0F)     // rim band
                .tex(98, 43, 3.5F, -8.5F, -0.5F, 1.0F, 3.0F, 1.0F)      // pauldron spike
                .tex(110, 43, -2.0F, 6.0F, -2.0F, 4.0F, 7.0F, 4.0F)     // forearm guard
                .tex(0, 56, 2.0F, 7.0F, -0.5F, 1.0F, 2.0F, 1.0F)        // forearm stud
                .tex(4, 56, -2.0F, 13.0F, -2.0F, 4.0F, 2.0F, 4.0F);     // bracer

        // Legs: thigh plates with knee plates, greaves and toe caps.
        for (int side : new int[]{-1, 1}) {
            source.limb(leg(side), -2.0F, 0.0F, -2.0F, 2.0F, 18.0F, 2.0F, 8.0F);
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .tex(0, 0, -2.0F, 0.0F, -2.0F, 4.0F, 7.0F, 4.0F)
                    .tex(24, 0, -1.5F, 6.0F, -3.0F, 3.0F, 2.0F, 1.0F);
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .tex(32, 0, -2.0F, 9.0F, -2.0F, 4.0F, 7.0F, 4.0F)      // greave
                    .tex(48, 0, -2.5F, 16.0F, -4.0F, 5.0F, 2.0F, 6.0F);   // toe cap
        }
        return source;
    }

    /** Gorvak's gilded plate: a crested helm with cheek guards, a cuirass with gorget,
     *  belt and spine plate, front and back faulds with side tassets, spiked pauldrons
     *  with gauntlets and fists, and greaves with knee guards and sabatons. */
    private static MobArmorSource gorvak() {
        BruteModelDefs.gorvak();
        MobArmorSource source = new MobArmorSource(256, 128, UvPacker.layout("gorvak"));
        // The brute heads sit forward of the pivot, spanning z -8 to 2, and the body limb is 22
        // wide and 30 tall.
        source.limb(MobArmorSource.Limb.HEAD, -5.0F, -9.0F, -8.0F, 5.0F, 1.0F, 2.0F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -11.0F, -31.0F, -7.0F, 11.0F, -1.0F, 7.0F, Float.NaN);

        // Helm with a crest and cheek guards.
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD)
                .uv("gold.helm", -5.0F, -9.0F, -8.0F, 10.0F, 10.0F, 10.0F, 0.4F).helm(false, true)
                .uv("gold.crest", -1.0F, -12.0F, -7.0F, 2.0F, 3.0F, 10.0F)
                .uv("gold.cheek", -6.5F, -5.0F, -8.6F, 2.0F, 6.0F, 6.0F).mirror(true)
                .uv("gold.cheek", 4.5F, -5.0F, -8.6F, 2.0F, 6.0F, 6.0F);

        // Cuirass with gorget, belt and spine plate; faulds and tassets over the hips.
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST)
                .uv("gold.cuirass", -11.0F, -29.0F, -7.0F, 22.0F, 24.0F, 14.0F, 0.2F)
                .uv("gold.gorget", -8.0F, -31.0F, -8.2F, 16.0F, 3.0F, 13.0F)
                .uv("gold.belt", -9.5F, -5.0F, -5.5F, 19.0F, 4.0F, 11.0F)
                .uv("gold.spine", -2.0F, -28.0F, 7.2F, 4.0F, 18.0F, 1.0F);
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS)
                .uv("gold.fauld", -6.5F, -1.0F, -6.2F, 13.0F, 7.0F, 1.0F)
                .uv("gold.fauld_back", -7.0F, -1.0F, 5.2F, 14.0F, 6.0F, 1.0F)
                .uv("gold.tasset", -10.2F, -1.0F, -4.0F, 1.0F, 6.0F, 8.0F).mirror(true)
                .uv("gold.tasset", 9.2F, -1.0F, -4.0F, 1.0F, 6.0F, 8.0F);

        for (int side : new int[]{-1, 1}) {
            // The arm limb reaches y 31, the bottom of the fist box (27 + 4).
            source.limb(arm(side), -3.0F, -2.0F, -3.0F, 3.0F, 31.0F, 3.0F, 13.0F);
            source.core(arm(side), EquipmentSlot.CHEST).mirror(side > 0)
                    .uv("gold.pauldron", -5.5F, -5.5F, -5.5F, 11.0F, 6.0F, 11.0F)
                    .uv("gold.pauldron_rim", -5.0F, 0.5F, -5.0F, 10.0F, 3.0F, 10.0F)
                    .uv("gold.pauldron_spike", -1.0F, -7.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                    .uv("gold.gauntlet", -3.5F, 13.0F, -3.5F, 7.0F, 15.0F, 7.0F, 0.3F)
                    .uv("gold.fist", -4.0F, 27.0F, -4.0F, 8.0F, 4.0F, 8.0F, 0.3F);
            source.limb(leg(side), -4.0F, 0.0F, -4.0F, 4.0F, 18.0F, 4.0F, 9.0F);
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .uv("gold.greave", -4.0F, 0.0F, -4.0F, 8.0F, 18.0F, 8.0F, 0.3F)
                    .uv("gold.knee", -2.5F, 8.0F, -5.6F, 5.0F, 4.0F, 2.0F);
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .uv("gold.sabaton", -4.5F, 15.0F, -7.2F, 9.0F, 3.0F, 3.0F, 0.3F);
        }
        return source;
    }

    /** The Wild Warrior's troll hide: head, chest, hips with a cloth skirt, shoulders,
     *  forearms, legs and feet. */
    private static MobArmorSource guu() {
        BruteModelDefs.troll();
        // This look shares the 256×128 brute texture size with Gorvak but reads its own layout,
        // "troll".
        MobArmorSource source = new MobArmorSource(256, 128, UvPacker.layout("troll"));
        source.limb(MobArmorSource.Limb.HEAD, -5.0F, -9.0F, -8.0F, 5.0F, 1.0F, 2.0F, Float.NaN)
                .limb(MobArmorSource.Limb.BODY, -11.0F, -29.0F, -7.0F, 11.0F, 0.0F, 7.0F, Float.NaN);
        source.core(MobArmorSource.Limb.HEAD, EquipmentSlot.HEAD)
                .uv("skin.head", -5.0F, -9.0F, -8.0F, 10.0F, 10.0F, 10.0F, 0.4F).helm(false, true);
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.CHEST)
                .uv("skin.chest", -11.0F, -29.0F, -7.0F, 22.0F, 24.0F, 14.0F, 0.2F);
        source.core(MobArmorSource.Limb.BODY, EquipmentSlot.LEGS)
                .uv("skin.hips", -9.5F, -5.0F, -6.0F, 19.0F, 5.0F, 12.0F, 0.2F)
                .uv("cloth.skirt", -10.0F, -4.0F, -6.8F, 20.0F, 10.0F, 13.6F);
        for (int side : new int[]{-1, 1}) {
            source.limb(arm(side), -3.5F, -2.5F, -3.5F, 3.5F, 31.0F, 3.5F, 13.0F);
            source.core(arm(side), EquipmentSlot.CHEST).mirror(side > 0)
                    .uv("skin.shoulder", -4.5F, -4.0F, -4.5F, 9.0F, 6.0F, 9.0F)
                    .uv("skin.forearm", -4.0F, 13.0F, -4.0F, 8.0F, 15.0F, 8.0F, 0.3F);
            source.limb(leg(side), -4.5F, 0.0F, -4.5F, 4.5F, 18.0F, 4.5F, 9.0F);
            source.core(leg(side), EquipmentSlot.LEGS).mirror(side > 0)
                    .uv("skin.leg", -4.5F, 0.0F, -4.5F, 9.0F, 18.0F, 9.0F, 0.3F);
            source.core(leg(side), EquipmentSlot.FEET).mirror(side > 0)
                    .uv("skin.foot", -5.0F, 15.0F, -7.5F, 10.0F, 3.0F, 3.0F, 0.3F);
        }
        return source;
    }
}
