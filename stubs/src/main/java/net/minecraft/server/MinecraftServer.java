// Stand-in for Minecraft's MinecraftServer (the game can't be had here): keeps its levels, players, commands and registries, and starts, ticks and stops as the host does (posting NeoForge's server events), kept plain.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final RegistryAccess registryAccess = new RegistryAccess.ImmutableRegistryAccess(BuiltInRegistries.all());
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ResourceManager resourceManager = new ClasspathResourceManager("data");
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(registryAccess);
    private final RecipeManager recipeManager = new RecipeManager();
    private final Thread runningThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public MinecraftServer() {
        loadDamageTypes();
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    // Loads the data packs' tags and advancements, then posts what the host posts when a server starts: the
    // commands, then starting and started.
    public void start() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        List<Registry<?>> tagged = new ArrayList<>(BuiltInRegistries.all());
        tagged.add(registryAccess.registryOrThrow(Registries.DAMAGE_TYPE));
        tagged.add(registryAccess.registryOrThrow(Registries.BIOME));
        tagged.add(registryAccess.registryOrThrow(Registries.STRUCTURE));
        for (Registry<?> registry : tagged) {
            TagLoader.loadTags(resourceManager, registry);
        }
        advancements.reload(resourceManager);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    // One server tick: every level ticks its entities between the server's pre and post tick events.
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        runQueuedTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) {
            level.tick(hasTimeLeft);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    // On the server thread the task runs now; from another thread it waits for the next tick.
    public void execute(Runnable task) {
        if (Thread.currentThread() == runningThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    private void runQueuedTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    // The server console: what it is sent goes to the log.
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    // Posts stopping, lets every player leave, then the server is no longer the current one.
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        ServerLifecycleHooks.handleServerStopped(this);
    }

    // The data packs' damage types (data/<namespace>/damage_type/<name>.json on the class path) fill the
    // damage type registry, as the game loads its data-driven registries before the levels exist.
    private void loadDamageTypes() {
        Registry<DamageType> registry = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
        String dir = "damage_type/";
        for (Map.Entry<ResourceLocation, Resource> e : resourceManager.listResources("damage_type",
                id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(),
                    path.substring(dir.length(), path.length() - ".json".length()));
            try (Reader r = e.getValue().openAsReader()) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                float exhaustion = json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F;
                registry.registerEntry(ResourceKey.create(Registries.DAMAGE_TYPE, id),
                        new DamageType(json.get("message_id").getAsString(), exhaustion));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    @Nullable
    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    // An operator's level (see PlayerList.op), everyone else 0.
    public int getProfilePermissions(GameProfile profile) {
        return playerList.getPermissionLevel(profile);
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isDedicatedServer() {
        return false;
    }

    public Thread getRunningThread() {
        return runningThread;
    }
}
