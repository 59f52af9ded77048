package com.zalvoro.rpg;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.lycan.WolfShifter;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.tomb.LupusreginaEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The lycanthrope's wolf form: its attribute bonuses, night vision and slow healing, taking and
 * leaving it at will, and the full moon forcing it on those who cannot resist.
 */
public final class LycanthropeTraits {

    /** Level from which a lycanthrope keeps control while the moon forces the form. */
    public static final int CONTROL_LEVEL = 20;

    /** Level from which the full moon no longer forces the form, nor holds it. */
    public static final int RESIST_LEVEL = 50;

    private LycanthropeTraits() {
    }

    // --- wolf-form attribute modifiers -------------------------------------------------------

    private static final ResourceLocation SPEED_ID = ZalvoRo.id("werewolf_form_speed");
    private static final ResourceLocation ARMOR_ID = ZalvoRo.id("werewolf_form_armor");
    private static final ResourceLocation TOUGHNESS_ID = ZalvoRo.id("werewolf_form_toughness");
    private static final ResourceLocation KNOCKBACK_ID = ZalvoRo.id("werewolf_form_knockback");
    private static final ResourceLocation DAMAGE_ID = ZalvoRo.id("werewolf_form_damage");

    /** +25% movement: the changed man runs like a wolf. */
    public static final double FORM_SPEED = 0.25;
    /** Flat armor from the toughened hide. */
    public static final double FORM_ARMOR = 4.0;
    /**
     * Flat armor toughness in wolf form.
     */
    public static final double FORM_TOUGHNESS = 2.0;
    /** Knockback resistance in wolf form. */
    public static final double FORM_KNOCKBACK = 0.3;
    /** Flat attack damage in wolf form. */
    public static final double FORM_DAMAGE = 3.0;
    /** Extra attack damage per level in wolf form. */
    public static final double FORM_DAMAGE_PER_LEVEL = 0.1;

    // --- wolf-form combat values -------------------------------------------------------------

    /**
     * Share of incoming physical damage kept in wolf form.
     */
    public static final float FORM_PHYSICAL = 0.85F;
    /** Health regained per heal in wolf form. */
    public static final float FORM_REGEN = 1.0F;

    /** Claw base damage in wolf form, and its growth per level. */
    public static final float CLAW_DAMAGE = 4.0F;
    public static final float CLAW_PER_LEVEL = 0.1F;

    /** Form cooldown in ticks. */
    public static final int FORM_COOLDOWN = 2400;

    // --- form state --------------------------------------------------------------------------

    /** Whether this entity is in wolf form: a player or custom NPC in wolf form, or Lupusregina
        or a wolf shifter standing as a wolf. */
    public static boolean wolfForm(LivingEntity e) {
        // Players and custom NPCs are checked by their racial form; Lupusregina and wolf shifters
        // are checked by their own wolf flag.
        return e instanceof Player p && RacialEvents.form(p) == RacialForm.WOLF
                || e instanceof LupusreginaEntity l && l.isWolf()
                || e instanceof CustomNpcEntity npc
                    && npc.form() == RacialForm.WOLF
                || e instanceof WolfShifter w && w.isWolf();
    }

