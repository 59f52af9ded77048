// Stand-in for the Simple Voice Chat add-on's server side (the add-on can't be had here): keeps the connections and groups,
// posts its events to the plugins; no sound is carried. The add-on's one server is made as the mods load, with their plugins.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.CreateGroupEvent;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.JoinGroupEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class VoicechatServer implements VoicechatServerApi {
    private static VoicechatServer instance;

    private final Map<Class<?>, List<Consumer<Event>>> listeners = new LinkedHashMap<>();
    private final Map<UUID, Connection> connections = new ConcurrentHashMap<>();
    private final Map<UUID, GroupImpl> groups = new ConcurrentHashMap<>();

    // What the add-on does as it loads with the mods: makes its server with a plugin of each class given (the mods'
    // @ForgeVoicechatPlugin classes, each with a public no-arg constructor), which then starts with the game server,
    // stops with it and connects each player while he is logged in.
    public static VoicechatServer load(List<Class<?>> pluginClasses) {
        VoicechatServer server = new VoicechatServer();
        // No check is made for @ForgeVoicechatPlugin here; the add-on finds its plugins only
        // through that annotation.
        for (Class<?> type : pluginClasses) {
            try {
                server.addPlugin((VoicechatPlugin) type.getConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("Cannot load the voice chat plugin " + type.getName(), e);
            }
        }
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, e -> server.start());
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, e -> server.stop());
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            if (e.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) server.connect(player);
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, e -> server.disconnect(e.getEntity().getUUID()));
        instance = server;
        return server;
    }

    // The add-on's server; null before the mods are loaded.
    public static VoicechatServer getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void addPlugin(VoicechatPlugin plugin) {
        // Only the events are registered here; the add-on also calls each plugin's initialize with
        // its API before registering its events.
        plugin.registerEvents(new de.maxhenkel.voicechat.api.events.EventRegistration() {
            @Override
            public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
                listeners.computeIfAbsent(eventClass, c -> new ArrayList<>()).add(e -> onEvent.accept((T) e));
            }
        });
    }

    public void start() {
        post(VoicechatServerStartedEvent.class, new Started());
    }

    public void stop() {
        post(VoicechatServerStoppedEvent.class, new Stopped());
        connections.clear();
        groups.clear();
    }

    public VoicechatConnection connect(net.minecraft.server.level.ServerPlayer player) {
        return connections.computeIfAbsent(player.getUUID(), id -> new Connection(player));
    }

    public void disconnect(UUID playerUuid) {
        Connection c = connections.remove(playerUuid);
        if (c != null) c.setGroup(null);
    }

    @Override
    public VoicechatConnection getConnectionOf(UUID playerUuid) {
        return connections.get(playerUuid);
    }

    public Collection<? extends Group> getGroups() {
        return Collections.unmodifiableCollection(groups.values());
    }

    // The player creates a group and is put in it; null when a plugin cancelled it.
    public Group createGroup(UUID creator, String name) {
        Connection c = connections.get(creator);
        if (c == null) return null;
        GroupImpl group = new GroupImpl(name, UUID.randomUUID());
        GroupEvent event = new GroupEvent(group, c);
        post(CreateGroupEvent.class, event);
        if (event.isCancelled()) return null;
        groups.put(group.getId(), group);
        c.group = group;
        return group;
    }

    // false when a plugin cancelled it or the group does not exist.
    public boolean joinGroup(UUID player, Group group) {
        Connection c = connections.get(player);
        if (c == null || group == null || !groups.containsKey(group.getId())) return false;
        GroupEvent event = new GroupEvent(group, c);
        post(JoinGroupEvent.class, event);
        if (event.isCancelled()) return false;
        c.setGroup(group);
        return true;
    }

    private void post(Class<?> type, Event event) {
        for (Map.Entry<Class<?>, List<Consumer<Event>>> e : listeners.entrySet()) {
            if (e.getKey().isAssignableFrom(type)) e.getValue().forEach(l -> l.accept(event));
        }
    }

    // A group with no member left is removed.
    private void dropEmpty(Group group) {
        if (group == null) return;
        for (Connection c : connections.values()) {
            if (c.group != null && c.group.getId().equals(group.getId())) return;
        }
        groups.remove(group.getId());
    }

    private record GroupImpl(String getName, UUID getId) implements Group {
    }

    private final class Connection implements VoicechatConnection {
        private final net.minecraft.server.level.ServerPlayer player;
        private Group group;

        Connection(net.minecraft.server.level.ServerPlayer player) {
            this.player = player;
        }

        @Override
        public Group getGroup() {
            return group;
        }

        @Override
        public boolean isInGroup() {
            return group != null;
        }

        @Override
        public void setGroup(Group group) {
            Group old = this.group;
            this.group = group;
            dropEmpty(old);
        }

        @Override
        public ServerPlayer getPlayer() {
            return () -> player;
        }
    }

    private abstract static class BaseEvent implements Event {
        private boolean cancelled;

        @Override
        public boolean isCancellable() {
            return true;
        }

        @Override
        public void cancel() {
            if (isCancellable()) cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    private final class Started extends BaseEvent implements VoicechatServerStartedEvent {
        @Override
        public boolean isCancellable() {
            return false;
        }

        @Override
        public VoicechatServerApi getVoicechat() {
            return VoicechatServer.this;
        }
    }

    private static final class Stopped extends BaseEvent implements VoicechatServerStoppedEvent {
        @Override
        public boolean isCancellable() {
            return false;
        }
    }

    private static final class GroupEvent extends BaseEvent implements JoinGroupEvent, CreateGroupEvent {
        private final Group group;
        private final VoicechatConnection connection;

        GroupEvent(Group group, VoicechatConnection connection) {
            this.group = group;
            this.connection = connection;
        }

        @Override
        public Group getGroup() {
            return group;
        }

        @Override
        public VoicechatConnection getConnection() {
            return connection;
        }
    }
}
