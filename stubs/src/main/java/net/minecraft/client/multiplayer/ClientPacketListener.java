// Stand-in for Minecraft's ClientPacketListener (the game can't be had here): only what this mod calls, kept plain; the online player list, no socket.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    /**
     * Never filled here, so every lookup comes back empty.
     */
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final FeatureFlagSet enabledFeatures = new FeatureFlagSet();

    public Collection<PlayerInfo> getOnlinePlayers() {
        return Collections.unmodifiableCollection(playerInfoMap.values());
    }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public FeatureFlagSet enabledFeatures() {
        return enabledFeatures;
    }
}
