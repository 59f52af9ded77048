package com.zalvoro.rpg;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.tomb.SebastianEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Dragonoid passive + draconic form. The form grants bonus armour and
 * toughness; magic is scaled by spell power (see {@link #magicFactor}).
 * Flight while in form is decided by {@link Flight}.
 */
public final class DragonoidTraits {
    /**
     * Holds only static members and event handlers, so it is never instantiated.
     */
    private DragonoidTraits() {}

    public static final int FORM_COOLDOWN = 3_600;
    /** Draconic Form armour bonus. */
    public static final double FORM_ARMOR = 8;
    public static final double FORM_TOUGHNESS = 4;
    public static final float FORM_PHYSICAL = 0.80f;
    public static final float MAGIC_FACTOR = 0.50f;
    /** Multiplier for divine-tier spells. */
    public static final float DIVINE_MAGIC_FACTOR = 0.75f;

    /** Is this entity currently committed to draconic form? */
    public static boolean dragonForm(LivingEntity entity) {
        // Players, Sebastian and custom NPCs each keep their form differently, so each type is
        // checked its own way; any other entity is never in draconic form.
        return (entity instanceof Player p && RacialEvents.form(p) == RacialForm.DRAGON)
                || (entity instanceof SebastianEntity s && s.isDragon())
                || (entity instanceof CustomNpcEntity npc && npc.form() == RacialForm.DRAGON);
    }

    /** Applies or removes the form's armour attributes directly on the entity. */
    public static void formAttributes(LivingEntity entity, boolean form) {
        set(entity, Attributes.ARMOR, FORM_ARMOR_ID, form ? FORM_ARMOR : 0);
        set(entity, Attributes.ARMOR_TOUGHNESS, FORM_TOUGHNESS_ID, form ? FORM_TOUGHNESS : 0);
    }

    /** Magic multiplier for a Dragonoid in draconic form, by spell power. */
    public static float magicFactor(int tier) {
        // Weak spells get no magic at all in form, divine spells keep three quarters and every
        // other power keeps half, e.g. a tier mapped to DIVINE yields 0.75.
        return switch (Spell.Power.of(tier)) {
            case WEAK -> 0f;
            case DIVINE -> DIVINE_MAGIC_FACTOR;
            default -> MAGIC_FACTOR;
        };
    }

    /**
     * Fixed ids let set() find, update or remove the same modifier each tick instead of stacking
     * new ones.
     */
    private static final ResourceLocation FORM_ARMOR_ID = ZalvoRo.id("dragonoid_form_armor");
    private static final ResourceLocation FORM_TOUGHNESS_ID = ZalvoRo.id("dragonoid_form_toughness");
    /**
     * Persistent-data key remembering that the form was active, so the end message is sent only
     * once on the transition.
     */
    private static final String FORM_ACTIVE = "zalvoro.dragonoid_form";

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs on the server only and every fifth tick, so the form bonus can lag the form change
        // by up to four ticks.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 5 != 0) {
            return;
        }

        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        // Only the innate Dragonoid passive counts.
        boolean passive = data.passiveRace() == Race.DRAGONOID;
        // A non-Dragonoid in draconic form gets no bonus, and losing the race strips the modifiers
        // on the next run.
        boolean form = passive && dragonForm(player);
        set(player, Attributes.ARMOR, FORM_ARMOR_ID, form ? FORM_ARMOR : 0);
        set(player, Attributes.ARMOR_TOUGHNESS, FORM_TOUGHNESS_ID, form ? FORM_TOUGHNESS : 0);
        // Must run after the attribute update so the end message matches the armour that was just
        // removed.
        flight(player, form);
    }

    /** Tracks the form flag in persistent data and announces when the form ends. */
    private static void flight(ServerPlayer player, boolean form) {
        boolean had = player.getPersistentData().getBoolean(FORM_ACTIVE);
        // Acts only on a change of state, so the end message is not repeated every run.
        if (form == had) {
            return;
        }
        if (form) {
            player.getPersistentData().putBoolean(FORM_ACTIVE, true);
            // Flight reads dragonForm itself; nothing else to grant here.
        } else {
            // The key is removed rather than set to false; getBoolean reads a missing key as
            // false, so both mean inactive.
            player.getPersistentData().remove(FORM_ACTIVE);
            player.displayClientMessage(Component.translatable("message.zalvoro.dragonoid_form_end")
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    private static void set(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id, double amount) {
        AttributeInstance inst = entity.getAttribute(attr);
        // Entities without this attribute are skipped silently.
        if (inst == null) {
            return;
        }
        AttributeModifier cur = inst.getModifier(id);
        // Zero means no bonus: the modifier is dropped instead of kept at zero.
        if (amount == 0) {
            if (cur != null) {
                inst.removeModifier(id);
            }
            return;
        }
        // Skipping an unchanged amount avoids rewriting the modifier every run.
        if (cur != null && cur.amount() == amount) {
            return;
        }
        // Transient, so the bonus is not saved with the entity and is rebuilt by the tick after
        // loading.
        inst.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }
}
