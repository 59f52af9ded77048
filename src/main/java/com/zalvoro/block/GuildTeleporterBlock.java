/*
 * A block whose ACTIVE flag follows whether GuildManager has its position registered to a guild.
 * getStateForPlacement lets a server-side guild manager place one only while the guild is under
 * its cap. setPlacedBy then lights it, registers it under the item's custom name and opens the
 * teleport menu. A right-click either shows the owner's menu or label, or lets a manager register
 * an unowned pad. onRemove unregisters the pad when the block is replaced, and randomTick resyncs
 * ACTIVE with the registry. deactivate and canReceive are public static helpers for use from
 * outside the block.
 */
package com.zalvoro.block;

import com.mojang.serialization.MapCodec;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.guild.GuildTeleports;
import com.zalvoro.network.payload.GuildTeleportActionPayload;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The guild teleporter. Only guild managers may place one, up to 20 per guild; placing
 * registers it with the guild and opens the teleport menu.
 *
 * <p>{@link #ACTIVE} mirrors whether the position is registered to a guild; right-clicks
 * and {@link #randomTick} keep it in sync. Arrival needs two free blocks above the pad
 * (see {@link #canReceive}).
 */
public class GuildTeleporterBlock extends Block {

    public static final MapCodec<GuildTeleporterBlock> CODEC = simpleCodec(GuildTeleporterBlock::new);
    /** Whether this position is registered to a guild. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public GuildTeleporterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every teleporter starts dark and is lit only by activate or randomTick once it is
        // registered.
        this.registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Adds the same single grey description line for every stack.
        tooltip.add(Component.translatable("block.zalvoro.guild_teleporter.desc").withStyle(ChatFormatting.GRAY));
    }

    // ---- placement: managers only, cap-checked, auto-registered ----

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The client predicts placement with the default state and leaves the decision to the
        // server. On the server, a placement without a ServerPlayer returns null, which cancels
        // it.
        if (ctx.getLevel().isClientSide || !(ctx.getPlayer() instanceof ServerPlayer player)) {
            return ctx.getLevel().isClientSide ? defaultBlockState() : null;
        }
        Guild guild = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        // With no guild the player sees not_in_guild; a member who is not a manager sees
        // teleporter_permission.
        if (guild == null || !guild.isManager(player.getUUID())) {
            player.displayClientMessage(GuildManager.error(
                    guild == null ? "not_in_guild" : "teleporter_permission"), true);
            return null;
        }
        // At or above Guild.MAX_TELEPORTERS the placement is refused, so a guild already holding
        // the maximum cannot add one more.
        if (guild.getTeleporters().size() >= Guild.MAX_TELEPORTERS) {
            player.displayClientMessage(GuildManager.error("teleporter_max", Guild.MAX_TELEPORTERS), true);
            return null;
        }
        return defaultBlockState();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Repeats the manager check from placement. If it fails here, the block stays placed but
        // dark and unregistered.
        if (level.isClientSide || !(placer instanceof ServerPlayer player)) return;
        Guild guild = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        if (guild == null || !guild.isManager(player.getUUID())) return;
        activate((ServerLevel) level, pos, state);
        // Only an explicit custom name is used; otherwise the name is empty. A longer name is cut
        // to its first MAX_NAME characters to fit the payload limit.
        String name = stack.has(DataComponents.CUSTOM_NAME) ? stack.getHoverName().getString() : "";
        if (name.length() > GuildTeleportActionPayload.MAX_NAME) name = name.substring(0, GuildTeleportActionPayload.MAX_NAME);
        // The returned teleporter's id is what opens the menu on this pad.
        Guild.Teleporter t = GuildManager.registerTeleporter(player, guild, pos, name);
        // Freshly placed: straight into the teleport menu.
        GuildTeleports.open(player, false, t.id, null);
    }

    // ---- use ----

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        // Ownership is looked up by dimension and position, not read from the ACTIVE flag.
        Guild owner = GuildManager.teleporterOwner(sp.server, level.dimension(), pos);
        Guild mine = GuildSavedData.get(sp.server).getGuildOf(sp.getUUID());
        if (owner != null) {
            // Relights a registered pad that has gone dark.
            if (!state.getValue(ACTIVE)) activate((ServerLevel) level, pos, state);
            Guild.Teleporter t = owner.teleporterAt(level.dimension(), pos);
            // Only a manager of the owning guild gets the menu. Everyone else, including ordinary
            // members, just sees the label and the owner's name, and if no teleporter record is
            // found nothing is shown.
            if (owner == mine && owner.isManager(sp.getUUID()) && t != null) {
                GuildTeleports.open(sp, false, t.id, null);
            } else if (t != null) {
                sp.displayClientMessage(GuildManager.info("teleporter_of",
                        GuildManager.teleporterLabel(t), owner.getName()), true);
            }
            return InteractionResult.CONSUME;
        }
        // Not registered to any guild: go dark.
        if (state.getValue(ACTIVE)) deactivate((ServerLevel) level, pos);
        // A manager of a guild with room left registers it in place.
        if (mine != null && mine.isManager(sp.getUUID()) && mine.getTeleporters().size() < Guild.MAX_TELEPORTERS) {
            // Re-reads the state because deactivate may have just cleared ACTIVE. With the stale
            // state, activate would see ACTIVE true and skip relighting.
            activate((ServerLevel) level, pos, level.getBlockState(pos));
            // Registered with an empty name, and unlike placement no menu is opened.
            GuildManager.registerTeleporter(sp, mine, pos, "");
        } else {
            sp.displayClientMessage(GuildManager.error("teleporter_inactive"), true);
        }
        return InteractionResult.CONSUME;
    }

    // ---- lifecycle ----

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Setting ACTIVE rewrites the same block and also passes through onRemove. Checking for a
        // different new block means only a real replacement unregisters the pad.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            GuildManager.teleporterRemoved(server, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Fixes ACTIVE when the registration changed without anyone touching the block. setBlock
        // runs only when the flag actually differs.
        boolean linked = GuildManager.teleporterOwner(level.getServer(), level.dimension(), pos) != null;
        if (linked != state.getValue(ACTIVE)) {
            level.setBlock(pos, state.setValue(ACTIVE, linked), Block.UPDATE_ALL);
        }
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Always ticks randomly, so both lit and dark pads get rechecked.
        return true;
    }

    // ---- the light ----

    private static void activate(ServerLevel level, BlockPos pos, BlockState state) {
        // The state passed in may have been read fresh from the level. The hasProperty guard
        // avoids the exception getValue throws for a missing property.
        if (!state.hasProperty(ACTIVE)) return; // not a teleporter state: nothing to light
        if (!state.getValue(ACTIVE)) {
            level.setBlock(pos, state.setValue(ACTIVE, true), Block.UPDATE_ALL);
        }
        // The sound and particles play on every call, even when the pad was already lit.
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.8F, 1.4F);
        // Sends 20 END_ROD particles to clients, centred 1.1 blocks above the pad base, spread
        // 0.3/0.4/0.3 on x/y/z with speed 0.02.
        level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                20, 0.3, 0.4, 0.3, 0.02);
    }

    /** Turns an active teleporter at {@code pos} dark; anything else is left alone. */
    public static void deactivate(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The instanceof check comes first, so getValue is only read on a teleporter state.
        if (state.getBlock() instanceof GuildTeleporterBlock && state.getValue(ACTIVE)) {
            level.setBlock(pos, state.setValue(ACTIVE, false), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.6F, 1.2F);
        }
    }

    /** True if {@code pos} is a teleporter with two collision-free blocks above it. */
    public static boolean canReceive(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockState(pos).getBlock() instanceof GuildTeleporterBlock)) return false;
        BlockPos above = pos.above();
        // Both the block directly above and the one above that must have empty collision shapes,
        // as air does.
        return level.getBlockState(above).getCollisionShape(level, above).isEmpty()
                && level.getBlockState(above.above()).getCollisionShape(level, above.above()).isEmpty();
    }

    // ---- client particles ----

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(ACTIVE)) return; // inactive: no particles
        // The centre of the pad's top face, raised 0.02 so particles start just above the surface.
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 1.02;
        double cz = pos.getZ() + 0.5;
        for (int i = 0; i < 2; i++) {
            // The angle is uniform over a full turn and the radius falls between 0.30 and 0.45,
            // giving each call two sparks on a thin ring.
            double a = random.nextDouble() * Math.PI * 2;
            double r = 0.30 + random.nextDouble() * 0.15;
            // A spark from a random point on a ring above the pad, drifting upward.
            level.addParticle(ParticleTypes.ENCHANT,
                    cx + Math.cos(a) * r, cy, cz + Math.sin(a) * r,
                    (random.nextDouble() - 0.5) * 0.4, 0.5 + random.nextDouble() * 0.4, (random.nextDouble() - 0.5) * 0.4);
        }
        // About one call in four also adds a slow END_ROD within 0.1 of the centre, rising at 0.04
        // to 0.07.
        if (random.nextInt(4) == 0) {
            level.addParticle(ParticleTypes.END_ROD,
                    cx + (random.nextDouble() - 0.5) * 0.2, cy + 0.05, cz + (random.nextDouble() - 0.5) * 0.2,
                    0.0, 0.04 + random.nextDouble() * 0.03, 0.0);
        }
    }
}
