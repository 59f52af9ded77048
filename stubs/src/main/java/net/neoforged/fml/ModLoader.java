// Stand-in for NeoForge's mod loader (FML)'s ModLoader (the host can't be had here): loads mods from their @Mod classes and posts NeoForge's loading events on their mod buses, in its order, then the voice chat add-on with the mods' plugins, kept plain.
package net.neoforged.fml;

import de.maxhenkel.voicechat.VoicechatServer;
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

// The host's part of loading: ModLoader.load(side, modClasses) constructs each @Mod class meant for that side with
// its mod's bus and container, then posts on every mod bus, in order, what NeoForge posts while the game loads.
// What the client side registers is kept here for the host's client to use. The voice chat add-on, a mod of its
// own, loads after them with the plugins it finds in their code.
public final class ModLoader {
    // NeoForge fires RegisterEvent once per registry: the game's registries in the game's order, then its own.
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.MOB_EFFECT, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM, Registries.POTION,
            Registries.PARTICLE_TYPE, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.RECIPE_TYPE,
            Registries.ATTRIBUTE, Registries.VILLAGER_TYPE, Registries.FEATURE, Registries.STRUCTURE_PIECE,
            Registries.STRUCTURE_TYPE, Registries.CREATIVE_MODE_TAB, Registries.ARMOR_MATERIAL,
            Registries.DATA_COMPONENT_TYPE,
            NeoForgeRegistries.Keys.ATTACHMENT_TYPES, NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);

    private static boolean loaded;

    private final Dist side;
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final Map<String, IEventBus> buses = new LinkedHashMap<>();
    private final Map<EntityType<?>, RegisterSpawnPlacementsEvent.Placement<?>> spawnPlacements = new LinkedHashMap<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();
    private final List<RegisterGuiLayersEvent.Entry> guiLayers = new ArrayList<>();
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particleProviders = new LinkedHashMap<>();
    private final Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> menuScreens = new LinkedHashMap<>();
    private final Set<ModelResourceLocation> additionalModels = new LinkedHashSet<>();

    private ModLoader(Dist side) {
        this.side = side;
    }

    // Loads the mods whose @Mod classes are given, as the game does on that side (CLIENT: integrated, with the
    // client's own classes and events; DEDICATED_SERVER: the common part only).
    // As in the game, mods load once per process (the registries and deferred registers are static).
    public static synchronized ModLoader load(Dist side, Class<?>... modClasses) {
        if (loaded) throw new IllegalStateException("Mods are already loaded in this process");
        loaded = true;
        ModLoader loader = new ModLoader(side);
        FMLEnvironment.dist = side;
        loader.construct(modClasses);
        // RegisterEvent fires only for the registries listed in REGISTRY_ORDER, while NeoForge
        // fires it for every registry, so a deferred register for a registry not listed gets no
        // entries here.
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
            loader.post(new RegisterEvent(key));
        }
        loader.loadConfigs();
        loader.createAttributes();
        RegisterSpawnPlacementsEvent spawns = loader.post(new RegisterSpawnPlacementsEvent());
        loader.spawnPlacements.putAll(spawns.getPlacements());
        loader.post(new ModifyDefaultComponentsEvent(BuiltInRegistries.ITEM, (item, patch) -> {
            DataComponentPatch.Builder builder = DataComponentPatch.builder();
            patch.accept(builder);
            item.components().applyPatch(builder.build());
        }));
        loader.post(new RegisterPayloadHandlersEvent());
        loader.post(new FMLCommonSetupEvent());
        if (side == Dist.CLIENT) {
            loader.loadClient();
        }
        VoicechatServer.load(findAnnotated(ForgeVoicechatPlugin.class, modClasses));
        return loader;
    }

    // As the loader's scan does: reads the class files of the mods' code (the directory or jar each @Mod class came
    // from) and gives, loaded, only the classes that carry the annotation.
    private static List<Class<?>> findAnnotated(Class<? extends Annotation> annotation, Class<?>... modClasses) {
        Map<Path, ClassLoader> sources = new LinkedHashMap<>();
        for (Class<?> modClass : modClasses) {
            try {
                sources.putIfAbsent(Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI()),
                        modClass.getClassLoader());
            } catch (URISyntaxException e) {
                throw new IllegalStateException("Cannot locate the code of " + modClass.getName(), e);
            }
        }
        String descriptor = Type.getDescriptor(annotation);
        List<Class<?>> found = new ArrayList<>();
        for (Map.Entry<Path, ClassLoader> source : sources.entrySet()) {
            Path path = source.getKey();
            try (FileSystem jar = Files.isDirectory(path) ? null : FileSystems.newFileSystem(path);
                 Stream<Path> files = Files.walk(jar == null ? path : jar.getPath("/"))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = annotatedClassName(Files.readAllBytes(file), descriptor);
                    if (name != null) found.add(Class.forName(name, false, source.getValue()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot scan " + path, e);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot load a class scanned in " + path, e);
            }
        }
        return found;
    }

    // The class's name when its class file carries the annotation of that descriptor, else null.
    private static String annotatedClassName(byte[] classFile, String descriptor) {
        ClassReader reader = new ClassReader(classFile);
        boolean[] marked = {false};
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (desc.equals(descriptor)) marked[0] = true;
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return marked[0] ? reader.getClassName().replace('/', '.') : null;
    }

    private void construct(Class<?>... modClasses) {
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
            ModContainer container = containers.computeIfAbsent(mod.value(), ModContainer::new);
            IEventBus bus = buses.computeIfAbsent(mod.value(),
                    id -> BusBuilder.builder().markerType(IModBusEvent.class).build());
            if (Arrays.asList(mod.dist()).contains(side)) {
                instantiate(modClass, bus, container);
            }
        }
    }

    // A mod class has one public constructor; each of its parameters is the mod bus, the container or the side.
    private void instantiate(Class<?> modClass, IEventBus bus, ModContainer container) {
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(modClass.getName() + " must have exactly one public constructor");
        }
        Class<?>[] types = constructors[0].getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) args[i] = bus;
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == Dist.class) args[i] = side;
            else throw new IllegalStateException(modClass.getName() + ": unsupported constructor parameter " + types[i].getName());
        }
        try {
            constructors[0].newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    // Posts the event on every mod's bus in turn and returns it.
    private <E extends Event & IModBusEvent> E post(E event) {
        // Mods get each event in the order their classes were passed to load, not sorted by their
        // declared dependencies as NeoForge does.
        for (Map.Entry<String, IEventBus> e : buses.entrySet()) {
            try {
                e.getValue().post(event);
            } catch (RuntimeException ex) {
                throw new IllegalStateException("Mod " + e.getKey() + " failed in " + event.getClass().getName(), ex);
            }
        }
        return event;
    }

    // Each registered config is read from config/<modid>-<type>.toml when that file exists ("key = value" lines under
    // [section] headers); values it does not set keep their defaults. No file is written.
    private void loadConfigs() {
        for (ModContainer container : containers.values()) {
            for (ModConfig config : container.getConfigs()) {
                // Every config type, SERVER included, is read here from the config directory,
                // while NeoForge reads SERVER configs from the world's serverconfig folder when a
                // server starts.
                String name = container.getModId() + "-" + config.getType().name().toLowerCase() + ".toml";
                Path file = FMLPaths.CONFIGDIR.get().resolve(name);
                if (Files.isRegularFile(file)) {
                    readConfig(file, config.getSpec());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void readConfig(Path file, ModConfigSpec spec) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String section = "";
        for (String raw : lines) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).strip() + ".";
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String path = section + line.substring(0, eq).strip();
            // TOML allows a comment after a value, but here "limit = 5 # note" leaves "5 # note",
            // which Integer.parseInt rejects, so the key keeps its default where NeoForge would
            // read 5.
            String value = line.substring(eq + 1).strip();
            ModConfigSpec.ConfigValue<?> target = spec.getValues().get(path);
            try {
                // Only boolean, int and double values are applied, and string, enum and list
                // values, which NeoForge's configs also read, keep their defaults here, as do keys
                // the spec does not define.
                if (target instanceof ModConfigSpec.BooleanValue b) b.set(Boolean.parseBoolean(value));
                else if (target instanceof ModConfigSpec.IntValue i) i.set(Integer.parseInt(value));
                else if (target instanceof ModConfigSpec.DoubleValue d) d.set(Double.parseDouble(value));
            } catch (NumberFormatException e) {
                // A value that can't be read keeps its default, as a corrected config file would.
            }
        }
    }

    // The default attributes of each living entity type: first created, then extended by the modification event.
    @SuppressWarnings("unchecked")
    private void createAttributes() {
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> created = new LinkedHashMap<>();
        post(new EntityAttributeCreationEvent(created));
        created.forEach(DefaultAttributes::put);

        Map<EntityType<? extends LivingEntity>, AttributeSupplier> all = new LinkedHashMap<>();
        // Only the player and the types the mods created can be changed by the modification event
        // here, while NeoForge's event offers every entity type that has default attributes.
        all.put((EntityType<? extends LivingEntity>) (EntityType<?>) EntityType.PLAYER, DefaultAttributes.getSupplier(EntityType.PLAYER));
        all.putAll(created);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders = new LinkedHashMap<>();
        Map<EntityType<? extends LivingEntity>, Set<Holder<Attribute>>> existing = new HashMap<>();
        for (Map.Entry<EntityType<? extends LivingEntity>, AttributeSupplier> e : all.entrySet()) {
            builders.put(e.getKey(), new AttributeSupplier.Builder(e.getValue()));
            Set<Holder<Attribute>> has = new HashSet<>();
            for (ResourceLocation id : BuiltInRegistries.ATTRIBUTE.keySet()) {
                BuiltInRegistries.ATTRIBUTE.getHolder(id).filter(e.getValue()::hasAttribute).ifPresent(has::add);
            }
            existing.put(e.getKey(), has);
        }
        post(new EntityAttributeModificationEvent(builders, existing));
        builders.forEach((type, builder) -> DefaultAttributes.put(type, builder.build()));
    }

    // The client's registration events, in NeoForge's order, each filling what the client keeps.
    private void loadClient() {
        Minecraft mc = Minecraft.getInstance();
        post(new RegisterKeyMappingsEvent(keyMappings));
        Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
        post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        layers.forEach((location, definition) -> mc.getEntityModels().register(location, definition.get()));
        Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
        post(new EntityRenderersEvent.RegisterRenderers(entityRenderers, blockEntityRenderers));
        mc.createEntityRenderers(entityRenderers);
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        post(new EntityRenderersEvent.AddLayers(dispatcher.getRenderers(), dispatcher.getSkinMap(), dispatcher.getContext()));
        // The game's own layers come first, in its order (those this mod names; they draw nothing here).
        for (ResourceLocation id : List.of(VanillaGuiLayers.CAMERA_OVERLAYS, VanillaGuiLayers.CROSSHAIR,
                VanillaGuiLayers.HOTBAR, VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.FOOD_LEVEL,
                VanillaGuiLayers.AIR_LEVEL, VanillaGuiLayers.BOSS_OVERLAY)) {
            guiLayers.add(new RegisterGuiLayersEvent.Entry(id, (graphics, delta) -> {}));
        }
        post(new RegisterGuiLayersEvent(guiLayers));
        post(new RegisterParticleProvidersEvent(particleProviders));
        post(new RegisterMenuScreensEvent(menuScreens));
        post(new RegisterClientExtensionsEvent());
        post(new ModelEvent.RegisterAdditional(additionalModels));
        post(new FMLClientSetupEvent());
    }

    public ModContainer getContainer(String modId) {
        return containers.get(modId);
    }

    public Map<EntityType<?>, RegisterSpawnPlacementsEvent.Placement<?>> getSpawnPlacements() {
        return spawnPlacements;
    }

    public List<KeyMapping> getKeyMappings() {
        return keyMappings;
    }

    public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> getBlockEntityRenderers() {
        return blockEntityRenderers;
    }

    public List<RegisterGuiLayersEvent.Entry> getGuiLayers() {
        return guiLayers;
    }

    public Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> getParticleProviders() {
        return particleProviders;
    }

    public Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> getMenuScreens() {
        return menuScreens;
    }
}
