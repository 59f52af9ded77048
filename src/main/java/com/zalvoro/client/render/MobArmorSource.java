package com.zalvoro.client.render;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.EquipmentSlot;

/** Description des pièces d'armure d'un mob, membre par membre. */
public final class MobArmorSource {

    /** Dimensions de la texture d'armure. */
    final int texWidth;
    /**
     * texWidth and texHeight are only stored here; the size of the texture the UV slots are read
     * against.
     */
    final int texHeight;
    /** Position UV de chaque clé de texture ; {@code null} si aucune n'est fournie. */
    @Nullable
    private final Map<String, int[]> layout;

    enum Limb {
        HEAD("head"), BODY("body"),
        RIGHT_ARM("right_arm"), LEFT_ARM("left_arm"),
        RIGHT_LEG("right_leg"), LEFT_LEG("left_leg");
        final String part;

        Limb(String part) {
            this.part = part;
        }

        /** Vrai pour les bras et les jambes. */
        boolean jointed() {
            // Relies on declaration order: every constant from RIGHT_ARM onward is a limb, so a
            // new constant must go before RIGHT_ARM or it will count as jointed.
            return ordinal() >= RIGHT_ARM.ordinal();
        }
    }

    /** Comportement spécifique d'une pièce, traduit en option de rendu. */
    enum Role {
        NONE, CAPE, SKIRT, HORN, WINGS, LORD_WINGS, HALO
    }

    /** Cube d'une pièce : UV, origine, taille, grossissement par axe et miroir. */
    record Box(int u, int v, float x, float y, float z, float w, float h, float d,
               float gx, float gy, float gz, boolean mirror) {
    }

    /** Une pièce d'armure ou d'ornement : ses cubes, sa pose et ses sous-pièces. */
    static final class Piece {
        final String name;
        final EquipmentSlot slot;
        final PartPose pose;
        final boolean core;
        final List<Box> boxes = new ArrayList<>();
        final List<Piece> kids = new ArrayList<>();
        Role role = Role.NONE;
        float swing;
        private final MobArmorSource src;
        /**
         * Captured into each Box when it is added, so mirror(true) affects only the boxes added
         * after the call, not earlier ones.
         */
        private boolean mirror;

        Piece(MobArmorSource src, String name, EquipmentSlot slot, PartPose pose, boolean core) {
            this.src = src;
            this.name = name;
            this.slot = slot;
            this.pose = pose;
            this.core = core;
        }

        Piece mirror(boolean mirror) {
            this.mirror = mirror;
            return this;
        }

        Piece role(Role role, float swing) {
            this.role = role;
            this.swing = swing;
            return this;
        }

        /** Cube aux UV de la clé donnée. */
        Piece uv(String key, float x, float y, float z, float w, float h, float d) {
            return uv(key, x, y, z, w, h, d, 0f);
        }

        /**
         * Throws IllegalStateException before adding anything if the key has no slot, so a failed
         * call leaves boxes unchanged.
         */
        Piece uv(String key, float x, float y, float z, float w, float h, float d, float grow) {
            int[] t = src.slot(key);
            boxes.add(new Box(t[0], t[1], x, y, z, w, h, d, grow, grow, grow, mirror));
            return this;
        }

        /** Variante à grossissement distinct par axe. */
        Piece uv(String key, float x, float y, float z, float w, float h, float d,
                 float gx, float gy, float gz) {
            int[] t = src.slot(key);
            boxes.add(new Box(t[0], t[1], x, y, z, w, h, d, gx, gy, gz, mirror));
            return this;
        }

        /** Cube dont la taille UV est ramenée en texels entiers ; l'écart avec la taille
         *  voulue passe dans le grossissement, en plus de {@code eps}. */
        Piece fit(String key, float x, float y, float z, float w, float h, float d, float eps) {
            // The drawn size stays w, h, d: the origin moves by half the rounding gap and the same
            // half is added back as grow. Only the UV footprint is rounded, and eps is extra
            // inflation on top.
            float uw = UvPacker.texels(w);
            float uh = UvPacker.texels(h);
            float ud = UvPacker.texels(d);
            int[] t = src.slot(key);
            float gx = (w - uw) / 2f;
            float gy = (h - uh) / 2f;
            float gz = (d - ud) / 2f;
            boxes.add(new Box(t[0], t[1], x + gx, y + gy, z + gz, uw, uh, ud,
                    gx + eps, gy + eps, gz + eps, mirror));
            return this;
        }

