package com.zalvoro.rpg;

import com.zalvoro.item.gear.PoweredSuit;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.tomb.ShalltearArmorItem;
import com.zalvoro.voice.VoiceMana;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;

/**
 * Survival-mode flight: which sources grant it, which of them cost mana, and
 * the per-tick grant and drain.
 *
 * <p>A player whose mana runs out while flying is grounded until the pool has
 * {@link #RESUME_MANA} back.</p>
 */
public final class Flight {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private Flight() {}

    /** Mana per second of paid flight. */
    public static final float MANA_PER_SECOND = 1;

    /** {@code PlayerRpgData.getFlyUntil} value meaning the fly spell is on
     *  until toggled off. */
    public static final long SPELL_ACTIVE = Long.MAX_VALUE;

    /**
     * The same value sustained() tests for the fly spell, via Long.MAX_VALUE rather than
     * SPELL_ACTIVE.
     */
    public static final int UNLIMITED = Integer.MAX_VALUE;

    /** Mana needed before a grounded player may fly again. */
    public static final float RESUME_MANA = 5;

    /** Persistent-data flags for the granted flight and the dry-pool latch. */
    private static final String GRANTED = "zalvoro.flight_granted";
    /**
     * Latch kept across ticks so a player who ran dry cannot take off again at the first trickle
     * of mana.
     */
    private static final String DRY = "zalvoro.flight_dry";

    /** Old bookkeeping keys, consumed the first time they are seen so nothing
     *  lingers in NBT. */
    private static final String[] LEGACY = {
            "zalvoro.pterian_flight", "ogr_angel_active", "zalvoro.dragonoid_flight"
    };

    /** Survival or adventure mode; other modes' flight is left alone. */
    public static boolean survival(ServerPlayer player) {
        GameType mode = player.gameMode.getGameModeForPlayer();
        return mode == GameType.SURVIVAL || mode == GameType.ADVENTURE;
    }

    /** Any genuine source of flight at all, before the mana gates. */
    public static boolean hasSource(ServerPlayer player, PlayerRpgData data) {
        // The fly spell counts while its end time is still ahead of the game clock; SPELL_ACTIVE
        // stays ahead indefinitely.
        return data.getFlyUntil() > player.level().getGameTime()
                || RacialEvents.form(player) == RacialForm.BAT
                || RacialEvents.wingsOut(player) && data.passiveSubRace() == SubRace.ARCHDEMON
                || data.passiveRace() == Race.PTERIAN
                || data.passiveRace() == Race.DRAGONOID && DragonoidTraits.dragonForm(player)
                || ArchangelFlight.wearsSet(player)
                || ShalltearArmorItem.fullSet(player)
                || PoweredSuit.worn(player);
    }

    /** Races and subraces that have wings. */
    public static boolean wingedRace(@Nullable Race race, @Nullable SubRace sub) {
        return race == Race.PTERIAN
                || race == Race.DRAGONOID
                || sub == SubRace.ARCHDEMON;
    }

    /** Whether the player is currently carried by their own wings. */
    public static boolean onWings(ServerPlayer player, PlayerRpgData data) {
        return data.passiveRace() == Race.PTERIAN
                || RacialEvents.wingsOut(player) && data.passiveSubRace() == SubRace.ARCHDEMON
                || data.passiveRace() == Race.DRAGONOID && DragonoidTraits.dragonForm(player);
    }

    /** Flight that costs no mana: the Powered Suit or the player's own wings. */
    public static boolean freeFlight(ServerPlayer p) {
        // Reads the player data itself, for callers that do not hold it.
        return PoweredSuit.worn(p) || onWings(p, p.getData(ModAttachments.PLAYER_DATA));
    }

    /** A toggled effect that drains mana while on: the fly spell, Bat Form or
     *  Demonic Form. */
    public static boolean sustained(ServerPlayer player, PlayerRpgData data) {
        RacialForm form = RacialEvents.form(player);
        return data.getFlyUntil() == Long.MAX_VALUE
                || form == RacialForm.BAT
                || form == RacialForm.DEMON;
    }

    /** Flying in survival or adventure mode. */
    public static boolean flying(ServerPlayer player) {
        return survival(player) && player.getAbilities().flying;
    }

    /** True when the player's mana is currently being spent: paid flight, a
     *  sustained effect, or voice mana. */
    public static boolean drainsMana(ServerPlayer player, PlayerRpgData data) {
        // Flying counts as a cost only when it is not free; sustained effects and voice mana cost
        // regardless of flying.
        return survival(player) && (player.getAbilities().flying && !freeFlight(player)
                || sustained(player, data) || VoiceMana.paying(player));
    }

