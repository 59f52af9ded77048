package com.zalvoro.furniture;

import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Remembers which guild's emblem a {@link GuildBannerBlock} shows on its
 * cloth, and carries that cloth's dye. Loaded banners are repainted via
 * {@link #emblemChanged} when the emblem is edited, and a banner that loads
 * reads the guild's current emblem from the saved data.
 * The undyed base colour is the guild's own emblem background. */
public class GuildBannerBlockEntity extends BlockEntity {

    /** Banners currently loaded on the server. */
    private static final Set<GuildBannerBlockEntity> LOADED =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * A null guild id means the banner is not bound to a guild and shows no guild emblem.
     */
    @Nullable
    private UUID guildId;
    /**
     * 256 bytes of emblem pixels. Loading falls back to an empty array of this size when the
     * stored length differs.
     */
    private byte[] pixels = new byte[256];
    private int background = 0;
    /** Dye chosen for the cloth, or -1 for the guild's own emblem background.
     *  Survives emblem repaints. */
    private int clothColor = -1;

    public GuildBannerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GUILD_BANNER.get(), pos, state);
    }

    @Nullable
    public UUID getGuildId() {
        return guildId;
    }

    public byte[] getPixels() {
        return pixels;
    }

    /** The cloth dye currently applied: the guild's emblem background until a
     *  dye overrides it, 0 without a guild. */
    public int clothDye() {
        if (clothColor >= 0) return clothColor;
        return guildId != null ? background : 0;
    }

    /** Dyes the cloth; returns false when it already is that colour. */
    public boolean dyeCloth(int dye) {
        // Re-dyeing to the colour shown by default still stores it as an explicit dye, so it
        // survives later changes to the emblem background.
        if (dye == clothDye() && clothColor >= 0) return false;
        clothColor = dye;
        setChanged();
        // Flag 3 also updates neighbours and sends the change to clients, so the new cloth colour
        // is shown without waiting for the chunk.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        return true;
    }

    /** Binds the banner to a guild and shows its emblem. */
    public void setGuild(Guild g) {
        guildId = g.getId();
        apply(g.getEmblem(), g.getEmblemBackground());
    }

    /**
     * Stores a copy, so later edits to the guild's array do not reach this banner until the next
     * apply. Equal data does nothing, which avoids needless saves and packets.
     */
    private void apply(byte[] px, int bg) {
        if (Arrays.equals(px, pixels) && bg == background) return;
        pixels = px.clone();
        background = bg;
        setChanged();
        if (level != null) {
            BlockState s = getBlockState();
            level.sendBlockUpdated(worldPosition, s, s, 3);
        }
    }

    /** The emblem was edited: repaint every loaded banner of that guild. */
    public static void emblemChanged(Guild g) {
        // Works on a snapshot because apply can run while the weak set is changing; entries that
        // are removed but not yet collected are skipped.
        for (GuildBannerBlockEntity be : new ArrayList<>(LOADED)) {
            if (!be.isRemoved() && g.getId().equals(be.guildId)) {
                be.apply(g.getEmblem(), g.getEmblemBackground());
            }
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server-side banners are tracked. The client gets the emblem through update packets.
        if (level instanceof ServerLevel sl) {
            LOADED.add(this);
            if (guildId != null) {
                Guild g = GuildSavedData.get(sl.getServer()).getGuild(guildId);
                if (g != null) apply(g.getEmblem(), g.getEmblemBackground()); // picks up edits made while unloaded
            }
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        LOADED.remove(this);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        LOADED.remove(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (guildId != null) tag.putUUID("guild", guildId);
        // Saves a copy so the stored tag does not share the live array.
        tag.putByteArray("emblem", pixels.clone());
        tag.putInt("emblemBg", background);
        tag.putInt("cloth", clothColor);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        guildId = tag.hasUUID("guild") ? tag.getUUID("guild") : null;
        byte[] px = tag.getByteArray("emblem");
        pixels = px.length == 256 ? px : new byte[256];
        background = tag.getInt("emblemBg");
        // Stores without a cloth key load as -1, the guild background.
        clothColor = tag.contains("cloth") ? tag.getInt("cloth") : -1;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full state, emblem included, goes to clients in chunk data and in block updates.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
