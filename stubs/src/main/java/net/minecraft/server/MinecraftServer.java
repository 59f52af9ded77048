// Stand-in for Minecraft's MinecraftServer (the game can't be had here): keeps its levels, players, commands and registries, and starts, ticks and stops as the host does (posting NeoForge's server events), kept plain.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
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
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(registryAccess, resourceManager);
    private final RecipeManager recipeManager = new RecipeManager();
    // NeoForge keeps this on its own event handler; here the server holds it.
    private final LootModifierManager lootModifiers = new LootModifierManager();
    /**
     * The thread that constructs the server counts as its server thread here, so execute runs
     * tasks from it at once; the game runs its server on a thread of its own.
     */
    private final Thread runningThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    /**
     * Stays PotionBrewing.EMPTY until start runs; the game builds its brewing table while the
     * server is constructed.
     */
    private PotionBrewing potionBrewing = PotionBrewing.EMPTY;

    public MinecraftServer() {
        // The game's bootstrap: vanilla items, potions and armour materials register themselves on first
        // use; enchantments and damage types are data of the server's registries.
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(Potions.AWKWARD);
        Objects.requireNonNull(ArmorMaterials.IRON);
        Enchantments.bootstrap(registryAccess.registryOrThrow(Registries.ENCHANTMENT));
        loadEnchantments();
        loadDamageTypes();
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    // Loads the data packs' structures, tags, advancements and global loot modifiers, then posts what the host posts
    // when a server starts: the commands, then starting and started.
    public void start() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        loadStructures();
        List<Registry<?>> tagged = new ArrayList<>(BuiltInRegistries.all());
        tagged.add(registryAccess.registryOrThrow(Registries.DAMAGE_TYPE));
        tagged.add(registryAccess.registryOrThrow(Registries.BIOME));
        tagged.add(registryAccess.registryOrThrow(Registries.STRUCTURE));
        for (Registry<?> registry : tagged) {
            TagLoader.loadTags(resourceManager, registry);
        }
        advancements.reload(resourceManager);
        lootModifiers.load(resourceManager);
        PotionBrewing.Builder brewing = new PotionBrewing.Builder(FeatureFlags.VANILLA_SET);
        PotionBrewing.addVanillaMixes(brewing);
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(brewing));
        potionBrewing = brewing.build();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public PotionBrewing potionBrewing() {
        return potionBrewing;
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
                // Only message_id and exhaustion are read, and a missing exhaustion gives 0; the
                // game's damage type codec requires exhaustion and scaling and also reads effects
                // and the death message type.
                float exhaustion = json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F;
                registry.registerEntry(ResourceKey.create(Registries.DAMAGE_TYPE, id),
                        new DamageType(json.get("message_id").getAsString(), exhaustion));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    // The data packs' own enchantments (data/<namespace>/enchantment/<name>.json) join the game's in its registry.
    private void loadEnchantments() {
        Registry<Enchantment> registry = registryAccess.registryOrThrow(Registries.ENCHANTMENT);
        for (Map.Entry<ResourceLocation, JsonObject> e : jsonFiles("enchantment").entrySet()) {
            JsonObject json = e.getValue();
            // Only description.translate and max_level are read; the game reads the description as
            // any text component along with the enchantment's other fields, so a description
            // without translate fails here but not there.
            registry.registerEntry(ResourceKey.create(Registries.ENCHANTMENT, e.getKey()), new Enchantment(
                    Component.translatable(json.getAsJsonObject("description").get("translate").getAsString()),
                    json.get("max_level").getAsInt()));
        }
    }

    // The data packs' worldgen structures (decoded by their registered type's codec) and structure sets (random
    // spread placements) fill their registries, as the game loads its data-driven registries.
    private void loadStructures() {
        Registry<Structure> structures = registryAccess.registryOrThrow(Registries.STRUCTURE);
        for (Map.Entry<ResourceLocation, JsonObject> e : jsonFiles("worldgen/structure").entrySet()) {
            JsonObject json = e.getValue();
            StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(json.get("type").getAsString()));
            // An unknown structure type is skipped here without error; the game fails to load such
            // a structure.
            if (type == null) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> tree = (Map<String, Object>) JsonOps.INSTANCE.toTree(json);
            structures.registerEntry(ResourceKey.create(Registries.STRUCTURE, e.getKey()), type.codec().decode(tree).getOrThrow());
        }
        Registry<StructureSet> sets = registryAccess.registryOrThrow(Registries.STRUCTURE_SET);
        for (Map.Entry<ResourceLocation, JsonObject> e : jsonFiles("worldgen/structure_set").entrySet()) {
            List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
            for (var el : e.getValue().getAsJsonArray("structures")) {
                JsonObject o = el.getAsJsonObject();
                structures.getHolder(ResourceLocation.parse(o.get("structure").getAsString())).ifPresent(h ->
                        entries.add(new StructureSet.StructureSelectionEntry(h, o.has("weight") ? o.get("weight").getAsInt() : 1)));
            }
            JsonObject p = e.getValue().getAsJsonObject("placement");
            // Sets whose placement is not random_spread, or whose structures are all missing, are
            // skipped, and only spacing, separation and salt are read; the game also loads
            // concentric rings placements and the other random spread fields.
            if (entries.isEmpty() || !"minecraft:random_spread".equals(p.get("type").getAsString())) continue;
            sets.registerEntry(ResourceKey.create(Registries.STRUCTURE_SET, e.getKey()), new StructureSet(entries,
                    new RandomSpreadStructurePlacement(p.get("spacing").getAsInt(), p.get("separation").getAsInt(), p.get("salt").getAsInt())));
        }
    }

    // data/<namespace>/<dir>/<name>.json on the class path, by <namespace>:<name>.
    private Map<ResourceLocation, JsonObject> jsonFiles(String dir) {
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : resourceManager.listResources(dir,
                id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            // Files in subfolders are skipped here; the game loads them too, keeping the subfolder
            // in the id.
            if (path.indexOf('/', dir.length() + 1) >= 0) continue;
            try (Reader r = e.getValue().openAsReader()) {
                out.put(ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(),
                        path.substring(dir.length() + 1, path.length() - ".json".length())), JsonParser.parseReader(r).getAsJsonObject());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return out;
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

    // The global loot modifiers every loot table roll passes through.
    public LootModifierManager getLootModifierManager() {
        return lootModifiers;
    }

    // An operator's level (see PlayerList.op), everyone else 0.
    public int getProfilePermissions(GameProfile profile) {
        return playerList.getPermissionLevel(profile);
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isPaused() {
        // Fixed false; the game reports true while a single-player game is paused.
        return false;
    }

    public boolean isDedicatedServer() {
        // Fixed false; a dedicated server reports true in the game.
        return false;
    }

    public Thread getRunningThread() {
        return runningThread;
    }
}
