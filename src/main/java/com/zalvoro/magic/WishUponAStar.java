package com.zalvoro.magic;

import com.zalvoro.economy.Economy;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.ShootingStarRingItem;
import com.zalvoro.item.SoulGauntletItem;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.StatsManager;

import java.util.ArrayList;
import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Wish Upon a Star — a tier-{@link #TIER} arcane spell for Mages and
 * Necromancers. The caster and every visible ally within {@link #RADIUS}
 * blocks are cleansed, fully healed and given Strength, Resistance and
 * Regeneration; players among them also get full mana and cleared cooldowns.
 *
 * <p>Its price is settled by {@link #pay}: a Shooting Star Ring charge, else a
 * Soul Gauntlet draft, else the caster's own experience.
 */
public final class WishUponAStar {
    private WishUponAStar() {}

    public static final String ID = "wish_upon_a_star";
    public static final int TIER = 11;
    /**
     * 20 ticks × 60 seconds × 20 minutes gives 24000 ticks.
     */
    public static final int COOLDOWN = 20 * 60 * 20; // 20 minutes
    public static final int XP_LEVELS = 5;
    /** Duration of the buffs, in ticks (2 minutes). */
    public static final int BUFF_TICKS = 2400;
    /** Radius around the caster in which allies are blessed. */
    public static final double RADIUS = 16.0;

    static void register() {
        Spells.reg(ID, TIER, Spell.School.ARCANE, COOLDOWN, EnumSet.of(RpgClass.MAGE, RpgClass.NECROMANCER),
                (p, power) -> grant(p));
    }

    /** Whether {@code spell} is this spell. */
    public static boolean isWish(Spell spell) { return ID.equals(spell.id()); }

    /**
     * Blesses the caster and every living ally within {@link #RADIUS} that the
     * caster can see. Returns false for a {@link FakePlayer}.
     */
    static boolean grant(ServerPlayer p) {
        // This refusal means a fake player neither blesses nor takes the success effects.
        if (p instanceof FakePlayer) return false;
        var level = p.serverLevel();
        var blessed = new ArrayList<LivingEntity>();
        blessed.add(p);
        // The box is square, so the distanceToSqr test trims it to a true sphere of RADIUS blocks.
        for (var e : level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(RADIUS),
                c -> c != p && c.isAlive() && c.distanceToSqr(p) <= RADIUS * RADIUS
                        && AllyUtil.isAlly(p, c) && p.hasLineOfSight(c))) {
            blessed.add(e);
        }
        for (var e : blessed) {
            SpellHelper.cleanseNegative(e);
            // Healing comes after cleansing, so a removed effect cannot undo the full heal.
            e.setHealth(e.getMaxHealth());
            // Amplifier 1 is level II. The flags make these effects non-ambient, with particles
            // and an icon.
            e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BUFF_TICKS, 1, false, true, true), p);
            e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, BUFF_TICKS, 1, false, true, true), p);
            e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, BUFF_TICKS, 1, false, true, true), p);
            if (e instanceof ServerPlayer sp) {
                var d = sp.getData(ModAttachments.PLAYER_DATA);
                d.setMana((float) StatsManager.maxMana(sp));
                d.clearCooldowns();
                // Mana and cooldowns change server-side only, so the client would show stale
                // values without this sync.
                RpgSync.sync(sp);
            }
            level.sendParticles(ModParticles.HOLY_SPARK.get(), e.getX(),
                    e.getY() + e.getBbHeight() * 0.6, e.getZ(), 30, 0.5, 0.8, 0.5, 0.05);
            level.sendParticles(ParticleTypes.END_ROD, e.getX(), e.getY() + e.getBbHeight() + 0.5,
                    e.getZ(), 20, 0.3, 0.6, 0.3, 0.02);
        }
        // This beam falls from a point 6 east, 14 up and 6 north down to the caster's chest.
        SpellHelper.particleLine(level, ParticleTypes.END_ROD, p.position().add(6, 14, -6),
                p.position().add(0, 1.5, 0), 0.4);
        SpellFx.circle(level, p.position(), Spell.School.DIVINE, 4, 48);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.TOTEM_USE,
                SoundSource.PLAYERS, 1.0f, 1.1f);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.2f, 1.2f);
        return true;
    }

    /**
     * The experience cost of a wish: the sum of {@link Leveling#xpToNext} over
     * up to {@value #XP_LEVELS} levels below the caster's current level,
     * stopping at level 1.
     */
    public static long xpCost(ServerPlayer p) {
        int level = p.getData(ModAttachments.PLAYER_DATA).getLevel();
        long cost = 0;
        // Costs are summed for the levels below the current one. For example, at level 3 only
        // levels 2 and 1 count, so the cost is xpToNext(2) + xpToNext(1). At level 1 the cost is
        // 0.
        for (int k = 1; k <= XP_LEVELS; k++) {
            int l = level - k;
            if (l < 1) break;
            cost += Leveling.xpToNext(l);
        }
        return cost;
    }

    /**
     * Pays for a wish: a charge from a worn, usable Shooting Star Ring if one is
     * left, else a Soul Gauntlet draft of {@link #xpCost}, else that much
     * experience taken from the caster. Creative players pay nothing.
     */
    public static void pay(ServerPlayer p) {
        // Creative players skip all three payment paths.
        if (p.getAbilities().instabuild) return;
        var level = p.serverLevel();
        var ring = ShootingStarRingItem.worn(p);
        // A worn ring the caster is under-levelled for is skipped, as is an empty one, and payment
        // falls through to the gauntlet.
        if (ring != null && ItemLevels.meetsRequirement(p, ring)
                && ShootingStarRingItem.remaining(ring, level) > 0) {
            ShootingStarRingItem.spend(ring, level);
            p.displayClientMessage(Component.translatable("message.zalvoro.wish_paid_ring",
                    ShootingStarRingItem.remaining(ring, level), 3)
                    .withStyle(ChatFormatting.AQUA), true);
            return;
        }
        long cost = xpCost(p);
        if (SoulGauntletItem.spend(p, cost)) {
            p.displayClientMessage(Component.translatable("message.zalvoro.wish_paid_gauntlet",
                    Economy.format(cost))
                    .withStyle(ChatFormatting.AQUA), true);
            return;
        }
        var data = p.getData(ModAttachments.PLAYER_DATA);
        // The level is captured before removal so the message can show the drop from before to
        // after.
        int before = data.getLevel();
        // XP is taken even when the caster has too little for the full cost. The return value
        // tells whether stats were refunded.
        boolean refunded = Leveling.removeXp(p, cost);
        p.sendSystemMessage(Component.translatable("message.zalvoro.wish_paid_levels",
                Economy.format(cost), before, data.getLevel()).withStyle(ChatFormatting.RED));
        if (refunded) {
            p.sendSystemMessage(Component.translatable("message.zalvoro.wish_stats_refunded")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Casts the wish directly through its spell action. Refused for spectators
     * and while silenced.
     */
    public static boolean castFree(ServerPlayer p) {
        Spell spell = Spells.get(ID);
        if (spell == null || p.isSpectator()) return false;
        if (p.hasEffect(ModEffects.ARCANE_SILENCE)) {
            p.displayClientMessage(Component.translatable("message.zalvoro.silenced")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Nothing here pays the cost or starts a cooldown; only the action runs.
        float power = SpellHelper.power(p, spell);
        // endCast in the finally block keeps the begin/end pair balanced even if the action
        // throws.
        SpellHelper.beginCast(spell);
        boolean ok;
        try {
            ok = spell.action().cast(p, power);
        } finally {
            SpellHelper.endCast();
        }
        if (ok) {
            p.swing(InteractionHand.MAIN_HAND, true);
            SpellFx.onCast(p, spell);
        }
        return ok;
    }
}
