package com.zalvoro.furniture;

import com.zalvoro.entity.MirrorBodyEntity;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.network.payload.OpenMirrorPayload;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Flight;
import com.zalvoro.tomb.GreatTomb;
import com.zalvoro.tomb.TombGuardian;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Remote viewing through the Remote Mirror Block. A guild master starts a viewing session
 * at one of their mirrors; a stand-in body ({@link MirrorBodyEntity}) is spawned at the
 * viewer's position and the viewer is switched to spectator near the target.
 *
 * <p>Targets that can't see the sky need a Sensory Link Scroll, which is consumed.
 * While the session runs the viewer is tethered to the target.
 *
 * <p>The session ends when the mirror is broken, the body is gone or hurt, the target
 * leaves, the time cap runs out, or the viewer holds shift.
 *
 * <p>Tomb guardians and tomb members near the viewer blur the view (darkness). Blur
 * accrues while they are near; at the limit the session ends with a backlash that
 * damages the viewer.
 *
 * <p>Periodically the target and other nearby players are told they are being watched.
 */
public final class MirrorViewing {
    private MirrorViewing() {}

    /**
     * 12000 ticks at the standard 20 ticks per second is ten minutes; the session ends once game
     * time reaches start time plus this.
     */
    public static final int MAX_TICKS = 12000;          // 10-minute hard cap per session
    /**
     * Blur rises by one per warded tick and falls by one per clear tick, so 100 straight warded
     * ticks (five seconds) trigger the backlash.
     */
    public static final int BLUR_LIMIT = 100;           // blurred ticks → backlash
    /**
     * Counted in consecutive ticks; releasing shift resets the count to zero.
     */
    public static final int SNEAK_TICKS = 20;           // shift-hold ticks to abort
    /**
     * Compared squared against distanceToSqr, so the snap-back happens beyond 48 blocks.
     */
    public static final double TETHER = 48.0;
    public static final double DIVINATION_RADIUS = 24.0;
    public static final double WATCHED_RADIUS = 12.0;
    /**
     * Not used by the reach check in start, which compares against the literal 36.0, that is 6
     * squared.
     */
    public static final double REACH = 6.0;
    public static final float BACKLASH_DAMAGE = 6.0f;
    /**
     * Key of the persistent-data tag that lets onLogin restore a viewer whose session was still
     * open.
     */
    private static final String TAG = "zalvoro.mirror_view";

    /**
     * Per-session state: where the viewer came from and how to put them back (back, yaw, pitch,
     * mode, dim), plus the sneak and blur counters updated each tick.
     */
    private static final class View {
        final BlockPos mirror;
        final ResourceKey<Level> dim;
        final UUID target;
        final UUID body;
        final Vec3 back;
        final float yaw;
        final float pitch;
        final GameType mode;
        final long until;
        int sneak;
        int blur;

        View(BlockPos mirror, ResourceKey<Level> dim, UUID target, UUID body, Vec3 back, float yaw, float pitch,
                GameType mode, long until) {
            this.mirror = mirror;
            this.dim = dim;
            this.target = target;
            this.body = body;
            this.back = back;
            this.yaw = yaw;
            this.pitch = pitch;
            this.mode = mode;
            this.until = until;
        }
    }

    // Active sessions by viewer UUID
    private static final Map<UUID, View> VIEWS = new HashMap<>();

    public static boolean viewing(ServerPlayer p) { return VIEWS.containsKey(p.getUUID()); }

