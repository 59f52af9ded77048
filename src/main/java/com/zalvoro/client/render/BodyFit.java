package com.zalvoro.client.render;

import com.zalvoro.cemetery.ClementineEntity;
import com.zalvoro.client.RaceAppearance;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.rpg.Race;
import com.zalvoro.tomb.PleiadeEntity;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.ZombieVillagerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;

/**
 * Resolves which {@link ArmorModelDefs.Fit} an entity's armor is dressed with.
 *
 * Precedence: villager model → undead body → lizardman → skeleton → slim → wide.
 */
public final class BodyFit {

    private BodyFit() {}

    /**
     * Resolves the fit for an entity and slot: a doppelganger body uses its own fit for the head and
     * the slim fit elsewhere, insectoid wearers use the lizard fit, everything else falls through.
     */
    public static ArmorModelDefs.Fit of(LivingEntity living, @Nullable HumanoidModel<?> base, EquipmentSlot slot) {
        // The doppelganger check comes before the other rules, so that body never gets the lizard
        // or undead fit.
        if (living instanceof AbstractClientPlayer p && "doppelganger".equals(RaceAppearance.bodyOf(p)))
            return slot == EquipmentSlot.HEAD ? ArmorModelDefs.Fit.DOPPELGANGER : ArmorModelDefs.Fit.SLIM;
        if (InsectoidArmorFit.wears(living)) return ArmorModelDefs.Fit.LIZARD;
        // Anything not caught above falls through to the general precedence below.
        return of(living, base);
    }

    public static ArmorModelDefs.Fit of(LivingEntity living, @Nullable HumanoidModel<?> base) {
        // The model type is checked before the entity, so a zombie villager model always dresses
        // as VILLAGER even when base comes from another entity.
        if (base instanceof ZombieVillagerModel) return ArmorModelDefs.Fit.VILLAGER;
        // Undead player bodies come before the lizard checks, so an overlord body is THIN even if
        // it also looks like a lizard.
        if (living instanceof AbstractClientPlayer p && isUndeadBody(RaceAppearance.bodyOf(p))) return ArmorModelDefs.Fit.THIN;
        if (living instanceof LizardmanEntity) return ArmorModelDefs.Fit.LIZARD;
        if (living instanceof AbstractClientPlayer p && RaceAppearance.looksLikeLizard(p)) return ArmorModelDefs.Fit.LIZARD;
        if (living instanceof CustomNpcEntity cn &&
                cn.getRace() == Race.LIZARDMAN) return ArmorModelDefs.Fit.LIZARD;
        if (living instanceof AbstractSkeleton) return ArmorModelDefs.Fit.THIN;
        // Only reached by entities that none of the lizard or skeleton rules caught.
        if (isSlim(living)) return ArmorModelDefs.Fit.SLIM;
        return ArmorModelDefs.Fit.WIDE;
    }

    /** The undead bodies that use the THIN template set. */
    private static boolean isUndeadBody(@Nullable String body) {
        return "overlord".equals(body) || "greater_lich".equals(body);
    }

    /**
     * Whether the entity wears slim armor. Players follow their skin model unless they show a full-body
     * or lizard appearance; custom NPCs follow their renderer.
     */
    public static boolean isSlim(LivingEntity living) {
        // A full-body or lizard look overrides the skin model, so such players are never slim.
        if (living instanceof AbstractClientPlayer p) {
            if (!RaceAppearance.looksLikeFullBody(p) && !RaceAppearance.looksLikeLizard(p))
                return p.getSkin().model() == PlayerSkin.Model.SLIM;
            return false;
        }
        if (living instanceof CustomNpcEntity n) return CustomNpcRenderer.useSlim(n);
        // Of the remaining entities, only these two types wear slim armor.
        return living instanceof ClementineEntity
                || living instanceof PleiadeEntity;
    }
}
