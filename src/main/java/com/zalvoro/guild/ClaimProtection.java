package com.zalvoro.guild;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SolidBucketItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ClaimProtection {

    private ClaimProtection() {}

    /* ----------------------------------------------- eligibility */

    /**
     * The guild standing between {@code player} and building at {@code pos}, or null
     * if the block is free to touch: outside every claim, on land the player may build on,
     * or for an operator in creative mode.
     */
    @Nullable
    public static Guild blockingGuild(Player player, Level level, BlockPos pos) {
        if (player instanceof ServerPlayer sp) {
            // Operators (permission level 2 or higher) in creative mode bypass every claim;
            // survival operators are still bound by claims.
            if (sp.isCreative() && sp.hasPermissions(2)) return null;
            Guild owner = GuildSavedData.get(sp.server)
                    .claimOwner(level.dimension(), new ChunkPos(pos));
            // Unclaimed chunks and guilds that grant this player building rights both leave the
            // block open. Claims are per whole chunk, so any block in the chunk is judged alike.
            if (owner == null || owner.canBuild(sp.getUUID())) return null;
            return owner;
        }
        // Client-side and other non-server players never block, so every check here decides only
        // on the server.
        return null;
    }

    /**
     * Returns true when the action must be refused, and shows the reason on the action bar as a
     * side effect. Members lacking build rights and outsiders get different messages.
     */
    private static boolean deny(Player player, Level level, BlockPos pos) {
        Guild g = blockingGuild(player, level, pos);
        if (g == null) return false;
        player.displayClientMessage(Component.translatable(
                g.isMember(player.getUUID())
                        ? "guild.zalvoro.protect.member"
                        : "guild.zalvoro.protect.outsider",
                g.getName()).withStyle(ChatFormatting.RED), true);
        return true;
    }

    /** Non-{@link Level} accessors yield null, so their edits always pass. */
    @Nullable
    private static Level asLevel(LevelAccessor accessor) {
        return accessor instanceof Level l ? l : null;
    }

    /* -------------------------------------------------- blocks */

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        Level level = asLevel(event.getLevel());
        if (level != null && deny(event.getPlayer(), level, event.getPos())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        Level level = asLevel(event.getLevel());
        if (level != null && event.getEntity() instanceof Player p && deny(p, level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    /** Stripping a log and scraping a copper block are grief without a single block break. */
    @SubscribeEvent
    public static void onToolModify(BlockEvent.BlockToolModificationEvent event) {
        Level level = asLevel(event.getLevel());
        // Simulated modifications only ask whether a tool would change the block, so they are left
        // alone. Tool events with no player, such as those from dispensers, always pass.
        if (level == null || event.isSimulated() || event.getPlayer() == null) return;
        if (deny(event.getPlayer(), level, event.getPos())) event.setCanceled(true);
    }

    /** Players may not trample farmland on land they cannot build on; no message is shown. */
    @SubscribeEvent
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        Level level = asLevel(event.getLevel());
        if (level != null && event.getEntity() instanceof Player p
                && blockingGuild(p, level, event.getPos()) != null) {
            event.setCanceled(true);
        }
    }

    /* ------------------------------------ right-click blocks */

    /**
     * Item use is refused when the clicked block or the block on the clicked face lies on
     * protected land; placing blocks or using buckets there also shows the denial message.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        BlockPos pos = event.getPos();
        // A missing face is treated as UP, so the block above the clicked one is checked in its
        // place.
        BlockPos side = pos.relative(event.getFace() == null
                ? Direction.UP : event.getFace());
        // The face neighbour is checked too, because placing a block or pouring a bucket lands on
        // the adjacent block. That block may sit across a chunk border on claimed land.
        if (blockingGuild(event.getEntity(), event.getLevel(), pos) != null
                || blockingGuild(event.getEntity(), event.getLevel(), side) != null) {
            // Only the item use is refused; the event itself is not cancelled.
            event.setUseItem(TriState.FALSE);
            // The message is shown only for placing and bucket use. Other items are blocked
            // silently, so ordinary clicks on a neighbour's land do not spam the action bar.
            if (event.getItemStack().getItem() instanceof BlockItem
                    || event.getItemStack().getItem() instanceof BucketItem) {
                // The face neighbour is judged when the clicked block itself is free.
                if (!deny(event.getEntity(), event.getLevel(), pos)) deny(event.getEntity(), event.getLevel(), side);
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide()) return;
        Item item = event.getItemStack().getItem();
        // Only buckets are handled here, because they act on a block even when the click reaches
        // no block event. The ray trace below recovers the block they aim at.
        if (!(item instanceof BucketItem)
                && !(item instanceof SolidBucketItem)) return;

        Player player = event.getEntity();
        HitResult hit =
                player.pick(player.blockInteractionRange(), 1.0f, true);
        if (!(hit instanceof BlockHitResult bhr)
                || hit.getType() != HitResult.Type.BLOCK) return;

        BlockPos pos = bhr.getBlockPos();
        // Short-circuit order means at most one message is shown. The clicked block is judged
        // first, then the block on the face the ray hit.
        if (deny(player, event.getLevel(), pos) || deny(player, event.getLevel(), pos.relative(bhr.getDirection()))) {
            event.setCanceled(true);
        }
    }

    /** No hitting item frames, paintings and armor stands either. */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Entity target = event.getTarget();
        if ((target instanceof HangingEntity
                || target instanceof ArmorStand)
                && deny(event.getEntity(), target.level(), target.blockPosition())) {
            event.setCanceled(true);
        }
    }

    /** Rotating an item frame or using an armor stand never reports as an attack. */
    @SubscribeEvent
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        Entity target = event.getTarget();
        // Unlike onAttackEntity, this returns early on the client, so cancellation and messages
        // happen only on the server.
        if (event.getLevel().isClientSide()) return;
        if ((target instanceof HangingEntity
                || target instanceof ArmorStand)
                && deny(event.getEntity(), event.getLevel(), target.blockPosition())) {
            event.setCanceled(true);
        }
    }

    /* ----------------------------------------- hostile spawns */

    /** Natural, chunk-generation and patrol spawns of hostile mobs are cancelled on claimed land. */
    @SubscribeEvent
    public static void onSpawn(FinalizeSpawnEvent event) {
        MobSpawnType type = event.getSpawnType();
        // Spawner, spawn-egg, command and breeding spawns pass, so only world-driven arrivals are
        // kept off claims.
        if (type != MobSpawnType.NATURAL
                && type != MobSpawnType.CHUNK_GENERATION
                && type != MobSpawnType.PATROL) return;

        Mob mob = event.getEntity();
        // A mob counts as hostile if either its category is MONSTER or it implements Enemy; either
        // alone is enough.
        if (mob.getType().getCategory() != MobCategory.MONSTER
                && !(mob instanceof Enemy)) return;

        ServerLevel level = event.getLevel().getLevel();
        if (GuildSavedData.get(level.getServer())
                .claimOwner(level.dimension(), new ChunkPos(
                        BlockPos.containing(event.getX(), event.getY(), event.getZ()))) != null) {
            event.setSpawnCancelled(true);
        }
    }

    /* --------------------------------------- the title card */

    private static final Map<UUID, UUID> LAST_TERRITORY = new HashMap<>();
    /**
     * The all-zero UUID stands for unclaimed land, so a move from a claim to the wild compares
     * unequal like any other change.
     */
    private static final UUID WILDERNESS = new UUID(0, 0);

    /** Entering, leaving and crossing between guild lands announces itself on the action bar. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The check runs only every 10 ticks, about twice a second at 20 ticks per second, so a
        // quick crossing can be noticed up to half a second late.
        if (player.tickCount % 10 != 0) return;

        Guild owner = GuildSavedData.get(player.server)
                .claimOwner(player.level().dimension(), player.chunkPosition());
        UUID now = owner == null ? WILDERNESS : owner.getId();
        // put stores the current territory and hands back the previous one in a single step.
        UUID before = LAST_TERRITORY.put(player.getUUID(), now);
        // A null before means the player's first check since login, which records the starting
        // land without announcing it.
        if (before == null || before.equals(now)) return;

        Component msg = owner == null
                ? Component.translatable("guild.zalvoro.territory.leave").withStyle(ChatFormatting.GRAY)
                : Component.translatable("guild.zalvoro.territory.enter", owner.getName())
                        .withStyle(owner.isMember(player.getUUID())
                                ? ChatFormatting.GREEN : ChatFormatting.GOLD);
        player.displayClientMessage(msg, true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clearing the entry makes the next login start fresh, so no announcement fires for where
        // the player logged out.
        LAST_TERRITORY.remove(event.getEntity().getUUID());
    }
}
