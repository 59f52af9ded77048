// Stand-in for Minecraft's Minecraft (the game can't be had here): only what this mod calls, kept plain; the client's state (player, level, options, screen).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.Map;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The first getInstance call builds the client here, with its game directory in the system temp
 * folder and no resource manager until connect; the game is built at launch instead.
 */
public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    private ClientPacketListener connection;
    @Nullable
    private ResourceManager resourceManager;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final File gameDirectory;
    private final Window window = new Window(854, 480);
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final SkinManager skinManager = new SkinManager();
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final RenderBuffers renderBuffers = new RenderBuffers();
    /**
     * Always gives a partial tick of 1.0, while the game's timer changes from frame to frame.
     */
    private final DeltaTracker timer = DeltaTracker.ONE;
    private volatile boolean running = true;

    private Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        window.setGuiScale(window.calculateScale(options.guiScale().get(), options.forceUnicodeFont().get()));
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft(new File(System.getProperty("java.io.tmpdir"), "zalvoro-client"));
        }
        return instance;
    }

    /**
     * As NeoForge does: Opening may swap or cancel the change, the old screen gets Closing, and
     * the new one is set up at the window's gui size.
     */
    public void setScreen(@Nullable Screen newScreen) {
        // Unlike the game, a null screen only clears the current one; no title screen takes its
        // place when no level is loaded.
        Screen old = this.screen;
        if (newScreen != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, newScreen));
            if (opening.isCanceled()) {
                return;
            }
            newScreen = opening.getNewScreen();
        }
        if (old != null && old != newScreen) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Asks the client to quit; the host's loop reads isRunning. */
    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public Window getWindow() {
        return window;
    }

    /** Where the host connects the client to its server and resources. */
    public void connect(ClientPacketListener connection, ResourceManager resourceManager) {
        this.connection = connection;
        this.resourceManager = resourceManager;
    }

    /** Where the host builds the entity renderers from the providers the mod registered. */
    public void createEntityRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        entityRenderDispatcher.createRenderers(providers, new EntityRendererProvider.Context(entityRenderDispatcher,
                itemRenderer, itemInHandRenderer, resourceManager, entityModels, modelManager));
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    @Nullable
    public Entity getCameraEntity() {
        // Always the player here, while the game keeps its own camera entity, which can be another
        // entity, for example while spectating.
        return player;
    }

    public boolean shouldEntityAppearGlowing(Entity entity) {
        // Skips the game's extra case, where a spectator holding the outline key sees other
        // players glow.
        return entity.isCurrentlyGlowing();
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** Every sprite covers the whole atlas: nothing is stitched here. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite(name, 0.0F, 0.0F, 1.0F, 1.0F);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows();
    }
}
