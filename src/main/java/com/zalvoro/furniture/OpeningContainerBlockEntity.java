package com.zalvoro.furniture;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A loot container whose {@link StorageParts} open while anyone looks inside: it counts the
 * openers, sends the count to clients, sounds the parts and tracks how far they stand open for the
 * renderer.
 */
public abstract class OpeningContainerBlockEntity extends LootContainerBlockEntity implements StorageParts.Openable {

    /** Block event id that carries the opener count to clients. */
    private static final int EVENT_OPENERS = 1;

    private int openers;
    private float openness;
    private float prevOpenness;

    protected OpeningContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state, size);
    }

    /** The sound of opening or shutting a piece that has no moving parts. */
    protected abstract SoundEvent partlessSound(boolean open);

    @Override
    public void startOpen(Player player) {
        if (isRemoved() || player.isSpectator() || level == null) return;
        // Sound only on the first opener.
        if (openers++ == 0) sound(true);
        // Every change is sent, so the client's count always matches the server's.
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_OPENERS, openers);
    }

    @Override
    public void stopOpen(Player player) {
        // Ignores a stop with no matching start, so the count never goes below zero.
        if (isRemoved() || player.isSpectator() || level == null || openers <= 0) return;
        // Shut sound only when the last opener leaves.
        if (--openers == 0) sound(false);
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_OPENERS, openers);
    }

    private void sound(boolean open) {
        List<StorageParts.Part> parts = StorageParts.of(getBlockState().getBlock());
        SoundEvent sound = parts == null || parts.isEmpty() ? partlessSound(open) : StorageParts.sound(parts, open);
        // Pitch varies randomly between 0.9 and 1.0.
        level.playSound(null, worldPosition, sound, SoundSource.BLOCKS, 0.5F,
                level.random.nextFloat() * 0.1F + 0.9F);
    }

    @Override
    public boolean triggerEvent(int id, int type) {
        if (id == EVENT_OPENERS) {
            // The event's second value is the server's opener count, taken as is.
            openers = type;
            return true;
        }
        return super.triggerEvent(id, type);
    }

    /** Client tick: the parts move toward open while anyone looks inside, else toward shut. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, OpeningContainerBlockEntity be) {
        // The previous value is kept so getOpenness can interpolate between ticks.
        be.prevOpenness = be.openness;
        float target = be.openers > 0 ? 1.0F : 0.0F;
        // Moves 0.1 per tick, so fully opening or shutting takes 10 ticks.
        be.openness = target > be.openness
                ? Math.min(target, be.openness + 0.1F) : Math.max(target, be.openness - 0.1F);
    }

    @Override
    public float getOpenness(float partialTick) {
        return Mth.lerp(partialTick, prevOpenness, openness);
    }
}
