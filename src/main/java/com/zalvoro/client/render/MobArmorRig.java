package com.zalvoro.client.render;

import com.zalvoro.client.RaceAppearance;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Re-derives a fitted armor {@link LayerDefinition} from the geometry captured in a
 * {@link MobArmorSource}, mapping each limb's boxes onto the limb box of a given wearer {@link Frame}.
 *
 * <p>Each limb part is a placement anchor: its per-slot group bones carry {@link PartPose#ZERO}, and
 * the captured pivot/rotation chain of nested pieces is preserved.
 */
public final class MobArmorRig {

    /** The insectoid forearm down-tilt at the elbow, in radians. */
    static final float INSECTOID_FOREARM = -0.3F;

    private MobArmorRig() {
    }

    /** The wearer the limbs are mapped onto. */
    public enum Frame {
        WIDE,
        LIZARD,
        SLIM,
        VILLAGER,
        /** The thin body: narrow arms and legs on the wide head and torso. */
        BONES,
        DOPPELGANGER,
        /** The insectoid body, whose arms and legs split at a joint. */
        INSECTOID,
        QUAGOA;

        /**
         * The frame this entity wears. A player's insectoid or doppelganger body preset decides first,
         * then a Quagoa armor fit, then the body shape read from the entity and its model.
         */
        public static Frame of(final LivingEntity e, @Nullable final HumanoidModel<?> m) {
            if (e instanceof AbstractClientPlayer p) {
                final String body = RaceAppearance.bodyOf(p);
                // A player's body preset is checked before any armor or shape test, so an
                // insectoid or doppelganger player never gets the Quagoa or body-shape frame.
                if ("insectoid".equals(body)) {
                    return INSECTOID;
                }
                if ("doppelganger".equals(body)) {
                    return DOPPELGANGER;
                }
            }
            // The Quagoa fit takes precedence over the body-shape read below.
            if (QuagoaArmorFit.wears(e)) {
                return QUAGOA;
            }
            return switch (BodyFit.of(e, m)) {
                case SLIM -> SLIM;
                case VILLAGER -> VILLAGER;
                case THIN -> BONES;
                case LIZARD -> LIZARD;
                // Body shapes with no dedicated frame fall back to the standard wide frame.
                default -> WIDE;
            };
        }

        /** Whether this frame's wearer splits its limbs at a joint (only the insectoid). */
        boolean jointed() {
            return this == INSECTOID;
        }
    }

    private static final float[] HEAD = {-4, -8, -4, 4, 0, 4};
    /** A head taller than the standard one, used by the villager and doppelganger frames. */
    private static final float[] HEAD_TALL = {-4, -10, -4, 4, 0, 4};
    private static final float[] BODY = {-4, 0, -2, 4, 12, 2};
    private static final float[] ARM_R = {-3, -2, -2, 1, 10, 2};
    private static final float[] ARM_L = {-1, -2, -2, 3, 10, 2};
    private static final float[] LEG = {-2, 0, -2, 2, 12, 2};

    /**
     * The wearer's limb box {@code {x0, y0, z0, x1, y1, z1}} in the local frame of {@code limb}'s part.
     *
     * <p>{@code lower} selects the lower segment of a split insectoid limb instead of the upper one.
     */
    static float[] wearer(final Frame f, final MobArmorSource.Limb limb, final boolean lower) {
        return switch (f) {
            // The lizard frame uses the standard limb boxes. Its snout is covered only by the
            // closed-face extra in headExtras.
            case WIDE, LIZARD -> wide(limb);
            // Slim keeps the standard head, torso and legs but narrows the arms.
            case SLIM -> switch (limb) {
                case RIGHT_ARM -> new float[]{-2, -2, -2, 1, 10, 2};
                case LEFT_ARM -> new float[]{-1, -2, -2, 2, 10, 2};
                default -> wide(limb);
            };
            case VILLAGER -> limb == MobArmorSource.Limb.HEAD ? HEAD_TALL : wide(limb);
            case QUAGOA -> switch (limb) {
                case HEAD -> QuagoaArmorFit.Q_HEAD;
                case BODY -> QuagoaArmorFit.Q_BODY;
                case RIGHT_ARM, LEFT_ARM -> QuagoaArmorFit.Q_ARM;
                case RIGHT_LEG, LEFT_LEG -> QuagoaArmorFit.Q_LEG;
            };
            case BONES -> switch (limb) {
                case HEAD, BODY -> wide(limb);
                // The bones frame uses a 3-wide limb, so arm armor maps with scale 0.75 on x and
                // z.
                case RIGHT_ARM, LEFT_ARM -> new float[]{-1.5F, -2, -1.5F, 1.5F, 10, 1.5F};
                case RIGHT_LEG, LEFT_LEG -> new float[]{-1.5F, 0, -1.5F, 1.5F, 12, 1.5F};
            };
            case DOPPELGANGER -> switch (limb) {
                case RIGHT_ARM -> new float[]{-2, -2, -1.5F, 1, 11, 1.5F};
                case LEFT_ARM -> new float[]{-1, -2, -1.5F, 2, 11, 1.5F};
                case RIGHT_LEG, LEFT_LEG -> new float[]{-1.5F, 0, -1.5F, 1.5F, 12, 1.5F};
                case HEAD -> HEAD_TALL;
                default -> BODY;
            };
            // Insectoid limbs split at the elbow/knee: the upper and lower segments each get their own box.
            case INSECTOID -> switch (limb) {
                case RIGHT_ARM -> lower ? new float[]{-2f, 0, -2, 2f, 10, 2}
                        : new float[]{-2.5F, -3f, -2f, 1.5F, 8f, 2};
                case LEFT_ARM -> lower ? new float[]{-2f, 0, -2, 2f, 10, 2}
                        : new float[]{-1.5F, -3f, -2f, 2.5F, 8f, 2};
                case RIGHT_LEG, LEFT_LEG -> lower ? new float[]{-2.5F, 0, -3f, 2.5F, 9f, 2}
                        : new float[]{-2.5F, 0, -2.5F, 2.5F, 8f, 2.5F};
                // The insectoid head extends further forward (z down to -5) than it does back. Its
                // closed-face box in headExtras sits further forward still.
                case HEAD -> new float[]{-3.5F, -5f, -5f, 3.5F, 0, 2f};
                case BODY -> new float[]{-6f, -12f, -3.5F, 6f, 2f, 3.5F};
            };
        };
    }

    private static float[] wide(final MobArmorSource.Limb l) {
        return switch (l) {
            case HEAD -> HEAD;
            case BODY -> BODY;
            case RIGHT_ARM -> ARM_R;
            case LEFT_ARM -> ARM_L;
            case RIGHT_LEG, LEFT_LEG -> LEG;
        };
    }

    /** The pose of a jointed limb's lower segment: the insectoid's forearms hang from the elbow tilted
     *  down by {@link #INSECTOID_FOREARM}, its shins sit at the knee. Every other limb gets no offset. */
    private static PartPose joint(final Frame f, final MobArmorSource.Limb l) {
        // Only an insectoid frame on a jointed limb gets a joint offset. Every other combination
        // puts seg at the limb origin.
        if (!f.jointed() || !l.jointed()) {
            return PartPose.ZERO;
        }
        return switch (l) {
            case RIGHT_ARM -> PartPose.offsetAndRotation(-0.5F, 8f, 0, INSECTOID_FOREARM, 0, 0);
            case LEFT_ARM -> PartPose.offsetAndRotation(0.5F, 8f, 0, INSECTOID_FOREARM, 0, 0);
            default -> PartPose.offset(0, 8f, 0.5F);
        };
    }

    /** Per-axis clearance a wrapping box keeps beyond the wearer's surface. */
    private static float[] margin(final MobArmorSource.Limb limb) {
        return switch (limb) {
            // Arms get the most clearance front to back (z), and the left leg slightly less than
            // the right on z.
            case RIGHT_ARM, LEFT_ARM -> new float[]{0.55F, 0.5f, 0.7F};
            case RIGHT_LEG -> new float[]{0.45F, 0.45F, 0.4F};
            case LEFT_LEG -> new float[]{0.45F, 0.45F, 0.35F};
            case HEAD -> new float[]{0.7F, 0.7F, 0.7F};
            case BODY -> new float[]{0.5F, 0.5F, 0.5F};
        };
    }

    /** Where each named limb part rests: the vanilla shoulder and leg pivots. */
    private static PartPose rest(final MobArmorSource.Limb limb) {
        return switch (limb) {
            case HEAD, BODY -> PartPose.ZERO;
            case RIGHT_ARM -> PartPose.offset(-5f, 2f, 0);
            case LEFT_ARM -> PartPose.offset(5f, 2f, 0);
            case RIGHT_LEG -> PartPose.offset(-1.9F, 12f, 0);
            case LEFT_LEG -> PartPose.offset(1.9F, 12f, 0);
        };
    }

    /** The group bone for an equipment slot — the fitters group their cubes per slot. */
    static String group(final EquipmentSlot slot) {
        return "g_" + slot.getName();
    }

    /** Whether a vertical coordinate falls in the lower (post-joint) segment: only a jointed limb with
     *  a declared joint splits, and everything at or below the joint goes to the lower segment. */
    static boolean lower(final MobArmorSource.LimbSource limb, final MobArmorSource.Limb part, final float y) {
        // A NaN joint means the limb declares no joint, so nothing is ever lower.
        return part.jointed() && !Float.isNaN(limb.joint) && y >= limb.joint;
    }

    /** An axis map: {@code t + s·v} per axis. */
    private record Affine(float[] s, float[] t) {
        /** The map carrying model box {@code ref} onto wearer box {@code wear}, per axis. */
        static Affine of(final float[] ref, final float[] wear) {
            final float[] s = new float[3], t = new float[3];
            for (int a = 0; a < 3; a++) {
                // Scale per axis is the wearer's extent over the model's extent. For example, a
                // model arm 4 wide mapped onto a slim arm 3 wide gives s = 0.75. A model box with
                // zero extent on an axis divides by zero, giving an infinite or NaN scale.
                s[a] = (wear[a + 3] - wear[a]) / (ref[a + 3] - ref[a]);
                // The offset makes the two box centres meet. For example, with ref x from -2 to 2
                // and wear x from -2 to 1, s is 0.75 and t is -0.5, so model 0 lands on -0.5, the
                // wearer's centre.
                t[a] = (wear[a] + wear[a + 3]) / 2 - s[a] * (ref[a] + ref[a + 3]) / 2;
            }
            return new Affine(s, t);
        }

        float apply(final int a, final float v) {
            return t[a] + s[a] * v;
        }
    }

    /** A mapped box: where it sits on the wearer and how large the wrap makes it. */
    private static final class Placed {
        final MobArmorSource.Box box; // original — source of texOffs and mirror flag
        final float[] c = new float[3];    // wearer-space center
        final float[] size = new float[3]; // wrapped size

        Placed(final MobArmorSource.Box b) {
            box = b;
        }
    }

    /** One vertical segment of a limb's fit — the whole limb unless the frame splits it at the joint
     *  (see {@link #lower}). Each owns an affine map onto its wearer box and the wraps/pieces mapped
     *  onto it. */
    private static final class Segment {
        final Affine map;
        final float[] wear;
        final List<Placed> boxes = new ArrayList<>();
        final List<Placed> ornaments = new ArrayList<>();
        final Map<EquipmentSlot, List<Placed>> bySlot = new EnumMap<>(EquipmentSlot.class);
        final Map<EquipmentSlot, List<MobArmorSource.Piece>> pieces = new EnumMap<>(EquipmentSlot.class);
        final float[] spread = new float[3]; // how far each axis's wrapper was pushed out
        final float[] half = new float[3];   // half-extent to the wrapper's outer shell

        Segment(final Affine m, final float[] w) {
            map = m;
            wear = w;
        }
    }

    /** Rebuild one fitted layer from the captured geometry. */
    public static LayerDefinition bake(final MobArmorSource src, final Frame frame) {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        // The empty hat part is added so the layer still has every part a humanoid model looks up.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        for (MobArmorSource.Limb limb : MobArmorSource.Limb.values()) {
            final PartDefinition limbPart = root.addOrReplaceChild(limb.part,
                    CubeListBuilder.create(), rest(limb));
            final MobArmorSource.LimbSource ls = src.limbs.get(limb);
            // A jointed limb gets a `seg` child posed at the joint; the lower segment's groups nest under it.
            final PartDefinition seg = limb.jointed()
                    ? limbPart.addOrReplaceChild("seg", CubeListBuilder.create(), joint(frame, limb))
                    : null;
            // A limb with no captured reference box or no pieces keeps only its empty anchor part
            // and children.
            if (ls.ref == null || ls.pieces.isEmpty()) {
                continue;
            }

            // A jointed frame on a jointed limb splits the core at the declared joint, each segment
            // mapped from its own slice of the model box onto its own wearer box. Every other limb is
            // fitted whole.
            final boolean split = frame.jointed() && limb.jointed() && !Float.isNaN(ls.joint);
            final float[] ref = ls.ref;
            // The model box is cut at the joint height into upper and lower slices. Each slice
            // maps onto its own wearer box, so both halves are stretched independently.
            final float[] refUp = split ? new float[]{ref[0], ref[1], ref[2], ref[3], ls.joint, ref[5]} : ref;
            final float[] refLo = split ? new float[]{ref[0], ls.joint, ref[2], ref[3], ref[4], ref[5]} : ref;
            final float[] wearUp = wearer(frame, limb, false);
            final float[] wearLo = split ? wearer(frame, limb, true) : wearUp;
            final Segment up = new Segment(Affine.of(refUp, wearUp), wearUp);
            final Segment lo = new Segment(Affine.of(refLo, wearLo), wearLo);
            final float[] m = margin(limb);

            // Core pieces are flattened into mapped boxes; other pieces are attached whole by their pivot.
            for (MobArmorSource.Piece p : ls.pieces) {
                if (p.core) {
                    for (MobArmorSource.Box b : p.boxes) {
                        // A core box is assigned to a segment by the top of its inflated extent,
                        // so a box starting at or below the joint goes wholly to the lower
                        // segment.
                        final Segment s = split && lower(ls, limb, b.y() - b.gy()) ? lo : up;
                        final Placed pl = place(b, s.map);
                        s.boxes.add(pl);
                        s.bySlot.computeIfAbsent(p.slot, k -> new ArrayList<>()).add(pl);
                    }
                    continue;
                }
                // A nested piece is assigned to a segment by its pivot height, not by its boxes.
                final Segment s = split && lower(ls, limb, p.pose.y) ? lo : up;
                s.pieces.computeIfAbsent(p.slot, k -> new ArrayList<>()).add(p);
            }

            for (Segment s : split ? new Segment[]{up, lo} : new Segment[]{up}) {
                envelop(s, limb, m);

                if (limb == MobArmorSource.Limb.HEAD) {
                    // Head extras are added after envelop, so their fixed boxes are neither
                    // wrapped nor pushed.
                    headExtras(src, frame, s);
                }

                // One group per slot this limb's armor uses; the lower segment's groups nest under `seg`.
                final PartDefinition parent = s == lo && seg != null ? seg : limbPart;
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    final List<Placed> cubes = s.bySlot.get(slot);
                    final List<MobArmorSource.Piece> pieces = s.pieces.get(slot);
                    if (cubes == null && pieces == null) {
                        continue;
                    }
                    CubeListBuilder b = CubeListBuilder.create();
                    if (cubes != null) {
                        for (Placed pl : cubes) {
                            add(b, pl);
                        }
                    }
                    // Each slot gets one group at PartPose.ZERO. Fitted cubes are already in
                    // limb-local wearer space, and nested pieces are attached beneath that group.
                    PartDefinition g = parent.addOrReplaceChild(
                            group(slot),
                            b,
                            PartPose.ZERO);
                    if (pieces != null) {
                        for (MobArmorSource.Piece p : pieces) {
                            attach(g, p, s);
                        }
                    }
                }
            }
        }
        return LayerDefinition.create(mesh, src.texWidth, src.texHeight);
    }

    /**
     * Adds helm-textured boxes that close what a frame's head leaves open: the face of a closed helm on
     * the lizard, insectoid and Quagoa heads, and the skull cap on the doppelganger's taller head.
     */
    private static void headExtras(final MobArmorSource src, final Frame f, final Segment s) {
        if (src.helm == null) {
            return;
        }
        final List<float[]> boxes = new ArrayList<>();
        if (f == Frame.LIZARD && src.closedFace) {
            boxes.add(new float[]{-3.6F, -7.2F, -10.6F, 3.6F, -0.4F, -4.3F}); // face over the snout
        }
        if (f == Frame.INSECTOID && src.closedFace) {
            boxes.add(new float[]{-3.1F, -3.1F, -8.6F, 3.1F, 1.1F, -5.3F});
        }
        if (f == Frame.QUAGOA && src.closedFace) {
            boxes.add(new float[]{-2.8F, -4.8F, -11.2F, 2.8F, 1.5F, -3.5F});
        }
        if (f == Frame.DOPPELGANGER && src.coversSkull) {
            boxes.add(new float[]{-3.6F, -11.6F, -3.6F, 3.6F, -10.4F, 3.6F});
            boxes.add(new float[]{-2.6F, -12.6F, -2.6F, 2.6F, -11.4F, 2.6F}); // cap up to the crown
        }
        for (float[] b : boxes) {
            final Placed pl = new Placed(src.helm);
            for (int a = 0; a < 3; a++) {
                // Extra boxes are given directly in head-local wearer space, so no mapping is
                // applied. The helm box supplies their texture offsets and mirror flag.
                pl.c[a] = (b[a] + b[a + 3]) / 2;
                pl.size[a] = b[a + 3] - b[a];
            }
            s.bySlot.computeIfAbsent(EquipmentSlot.HEAD, k -> new ArrayList<>()).add(pl);
        }
    }

    /** Carry a box, inflated by its deformation, from model space onto the wearer. */
    private static Placed place(final MobArmorSource.Box b, final Affine map) {
        final Placed pl = new Placed(b);
        // The box's captured origin and size exclude its deformation. Subtracting the grow values
        // and adding twice each gives the inflated mesh-space extent that gets mapped.
        final float[] o = {b.x() - b.gx(), b.y() - b.gy(), b.z() - b.gz()}; // mesh-space origin
        final float[] g = {b.w() + 2 * b.gx(), b.h() + 2 * b.gy(), b.d() + 2 * b.gz()};
        for (int a = 0; a < 3; a++) {
            pl.c[a] = map.apply(a, o[a] + g[a] / 2);
            // The size uses the absolute scale, so a mirrored axis with negative s still yields a
            // positive size.
            pl.size[a] = Math.abs(map.s()[a]) * g[a];
        }
        return pl;
    }

    /**
     * Decide which boxes wrap their wearer and grow the wraps around it.
     *
     * <p>A box <em>wraps</em> if, on both horizontal axes (x, z), it covers the wearer's centre and is at
     * least 60% of the wearer's extent; otherwise it is an ornament. Each wrap is grown to clear the
     * wearer's half-extent plus the margin, larger wraps staying slightly further out so they stack.
     * On the head, wraps are also grown up to clear the crown. Ornaments are then pushed out by the
     * spread the wraps needed.
     */
    private static void envelop(final Segment s, final MobArmorSource.Limb limb, final float[] m) {
        final float[] w = s.wear;
        final int[] axes = {0, 2}; // horizontal axes only
        final List<Placed> wrap = new ArrayList<>();
        for (Placed pl : s.boxes) {
            boolean wraps = true;
            for (int a : axes) {
                final float wc = (w[a] + w[a + 3]) / 2, ext = w[a + 3] - w[a];
                // Either test failing makes the box an ornament. The box must both reach across
                // the wearer's centre and span at least 60% of its width on x and on z.
                if (Math.abs(pl.c[a] - wc) > pl.size[a] / 2 || pl.size[a] < 0.6f * ext) {
                    wraps = false;
                }
            }
            if (wraps) {
                wrap.add(pl);
            } else {
                s.ornaments.add(pl);
            }
        }
        for (int a : axes) {
            final float wc = (w[a] + w[a + 3]) / 2;
            final float need = (w[a + 3] - w[a]) / 2 + m[a];
            // With no wraps, min stays at Float.MAX_VALUE and the loop below does nothing, so
            // spread and half stay 0 on this axis.
            float min = Float.MAX_VALUE;
            for (Placed pl : wrap) {
                min = Math.min(min, pl.size[a]);
            }
            final List<Placed> sorted = new ArrayList<>(wrap);
            // Sorting by size on this axis gives each wrap its rank i. Equal sizes keep their list
            // order because List.sort is stable.
            sorted.sort((p, q) -> Float.compare(p.size[a], q.size[a]));
            for (int i = 0; i < sorted.size(); i++) {
                final Placed pl = sorted.get(i);
                final float half = pl.size[a] / 2;
                // A wrap's target half-extent is the wearer's half plus margin, plus half of how
                // much wider it is than the narrowest wrap, plus 0.02 per rank, plus its
                // off-centre distance. Larger wraps therefore sit further out and stacked layers
                // do not z-fight. For example, with need 2.55, sizes 4 and 5, and both centred,
                // the targets are 2.55 and 2.80.
                final float target = need + 0.5f * (pl.size[a] - min) / 2 + 0.02f * i
                        + Math.abs(pl.c[a] - wc);
                // A wrap that already clears its target is left at its own size. Spread records
                // only the largest push needed on this axis.
                if (target > half) {
                    s.spread[a] = Math.max(s.spread[a], target - half);
                    pl.size[a] = 2 * target;
                }
                // Half tracks the outermost shell after growth, whether or not this wrap was
                // grown. Push later uses half minus spread as the inner extent.
                s.half[a] = Math.max(s.half[a], pl.size[a] / 2);
            }
        }
        // On the head, a wrap whose top sits below the crown (plus margin) grows upward to cover it.
        if (limb == MobArmorSource.Limb.HEAD) {
            // Model y grows downward, so the crown is w[1], and the top needed is the crown minus
            // the margin.
            final float top = w[1] - m[1];
            for (Placed pl : wrap) {
                final float y0 = pl.c[1] - pl.size[1] / 2;
                if (y0 > top) {
                    final float grow = y0 - top;
                    pl.size[1] += grow;
                    // The box is grown upward only: the centre moves up by half the growth so its
                    // bottom edge stays put.
                    pl.c[1] -= grow / 2;
                    s.spread[1] = Math.max(s.spread[1], grow);
                }
            }
        }
        for (Placed pl : s.ornaments) {
            push(pl.c, s, w);
        }
    }

    /**
     * Moves a point outward by the segment's spread on each axis, scaled by its distance from the
     * wearer's centre relative to the inner half-extent (at least 0.5) and capped at the full spread.
     */
    private static void push(final float[] c, final Segment s, final float[] w) {
        for (int a = 0; a < 3; a++) {
            if (s.spread[a] == 0) {
                continue;
            }
            final float wc = (w[a] + w[a + 3]) / 2;
            // The inner half-extent is floored at 0.5 so a thin wearer does not divide by a tiny
            // or zero value.
            final float half = Math.max(s.half[a] - s.spread[a], 0.5f);
            if (a == 1) {
                // Vertically only points below the centre move, and only downward.
                if (c[1] < wc) {
                    // Vertical displacement is downward only and capped at the full spread. Points
                    // above the centre never move, so pieces hanging below a grown wrap clear it.
                    c[1] -= s.spread[1] * Math.min(1f, (wc - c[1]) / half);
                }
            } else {
                // The horizontal shift is proportional to distance from the centre, in either
                // direction, and clamped to plus or minus the full spread.
                c[a] += s.spread[a] * Math.max(-1f, Math.min(1f, (c[a] - wc) / half));
            }
        }
    }

    private static void add(final CubeListBuilder b, final Placed pl) {
        final MobArmorSource.Box box = pl.box;
        b.mirror(box.mirror());
        final float[] dims = {box.w(), box.h(), box.d()};
        final float[] o = new float[3], g = new float[3];
        for (int a = 0; a < 3; a++) {
            // The cube keeps its original dimensions so its texture UVs stay valid. The wrap's
            // size is reached through CubeDeformation instead. For example, with dims 8 and size
            // 9.4, each side inflates by 0.7.
            o[a] = pl.c[a] - dims[a] / 2;
            g[a] = (pl.size[a] - dims[a]) / 2;
        }
        b.texOffs(box.u(), box.v()).addBox(o[0], o[1], o[2], dims[0], dims[1], dims[2],
                new CubeDeformation(g[0], g[1], g[2]));
    }

    /** A nested armor piece: its pivot mapped onto the wearer and pushed out like an ornament, then its
     *  own boxes at a uniform scale. */
    private static void attach(final PartDefinition g, final MobArmorSource.Piece p,
                               final Segment s) {
        final float[] pivot = {s.map.apply(0, p.pose.x), s.map.apply(1, p.pose.y), s.map.apply(2, p.pose.z)};
        push(pivot, s, s.wear);
        final PartPose pose = PartPose.offsetAndRotation(
                pivot[0], pivot[1], pivot[2],
                p.pose.xRot, p.pose.yRot, p.pose.zRot);
        // uniform scale keeps boxes in their own frame: the geometric mean of the map's axis scales
        final float[] ms = s.map.s();
        // The geometric mean keeps a nested piece's own proportions. For example, axis scales
        // 0.75, 1 and 1 give u of about 0.909 on every axis.
        final float u = (float) Math.cbrt(Math.abs(ms[0] * ms[1] * ms[2]));
        build(g, p, pose, new float[]{u, u, u});
    }

    private static void build(final PartDefinition parent, final MobArmorSource.Piece p,
                              final PartPose pose, final float[] scale) {
        CubeListBuilder b = CubeListBuilder.create();
        // Rebuild each box through an origin-keeping map so the same add() (and mirror flag) applies.
        final Affine local = new Affine(scale, new float[3]);
        for (MobArmorSource.Box box : p.boxes) {
            add(b, place(box, local));
        }
        PartDefinition part = parent.addOrReplaceChild(p.name, b, pose);
        for (MobArmorSource.Piece k : p.kids) {
            // Child pivots scale with the same factor as the boxes, so children stay attached to
            // the rescaled parent. Rotations are kept as captured.
            final PartPose kp = PartPose.offsetAndRotation(k.pose.x * scale[0], k.pose.y * scale[1],
                    k.pose.z * scale[2], k.pose.xRot, k.pose.yRot, k.pose.zRot);
            build(part, k, kp, scale);
        }
    }
}