    /** Guild master in survival only. */
    private static boolean allowed(ServerPlayer p) {
        Guild guild = GuildSavedData.get(p.server).getGuildOf(p.getUUID());
        if (guild == null || guild.getRank(p.getUUID()) != Guild.Rank.MASTER) {
            p.displayClientMessage(Component.translatable("message.zalvoro.mirror_leader_only")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!Flight.survival(p)) {
            p.displayClientMessage(Component.translatable("message.zalvoro.mirror_survival")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    /** Server side: open the target picker, or end an active session. */
    public static void open(ServerPlayer p, BlockPos pos) {
        // Using the mirror again while viewing ends the session instead of opening the picker.
        if (viewing(p)) { stop(p, "mirror_end"); return; }
        if (!allowed(p)) return;
        PacketDistributor.sendToPlayer(p, new OpenMirrorPayload(pos.asLong()));
    }

    /** Server side: the picker chose a target. Open → start session. */
    public static void start(ServerPlayer p, BlockPos pos, UUID targetId) {
        // Guild rank and survival mode are checked again here, since they may have changed since
        // the picker opened.
        if (viewing(p) || !allowed(p)) return;
        ServerLevel level = p.serverLevel();
        // Must still be a mirror and within reach of it.
        if (!(level.getBlockState(pos).getBlock() instanceof RemoteMirrorBlock)
                || p.position().distanceToSqr(Vec3.atCenterOf(pos)) > 36.0) return;
        ServerPlayer target = p.server.getPlayerList().getPlayer(targetId);
        // A target that is itself viewing is refused, so a viewer never tethers to another viewer.
        if (target == null || target == p || viewing(target)) {
            p.displayClientMessage(Component.translatable("message.zalvoro.mirror_no_target")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Targets that can't see the sky need a Sensory Link Scroll.
        ServerLevel tl = target.serverLevel();
        // Both the feet and head blocks must lack sky access before the target counts as indoors.
        boolean indoors = !tl.canSeeSky(target.blockPosition())
                && !tl.canSeeSky(target.blockPosition().above());
        boolean link = false;
        if (indoors) {
            link = consumeLink(p);
            if (!link) {
                p.displayClientMessage(Component.translatable("message.zalvoro.mirror_indoors",
                        target.getName()).withStyle(ChatFormatting.GRAY), true);
                return;
            }
        }
        // The body stands in for the viewer while they spectate.
        MirrorBodyEntity body = ModEntities.MIRROR_BODY.get().create(level);
        // If the body can't be created the scroll may already be consumed and nothing else
        // happens.
        if (body == null) return;
        body.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), 0f);
        body.setOwner(p);
        level.addFreshEntity(body);

        long now = level.getGameTime();
        View v = new View(pos, level.dimension(), targetId, body.getUUID(),
                p.position(), p.getYRot(), p.getXRot(), p.gameMode.getGameModeForPlayer(),
                now + MAX_TICKS);
        // The session is registered before the mode switch and teleport, so viewing(p) is already
        // true during them.
        VIEWS.put(p.getUUID(), v);
        // Persist so logging out mid-view restores the viewer on next login.
        CompoundTag tag = new CompoundTag();
        // The saved fields match those that onLogin reads back; a new field must be added in both
        // places.
        tag.putDouble("x", v.back.x); tag.putDouble("y", v.back.y); tag.putDouble("z", v.back.z);
        tag.putFloat("yaw", v.yaw); tag.putFloat("pitch", v.pitch);
        tag.putInt("mode", v.mode.getId());
        tag.putString("dim", v.dim.location().toString());
        p.getPersistentData().put(TAG, tag);
        p.setGameMode(GameType.SPECTATOR);
        placeNear(p, target);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 0.6f);
        p.displayClientMessage(Component.translatable("message.zalvoro.mirror_start",
                target.getName()).withStyle(ChatFormatting.AQUA), false);
        if (link) p.displayClientMessage(Component.translatable("message.zalvoro.mirror_link")
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    /** Put the viewer a few blocks behind the target and two above, looking down. */
    private static void placeNear(ServerPlayer p, ServerPlayer target) {
        Vec3 look = target.getLookAngle();
        double dx = -look.x * 3.0, dz = -look.z * 3.0;
        // Covers a target looking almost straight up or down, where the horizontal look is near
        // zero; the viewer is then placed 3 blocks south.
        if (Math.abs(dx) + Math.abs(dz) < 0.5) { dz = 3.0; }
        Vec3 pos = target.position().add(dx, 2.0, dz);
        // Pitch 30 is downward in this engine, so the viewer looks down at the target.
        p.teleportTo(target.serverLevel(), pos.x, pos.y, pos.z, target.getYRot(), 30f);
    }

    /** One Sensory Link Scroll from the viewer's inventory; not consumed in creative. */
    private static boolean consumeLink(ServerPlayer p) {
        // The first matching stack is used and only one item is taken, whatever the stack size.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.is(ModItems.SENSORY_LINK_SCROLL.get())) {
                if (!p.getAbilities().instabuild) s.shrink(1);
                return true;
            }
        }
        return false;
    }

    private static @Nullable MirrorBodyEntity body(ServerPlayer p, View v) {
        ServerLevel level = p.server.getLevel(v.dim);
        if (level == null) return null;
        // A body that exists but is dead counts as gone.
        return level.getEntity(v.body) instanceof MirrorBodyEntity b && b.isAlive() ? b : null;
    }

    /** Per server tick: enforce the session rules. */
    public static void tick(ServerPlayer p) {
        View v = VIEWS.get(p.getUUID());
        if (v == null) return;
        ServerLevel level = p.serverLevel();
        ServerLevel home = p.server.getLevel(v.dim);
        // A missing dimension and a replaced mirror block both end the session as broken.
        if (home == null || !(home.getBlockState(v.mirror).getBlock() instanceof RemoteMirrorBlock)) {
            stop(p, "mirror_broken"); return;        // mirror broken → viewing ends
        }
        if (body(p, v) == null) { stop(p, "mirror_body_gone"); return; }
        // Checks run in a fixed order and each returns after stop, so only one end reason is
        // reported per tick.
        if (level.getGameTime() >= v.until) { stop(p, "mirror_end"); return; }
        ServerPlayer target = p.server.getPlayerList().getPlayer(v.target);
        if (target == null) { stop(p, "mirror_target_gone"); return; }

        // Tether: snap the viewer back behind the target if they wander too far or
        // the target changed dimension.
        if (target.level() != p.level() || p.distanceToSqr(target) > TETHER * TETHER) {
            placeNear(p, target);
            p.displayClientMessage(Component.translatable("message.zalvoro.mirror_tether",
                    target.getName()).withStyle(ChatFormatting.GRAY), true);
        }
        // Tomb guardians and tomb members near the viewer blur the view.
        boolean warded = !level.getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(DIVINATION_RADIUS),
                e -> e != p && e.isAlive()
                    && (e instanceof TombGuardian || GreatTomb.member(e))).isEmpty();
        if (warded) {
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS,
                    40, 0, true, false, false));
            // The warning shows on the first blurred tick and then every 40 ticks, not every tick.
            if (++v.blur == 1 || v.blur % 40 == 0) {
                p.displayClientMessage(Component.translatable("message.zalvoro.mirror_blurred")
                        .withStyle(ChatFormatting.DARK_PURPLE), true);
            }
            if (v.blur >= BLUR_LIMIT) {
                // stop runs first so the viewer is back in their original mode at their body's
                // position when the damage lands; spectators would ignore it.
                stop(p, "mirror_backlash");
                p.hurt(p.damageSources().magic(), BACKLASH_DAMAGE);
                p.level().playSound(null, p.blockPosition(), SoundEvents.GLASS_BREAK,
                        SoundSource.PLAYERS, 1.0f, 0.5f);
                return;
            }
        } else if (v.blur > 0) {
            v.blur--;
        }
        // Every 100 ticks the target and other players near the viewer sense being watched.
        if (p.tickCount % 100 == 0) {
            target.displayClientMessage(Component.translatable("message.zalvoro.mirror_watched")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), true);
            for (ServerPlayer other : level.getEntitiesOfClass(ServerPlayer.class,
                    p.getBoundingBox().inflate(WATCHED_RADIUS),
                    o -> o != p && o != target && !viewing(o))) {
                other.displayClientMessage(Component.translatable("message.zalvoro.mirror_watched")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), true);
            }
        }
        // 1-second shift-hold → end viewing.
        v.sneak = p.isShiftKeyDown() ? v.sneak + 1 : 0;
        if (v.sneak >= SNEAK_TICKS) stop(p, "mirror_end");
    }

    /** Damage to the body ends the session and is passed on to the viewer. */
    public static void bodyHurt(ServerPlayer viewer, DamageSource source, float amount) {
        // The session ends before damage is passed on, so the hit lands on the restored viewer and
        // not on a spectator.
        stop(viewer, "mirror_hurt");
        viewer.hurt(source, amount);
    }

    /** End the viewing session and restore the viewer. */
    public static void stop(ServerPlayer p, String reason) {
        // Removing first makes stop idempotent: a second call finds no session and does nothing.
        View v = VIEWS.remove(p.getUUID());
        if (v == null) return;
        MirrorBodyEntity body = body(p, v);
        if (body != null) body.discard();
        restore(p, v.mode, v.dim, v.back, v.yaw, v.pitch);
        // Only these two reasons show in red; every reason must have a matching translation key.
        boolean bad = reason.equals("mirror_backlash") || reason.equals("mirror_hurt");
        p.displayClientMessage(Component.translatable("message.zalvoro." + reason)
                .withStyle(bad ? ChatFormatting.RED : ChatFormatting.AQUA), false);
    }

    private static void restore(ServerPlayer p, GameType mode, ResourceKey<Level> dim,
                                Vec3 back, float yaw, float pitch) {
        // The tag is cleared first so a later login does not restore the player again.
        p.getPersistentData().remove(TAG);
        p.removeEffect(MobEffects.DARKNESS);
        p.setGameMode(mode);
        ServerLevel level = p.server.getLevel(dim);
        // Falls back to the player's current level if the saved dimension no longer exists.
        p.teleportTo(level != null ? level : p.serverLevel(),
                back.x, back.y, back.z, yaw, pitch);
        p.level().playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /** Mirror block removed under an active session → end every session on it. */
    public static void onMirrorGone(Level level, BlockPos pos) {
        // Only the server holds sessions; client levels have no server.
        if (level.getServer() == null) return;
        // Ids are gathered first because stop removes entries from VIEWS, which would disturb the
        // loop over its entries.
        List<UUID> gone = new ArrayList<>();
        for (var e : VIEWS.entrySet()) {
            if (e.getValue().mirror.equals(pos) && e.getValue().dim.equals(level.dimension())) gone.add(e.getKey());
        }
        for (UUID id : gone) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            // An offline viewer's entry is just dropped; their persistent tag still restores them
            // at next login.
            if (p != null) stop(p, "mirror_broken"); else VIEWS.remove(id);
        }
    }

    /** On logout: end the session and restore the viewer (stop also discards the body). */
    public static void onLogout(ServerPlayer p) {
        stop(p, "mirror_end");
    }

    public static void onLogin(ServerPlayer p) {
        // getCompound gives an empty tag when the key is absent, so players with no pending
        // session return here.
        CompoundTag tag = p.getPersistentData().getCompound(TAG);
        if (tag.isEmpty()) return;
        // GameType.byId falls back to a default for unknown ids; the null check below is an extra
        // guard.
        GameType mode = GameType.byId(tag.getInt("mode"));
        // Without a saved dimension the player's current dimension is used.
        ResourceKey<Level> dim = tag.contains("dim")
                ? ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("dim")))
                : p.serverLevel().dimension();
        restore(p, mode != null ? mode : GameType.SURVIVAL, dim,
                new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z")),
                tag.getFloat("yaw"), tag.getFloat("pitch"));
        p.displayClientMessage(Component.translatable("message.zalvoro.mirror_end")
                .withStyle(ChatFormatting.AQUA), false);
    }

    /** Drops all sessions. */
    public static void clear() {
        VIEWS.clear();
    }
}