    /** Applies or strips the wolf-form transient modifiers. */
    public static void formAttributes(LivingEntity e, boolean wolf, int level) {
        set(e, Attributes.MOVEMENT_SPEED, SPEED_ID, wolf ? FORM_SPEED : 0,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        set(e, Attributes.ARMOR, ARMOR_ID, wolf ? FORM_ARMOR : 0,
                AttributeModifier.Operation.ADD_VALUE);
        set(e, Attributes.ARMOR_TOUGHNESS, TOUGHNESS_ID, wolf ? FORM_TOUGHNESS : 0,
                AttributeModifier.Operation.ADD_VALUE);
        set(e, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_ID, wolf ? FORM_KNOCKBACK : 0,
                AttributeModifier.Operation.ADD_VALUE);
        set(e, Attributes.ATTACK_DAMAGE, DAMAGE_ID, wolf ? FORM_DAMAGE + level * FORM_DAMAGE_PER_LEVEL : 0,
                AttributeModifier.Operation.ADD_VALUE);
    }

    /** MC moon phase 0 = full. Only a night in a natural dimension counts. */
    public static boolean fullMoonNight(Level level) {
        // Moon phase and night are only trusted in natural dimensions; the Nether and End never
        // count as a full moon.
        return level.dimensionType().natural() && level.getMoonPhase() == 0 && level.isNight();
    }

    private static final String MOON_FORCED = "zalvoro.moonForced";

    /** Whether the moon forced this player into wolf form. */
    public static boolean forced(Player p) {
        return p.getPersistentData().getBoolean(MOON_FORCED);
    }

    public static boolean controls(int level) {
        return level >= CONTROL_LEVEL;
    }

    public static boolean resists(int level) {
        return level >= RESIST_LEVEL;
    }

    /** Takes wolf form at will. */
    public static boolean takeForm(ServerPlayer p) {
        // Integer.MAX_VALUE is the form duration, so the form lasts until leaveForm or the moon
        // releases it.
        RacialEvents.setForm(p, RacialForm.WOLF, Integer.MAX_VALUE);
        howl(p);
        p.displayClientMessage(Component.translatable("message.zalvoro.wolf_form_on")
                .withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    /** Leaves wolf form, unless the full moon forced it and the player cannot resist. False if
        the player is not in wolf form. */
    public static boolean leaveForm(ServerPlayer p) {
        if (RacialEvents.form(p) != RacialForm.WOLF) return false;
        int level = DoppelgangerForms.passiveLevel(p);
        // While the moon holds, the call still returns true, meaning it was handled, even though
        // the form stays.
        if (forced(p) && !resists(level) && fullMoonNight(p.level())) {
            p.displayClientMessage(Component.translatable("message.zalvoro.moon_holds")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }
        // The forced flag is cleared on any voluntary exit, so moon will force the form again on
        // the next full-moon tick.
        p.getPersistentData().remove(MOON_FORCED);
        RacialEvents.setForm(p, RacialForm.NONE, 0);
        p.displayClientMessage(Component.translatable("message.zalvoro.wolf_form_end")
                .withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    /** A howl and a puff of cloud particles around the player. */
    private static void howl(ServerPlayer p) {
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.WOLF_HOWL, SoundSource.PLAYERS, 1.4F, 0.7F);
        p.serverLevel().sendParticles(ParticleTypes.CLOUD,
                p.getX(), p.getY() + 1.0, p.getZ(), 30, 0.5, 0.8, 0.5, 0.03);
    }

    // --- the tick: the turn ------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs once a second; the 40-tick heal check below therefore passes on every other run.
        if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % 20 != 0) return;
        PlayerRpgData d = p.getData(ModAttachments.PLAYER_DATA);
        boolean lycanBlood = d.passiveRace() == Race.LYCANTHROPE;

        // The moon reads the base race, while the bonuses below read the passive race, so a player
        // whose passive race changes keeps or loses the stats apart from the moon.
        if (d.getRace() == Race.LYCANTHROPE) moon(p, d);

        boolean wolf = lycanBlood && RacialEvents.form(p) == RacialForm.WOLF;
        // Called every second even out of form so the modifiers are stripped as soon as the form
        // ends.
        formAttributes(p, wolf, DoppelgangerForms.passiveLevel(p));
        if (!wolf) return;
        // The wolf form sees in the dark.
        p.addEffect(new MobEffectInstance(
                MobEffects.NIGHT_VISION, 400, 0, true, false, false));
        // Slow healing in wolf form.
        if (p.tickCount % 40 == 0 && p.getHealth() < p.getMaxHealth()) {
            // The amount is a literal 1.0, not FORM_REGEN, so changing that constant does not
            // change this heal.
            p.heal(1.0F);
        }
    }

    /** Forces wolf form on a full-moon night unless the player resists, and releases a forced
        form once the full moon is over. */
    private static void moon(ServerPlayer p, PlayerRpgData d) {
        boolean moon = fullMoonNight(p.level());
        boolean forced = forced(p);
        boolean wolf = RacialEvents.form(p) == RacialForm.WOLF;
        int level = d.getLevel();

        // The form is forced only if the player is not already a wolf, so a player who took the
        // form himself is never marked as forced.
        if (moon && !forced && !wolf && !resists(level)) {
            p.getPersistentData().putBoolean(MOON_FORCED, true);
            RacialEvents.setForm(p, RacialForm.WOLF, Integer.MAX_VALUE);
            howl(p);
            p.displayClientMessage(Component.translatable(controls(level)
                            ? "message.zalvoro.moon_forces_control"
                            : "message.zalvoro.moon_forces")
                    .withStyle(ChatFormatting.RED), true);
        } else if (!moon && forced) {
            p.getPersistentData().remove(MOON_FORCED);
            // A player who left the form early has his flag cleared silently, with no release
            // message.
            if (wolf) {
                RacialEvents.setForm(p, RacialForm.NONE, 0);
                p.displayClientMessage(Component.translatable("message.zalvoro.moon_releases")
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }
    }

    /** Sets (or strips, on 0) a transient modifier; an unchanged amount is left alone. */
    private static void set(LivingEntity p, Holder<Attribute> attr, ResourceLocation id, double amount,
            AttributeModifier.Operation op) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        AttributeModifier cur = inst.getModifier(id);
        if (amount == 0) {
            if (cur != null) inst.removeModifier(id);
            return;
        }
        // The modifier is left alone when the amount is unchanged, so the once-a-second call does
        // not rebuild it; it only updates when the level changes the damage.
        if (cur != null && cur.amount() == amount) return;
        inst.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
    }
}
