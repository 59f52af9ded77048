package com.zalvoro.rpg;

import com.zalvoro.registry.ModAttachments;
import com.zalvoro.tomb.TombGuardian;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Aura Sight talent: the living thing the player looks at has its level and magic tier shown on the action bar.
 * The same target is read again only after REMIND ticks, and the line of view must not be blocked. */
public final class AuraSight {
    private AuraSight() {}

    /** How far the aura reaches, in blocks. */
    public static final double RANGE = 32.0;
    /**
     * PERIOD thins the aim check to every 10th tick; REMIND is the wait, in game ticks, before the
     * same target is read again.
     */
    private static final int PERIOD = 10, REMIND = 60;
    /**
     * Keyed by player UUID and never cleared on logout; LAST holds the entity id of the last
     * target read.
     */
    private static final java.util.Map<UUID, Integer> LAST = new java.util.HashMap<>();
    private static final java.util.Map<UUID, Long> SHOWN = new java.util.HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % PERIOD != 0) return;
        if (p.getData(ModAttachments.PLAYER_DATA).getTalent() != Talent.AURA_SIGHT) return;
        LivingEntity target = aimed(p);
        // Forgetting the target when nothing is aimed at means looking back at the same mob shows
        // its reading at once.
        if (target == null) { LAST.remove(p.getUUID()); return; }
        long now = p.level().getGameTime();
        Integer last = LAST.get(p.getUUID());
        // Entity ids are per-level ints, so a different entity with a reused id counts as the same
        // target until REMIND passes.
        if (last != null && last == target.getId()
                && now - SHOWN.getOrDefault(p.getUUID(), 0L) < REMIND) return;
        LAST.put(p.getUUID(), target.getId());
        SHOWN.put(p.getUUID(), now);
        // The true flag puts the text on the action bar instead of in chat.
        p.displayClientMessage(reading(target), true);
    }

    /** The action-bar text: name, level and magic tier. */
    public static Component reading(LivingEntity e) {
        int level = Passives.level(e);
        int tier = tier(e);
        Component magic = tier > 0
                ? Component.translatable("talent.zalvoro.aura_sight.tier", tier)
                : Component.translatable("talent.zalvoro.aura_sight.none");
        return Component.translatable("talent.zalvoro.aura_sight.read", e.getDisplayName(), level, magic)
                .withStyle(ChatFormatting.LIGHT_PURPLE);
    }

    /** Magic tier 1–10 from the level, or 0 for non-casters. Casters are classed mobs, tomb guardians and monsters of
     * level 30 or more. */
    public static int tier(LivingEntity e) {
        RpgClass cls = Passives.cls(e);
        boolean caster = cls != null
                || e instanceof TombGuardian
                || (Passives.level(e) >= 30 && e instanceof Monster);
        if (!caster) return 0;
        // Level 0–9 gives tier 1, 25 gives 3, and 90 or more is capped at 10; the max keeps
        // negative levels at tier 1.
        return Math.max(1, Math.min(10, Passives.level(e) / 10 + 1));
    }

    @Nullable
    private static LivingEntity aimed(ServerPlayer p) {
        Vec3 eye = p.getEyePosition();
        Vec3 end = eye.add(p.getViewVector(1F).scale(RANGE));
        // The last argument is a squared distance, so RANGE is squared to match.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(p, eye, end,
                p.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1D),
                e -> e instanceof LivingEntity le && le.isAlive() && !le.isSpectator() && !le.isInvisibleTo(p), RANGE * RANGE);
        if (hit == null || !(hit.getEntity() instanceof LivingEntity le)) return null;
        // Blocks between eye and hit point hide the target; fluids are ignored, so water does not
        // block the view.
        var wall = p.level().clip(new net.minecraft.world.level.ClipContext(eye, hit.getLocation(),
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, p));
        return wall.getType() == net.minecraft.world.phys.HitResult.Type.MISS ? le : null;
    }
}