        /** Pièce mince : un côté de moins de 0.3 prend 2 texels d'UV et l'écart devient
         *  un grossissement négatif. */
        Piece thin(String key, float x, float y, float z, float w, float h, float d) {
            // Example: d = 0.1 gives ud = 2, gz = (0.1 - 2) / 2 = -0.95, so z moves by -0.95 and
            // the negative grow shrinks the 2-texel box back to 0.1 thick. Sides of 0.3 or more
            // keep their own size and zero grow.
            float uw = w < 0.3F ? 2f : w;
            float uh = h < 0.3F ? 2f : h;
            float ud = d < 0.3F ? 2f : d;
            int[] t = src.slot(key);
            float gx = (w - uw) / 2f;
            float gy = (h - uh) / 2f;
            float gz = (d - ud) / 2f;
            boxes.add(new Box(t[0], t[1], x + gx, y + gy, z + gz, uw, uh, ud, gx, gy, gz, mirror));
            return this;
        }

        /** Cube aux UV explicites. */
        Piece tex(int u, int v, float x, float y, float z, float w, float h, float d) {
            return tex(u, v, x, y, z, w, h, d, 0f);
        }

        Piece tex(int u, int v, float x, float y, float z, float w, float h, float d, float grow) {
            boxes.add(new Box(u, v, x, y, z, w, h, d, grow, grow, grow, mirror));
            return this;
        }

        /** Retient le dernier cube ajouté comme casque. */
        Piece helm(boolean closedFace, boolean coversSkull) {
            // Must follow at least one uv, fit, thin or tex call; with no boxes yet, get(-1)
            // throws IndexOutOfBoundsException. A later call replaces the helm and both flags for
            // the whole source.
            src.helm = boxes.get(boxes.size() - 1);
            src.closedFace = closedFace;
            src.coversSkull = coversSkull;
            return this;
        }

        /** Sous-pièce attachée à celle-ci, sur le même emplacement. */
        Piece child(String name, PartPose pose) {
            // A child always starts with mirror off and role NONE, whatever its parent uses, and
            // it is never core.
            Piece p = new Piece(src, name, slot, pose, false);
            kids.add(p);
            return p;
        }
    }

    /** Données d'un membre : sa boîte de référence, son articulation, ses pièces. */
    static final class LimbSource {
        /**
         * Null until limb() is called for this limb, and joint stays NaN until then, so readers
         * must handle an undeclared limb.
         */
        float[] ref;            // x0,y0,z0,x1,y1,z1
        float joint = Float.NaN;
        final List<Piece> pieces = new ArrayList<>();
    }

    final EnumMap<Limb, LimbSource> limbs = new EnumMap<>(Limb.class);
    /** Cube du casque, s'il y en a un. */
    @Nullable
    Box helm;
    boolean closedFace;
    boolean coversSkull;

    MobArmorSource(int texWidth, int texHeight, @Nullable Map<String, int[]> layout) {
        this.texWidth = texWidth;
        this.texHeight = texHeight;
        this.layout = layout;
        // Every Limb gets an entry up front, so limbs.get never returns null in core, part or
        // limb.
        for (Limb l : Limb.values()) limbs.put(l, new LimbSource());
    }

    /** UV de la clé ; erreur si elle est inconnue. */
    private int[] slot(String key) {
        // A null layout makes every key unknown, so any uv, fit or thin call fails and only tex
        // with explicit UV works.
        int[] t = layout == null ? null : layout.get(key);
        if (t == null) throw new IllegalStateException("clé de texture inconnue : " + key);
        return t;
    }

    /** Déclare la boîte de référence et l'articulation d'un membre. */
    MobArmorSource limb(Limb limb, float x0, float y0, float z0, float x1, float y1, float z1, float joint) {
        LimbSource l = limbs.get(limb);
        l.ref = new float[]{x0, y0, z0, x1, y1, z1};
        l.joint = joint;
        return this;
    }

    /** Pièce de base du membre, sans pose propre. */
    Piece core(Limb limb, EquipmentSlot slot) {
        LimbSource l = limbs.get(limb);
        // The name comes from the limb's piece count, which counts every piece including named
        // parts, so core names stay unique within a limb but need not be consecutive.
        Piece p = new Piece(this, "core" + l.pieces.size(), slot, PartPose.ZERO, true);
        l.pieces.add(p);
        return p;
    }

    /** Pièce nommée du membre, avec sa pose. */
    Piece part(Limb limb, EquipmentSlot slot, String name, PartPose pose) {
        Piece p = new Piece(this, name, slot, pose, false);
        limbs.get(limb).pieces.add(p);
        return p;
    }

}
