/*
 * Supplies the client-side armor models for the mod's items by registering one item extension per
 * item and baking each model lazily the first time it is asked for. Registration sends each item
 * down one of three paths. Mob-armor looks get a MobArmorModel chosen by look and body frame, and
 * it is animated each frame. OldArmorItem and RpgArmorItem get a humanoid model chosen by kind or
 * set plus a body fit, with the leggings slot drawing from one shared per-fit model. Four EnumMap
 * caches hold the baked models, so every wearer with the same key shares one model instance. The
 * package-level sleeveModel and armorModelFor reuse the mob-armor choice and otherwise defer to
 * NeoForge's ClientHooks.
 */
package com.zalvoro.client.render;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.MobArmorLook;
import com.zalvoro.item.gear.OldArmorItem;
import com.zalvoro.item.gear.OldArmorKind;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.registry.ModItems;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ArmorClientExtensions {

    private ArmorClientExtensions() {}

    /* ---- Armor set models, baked lazily per set and fit ---- */
    private static final Map<ArmorSet, Map<ArmorModelDefs.Fit, HumanoidModel<LivingEntity>>> MODELS = new EnumMap<>(ArmorSet.class);

    /* Leggings: one shared model per fit, used by all gear. */
    private static final Map<ArmorModelDefs.Fit, HumanoidModel<LivingEntity>> LEGGINGS = new EnumMap<>(ArmorModelDefs.Fit.class);
    /**
     * Bakes the leggings layer for a fit on the first request and returns that same instance
     * afterwards; old and RPG armor both take their legs from here, so neither the set nor the
     * kind changes the leggings model.
     */
    private static HumanoidModel<LivingEntity> leggings(ArmorModelDefs.Fit fit) {
        return LEGGINGS.computeIfAbsent(fit, f -> new HumanoidModel<>(
                Minecraft.getInstance().getEntityModels().bakeLayer(ModModelLayers.leggings(f))));
    }
    /**
     * Two-level lookup, set then fit: the outer computeIfAbsent creates an empty per-set map, and
     * the inner one bakes that set's layer for the fit only once.
     */
    private static HumanoidModel<LivingEntity> model(ArmorSet set, ArmorModelDefs.Fit fit) {
        return MODELS.computeIfAbsent(set, s -> new EnumMap<>(ArmorModelDefs.Fit.class))
                .computeIfAbsent(fit, f -> new HumanoidModel<>(
                        Minecraft.getInstance().getEntityModels().bakeLayer(ModModelLayers.armor(set, f))));
    }

    /* ---- Old armor pieces: one model per kind, fit to the body ---- */
    private static final Map<OldArmorKind, Map<ArmorModelDefs.Fit, HumanoidModel<LivingEntity>>> OLD_MODELS = new EnumMap<>(OldArmorKind.class);
    /**
     * Same lazy two-level scheme as model, keyed by the old armor kind instead of the set.
     */
    private static HumanoidModel<LivingEntity> oldModel(OldArmorKind kind, ArmorModelDefs.Fit fit) {
        return OLD_MODELS.computeIfAbsent(kind, k -> new EnumMap<>(ArmorModelDefs.Fit.class))
                .computeIfAbsent(fit, f -> new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModModelLayers.oldArmor(kind, f))));
    }

    /* ---- Mob armor looks: one model per look and body frame ---- */
    private static final Map<MobArmorLook, Map<MobArmorRig.Frame, MobArmorModel>> MOB_MODELS = new EnumMap<>(MobArmorLook.class);
    /**
     * Besides the baked layer, each mob model gets the look's source from MobArmorDefs and the
     * frame itself, so a cached model carries the frame it was baked for.
     */
    private static MobArmorModel mobModel(MobArmorLook look, MobArmorRig.Frame frame) {
        return MOB_MODELS.computeIfAbsent(look, l -> new EnumMap<>(MobArmorRig.Frame.class))
                .computeIfAbsent(frame, f -> new MobArmorModel(
                        Minecraft.getInstance().getEntityModels().bakeLayer(ModModelLayers.mobArmor(look, f)),
                        MobArmorDefs.source(look), f));
    }

    /**
     * Picks the chest-armor model used for the sleeves. Mob armor uses its own model on the wide
     * frame; other gear defers to NeoForge's default.
     */
    static Model sleeveModel(LivingEntity entity, ItemStack chest, HumanoidModel<?> defaultArmor) {
        MobArmorLook look = MobArmorLook.of(chest.getItem());
        if (look != null) {
            // Sleeves always use the wide frame here, unlike armorModelFor, which asks
            // MobArmorRig.Frame.of for the wearer's own frame.
            return mobModel(look, MobArmorRig.Frame.WIDE).prepare(entity, EquipmentSlot.CHEST);
        }
        // Chest pieces without a mob look go through ClientHooks, so the item's registered client
        // extension, if any, still decides the sleeve model.
        return ClientHooks.getArmorModel(entity, chest, EquipmentSlot.CHEST, defaultArmor);
    }

    /**
     * Per-slot armor-model selector: mob armor renders as its own model posed onto the wearer;
     * everything else falls back to NeoForge's model.
     */
    static Model armorModelFor(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> defaultArmor) {
        MobArmorLook look = MobArmorLook.of(stack.getItem());
        if (look != null) {
            return mobModel(look, MobArmorRig.Frame.of(entity, defaultArmor)).prepare(entity, slot);
        }
        return ClientHooks.getArmorModel(entity, stack, slot, defaultArmor);
    }

    public static void register(RegisterClientExtensionsEvent event) {
        // The order of the checks below matters: an item with a mob look is handled as mob armor
        // even if it is also an OldArmorItem or RpgArmorItem. The continue statements keep each
        // item to a single registered extension, and items matching none of the three get no
        // extension.
        for (DeferredHolder<Item, ? extends Item> holder : ModItems.ITEMS.getEntries()) {
            Item item = holder.get();

            MobArmorLook look = MobArmorLook.of(item);
            if (look != null) {
                event.registerItem(new IClientItemExtensions() {
                    @Override
                    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                                  EquipmentSlot slot, HumanoidModel<?> original) {
                        // The frame is resolved on every call from the wearer and the default
                        // model, so one item can pick different cached models on different
                        // entities.
                        return mobModel(look, MobArmorRig.Frame.of(entity, original)).prepare(entity, slot);
                    }

                    @Override
                    public void setupModelAnimations(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                                     Model model, float limbSwing, float limbSwingAmount,
                                                     float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                        // Only a MobArmorModel is animated, from the limb swing amount and age;
                        // any other model passed in is left untouched.
                        if (model instanceof MobArmorModel m) m.animate(limbSwingAmount, ageInTicks);
                    }
                }, item);
                continue;
            }

            if (item instanceof OldArmorItem old) {
                event.registerItem(new IClientItemExtensions() {
                    @Override
                    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                        // The fit depends on the wearer, the default model and the slot, and it is
                        // the second key into the caches.
                        ArmorModelDefs.Fit fit = BodyFit.of(entity, original, slot);
                        return slot == EquipmentSlot.LEGS ? leggings(fit) : oldModel(old.getKind(), fit);
                    }
                    @Override
                    public void setupModelAnimations(LivingEntity entity, ItemStack stack, EquipmentSlot slot, Model model, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                        if (model instanceof HumanoidModel<?> m) {
                            // The cached model is shared by every wearer with the same kind and
                            // fit, so it is refitted to the current entity on each call.
                            QuagoaArmorFit.fitTo(entity, m);
                            return;
                        }
                    }
                }, item);
                continue;
            }

            if (item instanceof RpgArmorItem armor) {
                // The set is captured once at registration, so the extension below always renders
                // this item with this set.
                ArmorSet set = armor.getSet();
                event.registerItem(new IClientItemExtensions() {
                    @Override
                    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                        ArmorModelDefs.Fit fit = BodyFit.of(entity, original, slot);
                        // Leggings use the shared leggings model; other slots use the set's model.
                        return slot == EquipmentSlot.LEGS ? leggings(fit) : model(set, fit);
                    }
                    @Override
                    public void setupModelAnimations(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                            Model model, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                        // Fit the armor model onto the wearer's body.
                        if (model instanceof HumanoidModel<?> m) { QuagoaArmorFit.fitTo(entity, m); return; }
                    }
                }, item);
            }
        }
    }
}