    /** Ends every sustained effect the player has on.
     *
     *  @return whether anything was ended. */
    private static boolean endSustained(ServerPlayer player, PlayerRpgData data) {
        boolean any = false;
        if (data.getFlyUntil() == SPELL_ACTIVE) {
            data.setFlyUntil(0);
            any = true;
        }
        RacialForm form = RacialEvents.form(player);
        if (form == RacialForm.BAT || form == RacialForm.DEMON) {
            // Draconic, wolf and mask forms are left on; only bat and demonic forms drain mana.
            RacialEvents.setForm(player, RacialForm.NONE, 0);
            any = true;
        }
        return any;
    }

    /** Switches off a toggled spell.
     *
     *  @return whether there was actually something to switch off. */
    public static boolean toggleOff(ServerPlayer player, String spellId) {
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        RacialForm form = RacialEvents.form(player);
        switch (spellId) {
            // Only the toggled spell can be switched off; a timed fly spell returns false.
            case "fly" -> {
                if (data.getFlyUntil() != SPELL_ACTIVE) {
                    return false;
                }
                data.setFlyUntil(0);
                player.displayClientMessage(
                        Component.translatable("message.zalvoro.fly_end"), true);
            }
            case "bat_form" -> {
                if (form != RacialForm.BAT) {
                    return false;
                }
                RacialEvents.setForm(player, RacialForm.NONE, 0);
                player.displayClientMessage(
                        Component.translatable("message.zalvoro.form_end"), true);
            }
            // Unlike the other cases this ends the form with no message; DragonoidTraits sends one
            // when the form lapses.
            case "draconic_form" -> {
                if (form != RacialForm.DRAGON) {
                    return false;
                }
                RacialEvents.setForm(player, RacialForm.NONE, 0);
            }
            case "demonic_form" -> {
                if (form != RacialForm.DEMON) {
                    return false;
                }
                RacialEvents.setForm(player, RacialForm.NONE, 0);
                player.removeEffect(MobEffects.DAMAGE_BOOST);
                player.displayClientMessage(Component.translatable(
                        "message.zalvoro.claws_in"), true);
            }
            case "wolf_form" -> {
                return LycanthropeTraits.leaveForm(player);
            }
            case "mask_bug" -> {
                if (form != RacialForm.MASK) {
                    return false;
                }
                RacialEvents.setForm(player, RacialForm.NONE, 0);
                player.displayClientMessage(Component.translatable(
                        "message.zalvoro.mask_bug_off"), true);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Per-tick flight update: drains mana for paid flight and sustained
     *  effects, ends them when mana runs out, and grants or revokes
     *  {@code mayfly}. Paralysis removes every flight source. */
    public static void tick(ServerPlayer player, PlayerRpgData data) {
        CompoundTag tag = player.getPersistentData();
        boolean granted = tag.getBoolean(GRANTED);
        // Any old key set to true counts as granted, so flight those keys gave is revoked properly
        // below.
        for (String key : LEGACY) {
            if (tag.contains(key)) {
                granted |= tag.getBoolean(key);
                tag.remove(key);
            }
        }
        // Creative and spectator flight belongs to the game mode, so the bookkeeping is dropped
        // and mayfly left alone.
        if (!survival(player)) {
            tag.remove(GRANTED);
            tag.remove(DRY);
            return;
        }

        boolean source = hasSource(player, data)
                && !player.hasEffect(ModEffects.PARALYSIS);
        boolean dry = tag.getBoolean(DRY);

        if (sustained(player, data)
                || source && player.getAbilities().flying && !freeFlight(player)) {
            // 0.05 per tick is MANA_PER_SECOND at 20 ticks a second.
            float cost = 0.05f;
            if (data.getMana() >= cost) {
                data.setMana(data.getMana() - cost);
            } else {
                boolean ended = endSustained(player, data);
                // Ending a sustained effect may remove the flight source as well.
                source = hasSource(player, data) && !player.hasEffect(ModEffects.PARALYSIS);
                if (source && player.getAbilities().flying) {
                    // Set only if the player is still in the air with a source left; otherwise
                    // revoking flight below grounds them.
                    dry = true; // grounded until mana reaches RESUME_MANA
                }
                player.displayClientMessage(Component.translatable(ended
                        ? "message.zalvoro.sustained_end_mana"
                        : "message.zalvoro.flight_no_mana").withStyle(ChatFormatting.RED), true);
            }
        }

        // Checked after the drain so the latch clears only once mana has recovered to 5.
        if (dry && data.getMana() >= RESUME_MANA) {
            dry = false;
        }
        if (dry) {
            tag.putBoolean(DRY, true);
        } else {
            tag.remove(DRY);
        }

        if (source && !dry) {
            tag.putBoolean(GRANTED, true);
            if (!player.getAbilities().mayfly) {
                player.getAbilities().mayfly = true;
                player.onUpdateAbilities();
            }
        } else if (granted) {
            tag.remove(GRANTED);
            boolean wasFlying = player.getAbilities().flying;
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
            // Cushion the fall.
            if (wasFlying || !player.onGround()) {
                // Ten seconds of slow falling, also given to a player who was already falling when
                // flight went away.
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0));
            }
        }
    }

}
