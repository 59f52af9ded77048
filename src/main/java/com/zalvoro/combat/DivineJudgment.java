/*
 * Handles using a holy strike weapon on the server. It first checks the wielder's item level and
 * magic ability, then charges mana unless the player is in creative mode or has the
 * ARTIFACT_AFFINITY talent. It then deals holy damage to every foe that SpellHelper.foesAround
 * returns within RADIUS of the point being aimed at. Resistances and affinities are left to
 * ElementalDamage.deal. The public pillar method draws the beam, ring, particles and sounds;
 * strike always calls it without lightning.
 */
package com.zalvoro.combat;

import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellCaster;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.Talent;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * A column of holy light that strikes every foe around the point the player
 * is looking at.
 */
public final class DivineJudgment {

    /**
     * Total damage is BASE_DAMAGE plus half the player's ATTACK_DAMAGE attribute. For example, an
     * attack value of 6 gives 14 + 3 = 17, and a weak target takes 34.
     */
    public static final float BASE_DAMAGE = 14f;
    /**
     * Used both as the reach for picking a target and as the distance of the fallback point when
     * nothing is targeted.
     */
    public static final double RANGE = 24.0;
    public static final double RADIUS = 3.5;

    public static final int MANA = 25;
    /**
     * Cooldown in ticks, added to the item in strike; 120 ticks is six seconds at the normal 20
     * ticks per second.
     */
    public static final int COOLDOWN = 120;

    private DivineJudgment() {}

    public static InteractionResultHolder<ItemStack> strike(ServerPlayer p, ItemStack stack) {
        if (!ItemLevels.meetsRequirement(p, stack)) {
            p.displayClientMessage(Component.translatable("message.zalvoro.item_level_too_high",
                    ((RpgWeaponItem) stack.getItem()).getDef().level).withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        if (SpellCaster.refuseMagicless(p)) return InteractionResultHolder.fail(stack);
        PlayerRpgData data = p.getData(ModAttachments.PLAYER_DATA);
        // Free casts skip both the mana check and the deduction below, but still get the cooldown.
        boolean free = p.getAbilities().instabuild || data.getTalent() == Talent.ARTIFACT_AFFINITY;
        if (!free && data.getMana() < MANA) {
            p.displayClientMessage(Component.translatable("message.zalvoro.no_mana")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // Mana is taken before any target is looked up, so a cast that hits no foes still costs
        // mana.
        if (!free) data.setMana(data.getMana() - MANA);

        LivingEntity target = SpellHelper.lookTarget(p, RANGE, true);
        // With no living target in sight, the column lands at the end of the look ray, RANGE
        // blocks away.
        Vec3 center = target != null ? target.position() : SpellHelper.lookEnd(p, RANGE);
        float dmg = BASE_DAMAGE + (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.5f;
        for (LivingEntity e : SpellHelper.foesAround(p, center, RADIUS)) {
            // The weak amount is exactly double, so a weak foe takes 34 in the example above.
            // Immune foes, dead foes and resistance are all handled inside deal.
            ElementalDamage.deal(p, e, Element.HOLY, dmg, dmg * ElementalDamage.WEAK_MULTIPLIER);
        }
        pillar(p.serverLevel(), center, (float) RADIUS, false);
        SpellFx.castPose(p, 1, 12);
        p.swing(InteractionHand.MAIN_HAND, true);
        // The cooldown is keyed on the item, so it blocks every stack of the same item, not just
        // this one.
        p.getCooldowns().addCooldown(stack.getItem(), COOLDOWN);
        // Runs after the mana change so the player's updated RPG data is sent.
        RpgSync.sync(p);
        return InteractionResultHolder.consume(stack);
    }

    /**
     * The pillar's visuals and sounds: a beam from the sky, a ring where it
     * lands, light particles, and optionally a visual-only lightning bolt.
     */
    public static void pillar(ServerLevel level, Vec3 center, float radius,
                              boolean lightning) {
        // The beam starts 22 blocks straight above the impact point.
        Vec3 sky = center.add(0, 22, 0);
        SpellFx.beam(level, sky, center, Spell.School.DIVINE,
                Math.max(0.8f, radius * 0.45f), 16);
        SpellFx.circle(level, center, Spell.School.DIVINE,
                radius, 30);
        SpellHelper.particleLine(level,
                ModParticles.HOLY_SPARK.get(), sky, center, 0.6);
        SpellHelper.particleRing(level,
                ModParticles.HOLY_SPARK.get(),
                center.add(0, 0.2, 0), radius, Math.round(radius * 12));
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 1.0, center.z,
                Math.round(radius * 14), radius * 0.4, 1.2, radius * 0.4, 0.06);
        level.sendParticles(ParticleTypes.FLASH, center.x, center.y + 0.5, center.z, 1,
                0, 0, 0, 0);
        if (lightning) {
            LightningBolt bolt =
                    EntityType.LIGHTNING_BOLT.create(level);
            // EntityType.create can return null, in which case the bolt is skipped and the rest
            // still plays.
            if (bolt != null) {
                bolt.moveTo(center.x, center.y, center.z);
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
        }
        // A null player means every nearby client hears the sound, the caster included.
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.2f, 1.4f);
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.4f, 0.7f);
    }
}
