/*
 * Client-only entry point. Its constructor runs once when the mod loads on the client. It hooks
 * handlers onto two buses: the mod bus for one-time registration (renderers, particles, menu
 * screens, extra models, item model properties, item render extensions) and the game bus for
 * play-time events (ticks, name tags, tooltips, breathing, entity removal, logout). Each client
 * tick first copies the synced player data into ClientData.PLAYER. The tick then opens the race,
 * lineage or class screen when a choice is pending and turns queued key presses into payloads for
 * the server. The name-tag and tooltip handlers read ClientData and ClientGuild, and the logout
 * handler empties those caches so the next session starts fresh.
 */
package com.zalvoro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.Config;
import com.zalvoro.ZalvoRo;
import com.zalvoro.client.map.ClientMap;
import com.zalvoro.client.particle.ChimneySmokeParticle;
import com.zalvoro.client.particle.SpellParticle;
import com.zalvoro.client.render.AccessoryRenderer;
import com.zalvoro.client.render.ArchangelFlameRenderer;
import com.zalvoro.client.render.ArmorClientExtensions;
import com.zalvoro.client.render.BackpackLayer;
import com.zalvoro.client.render.BeastRenderer;
import com.zalvoro.client.render.BroodSpiderRenderer;
import com.zalvoro.client.render.CorpseRenderer;
import com.zalvoro.client.render.CultBossRenderer;
import com.zalvoro.client.render.CustomNpcRenderer;
import com.zalvoro.client.render.DarkYoungRenderer;
import com.zalvoro.client.render.DavernochRenderer;
import com.zalvoro.client.render.DeathClockRenderer;
import com.zalvoro.client.render.DeathKnightShieldRenderer;
import com.zalvoro.client.render.DominionAuthorityRenderer;
import com.zalvoro.client.render.DoomLordRenderer;
import com.zalvoro.client.render.DoppelgangerRenderer;
import com.zalvoro.client.render.DwarfRenderer;
import com.zalvoro.client.render.EinherjarRenderer;
import com.zalvoro.client.render.ElementalSkullRenderer;
import com.zalvoro.client.render.ElfRenderer;
import com.zalvoro.client.render.EnvyRenderer;
import com.zalvoro.client.render.FloatingSwordsRenderer;
import com.zalvoro.client.render.FrostGiantRenderer;
import com.zalvoro.client.render.GatePortalRenderer;
import com.zalvoro.client.render.GemElementalRenderer;
import com.zalvoro.client.render.GodkinBountyRenderer;
import com.zalvoro.client.render.GreatTombLordRenderer;
import com.zalvoro.client.render.GreatTombSceptreRenderer;
import com.zalvoro.client.render.GreedRenderer;
import com.zalvoro.client.render.GuildBannerRenderer;
import com.zalvoro.client.render.HumanRenderer;
import com.zalvoro.client.render.HydraHeadRenderer;
import com.zalvoro.client.render.InsectoidTribeRenderer;
import com.zalvoro.client.render.ItemHolderRenderer;
import com.zalvoro.client.render.KatzeUndeadRenderers;
import com.zalvoro.client.render.KingdomChampionRenderer;
import com.zalvoro.client.render.LaserBoltRenderer;
import com.zalvoro.client.render.LizardRenderer;
import com.zalvoro.client.render.LycanthropeRenderer;
import com.zalvoro.client.render.MagicCircleRenderer;
import com.zalvoro.client.render.MagicMineRenderer;
import com.zalvoro.client.render.MerchantRenderer;
import com.zalvoro.client.render.MirrorBodyRenderer;
import com.zalvoro.client.render.ModModelLayers;
import com.zalvoro.client.render.ModShieldRenderer;
import com.zalvoro.client.render.MonsterRenderers;
import com.zalvoro.client.render.MudElementalRenderer;
import com.zalvoro.client.render.ObservationShieldRenderer;
import com.zalvoro.client.render.PrinceRenderer;
import com.zalvoro.client.render.RacialMinionRenderer;
import com.zalvoro.client.render.RevenantRenderer;
import com.zalvoro.client.render.ShadowDemonRenderer;
import com.zalvoro.client.render.ShelfRenderer;
import com.zalvoro.client.render.SpellBeamRenderer;
import com.zalvoro.client.render.SpellProjectileRenderer;
import com.zalvoro.client.render.StoragePartRenderer;
import com.zalvoro.client.render.ThrownDaggerRenderer;
import com.zalvoro.client.render.TombRenderers;
import com.zalvoro.client.render.TribesmanRenderer;
import com.zalvoro.client.render.TroopGoblinRenderer;
import com.zalvoro.client.render.UndeadRenderers;
import com.zalvoro.client.render.VictimAngelRenderer;
import com.zalvoro.client.render.VillageChiefRenderer;
import com.zalvoro.client.render.WrathRenderer;
import com.zalvoro.client.screen.ArsenalScreen;
import com.zalvoro.client.screen.CabinetScreen;
import com.zalvoro.client.screen.CharacterScreen;
import com.zalvoro.client.screen.DwarvenAnvilScreen;
import com.zalvoro.client.screen.MapTab;
import com.zalvoro.client.screen.NpcInventoryScreen;
import com.zalvoro.client.screen.RaceClassScreen;
import com.zalvoro.client.screen.RuneTableScreen;
import com.zalvoro.client.screen.SpellTableScreen;
import com.zalvoro.combat.ArmorResistance;
import com.zalvoro.combat.PhysicalDamage;
import com.zalvoro.combat.Runes;
import com.zalvoro.debug.CorpseSelfTest;
import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.elf.ElfMerchantEntity;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.RacialMinionEntity;
import com.zalvoro.furniture.StorageParts;
import com.zalvoro.human.HumanCommonerEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.item.ArmageddonEvilItem;
import com.zalvoro.item.ItemGrade;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.MachineGunItem;
import com.zalvoro.item.ShizuRifleItem;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.network.payload.CastSpellPayload;
import com.zalvoro.network.payload.DismissSummonsPayload;
import com.zalvoro.network.payload.OpenArsenalPayload;
import com.zalvoro.network.payload.OpenBackpackPayload;
import com.zalvoro.network.payload.ReloadGunPayload;
import com.zalvoro.network.payload.SelectSpellPayload;
import com.zalvoro.network.payload.ToggleWingsPayload;
import com.zalvoro.registry.ModBlockEntities;
import com.zalvoro.registry.ModDataComponents;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModMenus;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.MobRarity;
import com.zalvoro.rpg.MonkFist;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RacialEvents;
import com.zalvoro.rpg.VermianBody;
import com.zalvoro.tribe.Tribe;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.WolfRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * With dist set to CLIENT, the loader constructs this class only on the physical client, so the
 * client classes it references are never loaded on a dedicated server.
 */
@Mod(value = "zalvoro", dist = Dist.CLIENT)
public class ZalvoRoClient {
    /**
     * Counts the consecutive client ticks the dismiss key has been held with no screen open. Any
     * tick without that condition sets it back to 0. It keeps climbing past DISMISS_HOLD while the
     * key stays down, so the equality test that sends the payload is true on only one tick per
     * hold.
     */
    private static int dismissHeld;
    /**
     * Number of held ticks before the dismiss request is sent. At the normal rate of 20 client
     * ticks per second this is one second.
     */
    private static final int DISMISS_HOLD = 20;
    /**
     * Listeners added to modBus fire during loading and registration, and those on
     * NeoForge.EVENT_BUS fire during play. A method reference such as Keybinds::register lets the
     * bus infer the event type from the parameter. The lambdas name their event type explicitly
     * for the same reason, and BackpackLayer passes the class because its handler is registered
     * with an explicit event type.
     */
    public ZalvoRoClient(IEventBus modBus, ModContainer container) {
        // Supplies the factory the mod list uses for its config button, so the button opens
        // NeoForge's generic ConfigurationScreen built from this mod's registered config.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modBus.addListener(Keybinds::register);
        modBus.addListener(ZalvoRoClient::registerRenderers);
        modBus.addListener(HudOverlay::register);
        modBus.addListener(CompassHud::register);
        modBus.addListener(ClockHud::register);
        modBus.addListener(MinimapHud::register);
        modBus.addListener(ModModelLayers::register);
        modBus.addListener(ArmorClientExtensions::register);
        modBus.addListener(ZalvoRoClient::registerParticles);
        // Models registered as standalone are loaded and baked by the model manager even though no
        // block state or item model refers to them. This puts every location returned by
        // StorageParts.models() in the baked set.
        modBus.addListener((ModelEvent.RegisterAdditional e) -> StorageParts.models().forEach(m -> e.register(ModelResourceLocation.standalone(m))));
        // Binds each menu type to the screen built when the server opens that menu. Three cabinet
        // sizes and the backpack all share CabinetScreen, so that screen must cope with every one
        // of their container layouts.
        modBus.addListener((RegisterMenuScreensEvent e) -> {
            e.register(ModMenus.SPELL_TABLE.get(), SpellTableScreen::new);
            e.register(ModMenus.RUNE_TABLE.get(), RuneTableScreen::new);
            e.register(ModMenus.DWARVEN_ANVIL.get(), DwarvenAnvilScreen::new);
            e.register(ModMenus.ARSENAL.get(), ArsenalScreen::new);
            e.register(ModMenus.NPC_INVENTORY.get(), NpcInventoryScreen::new);
            e.register(ModMenus.CABINET_SMALL.get(), CabinetScreen::new);
            e.register(ModMenus.CABINET_LARGE.get(), CabinetScreen::new);
            e.register(ModMenus.CABINET_DOUBLE.get(), CabinetScreen::new);
            e.register(ModMenus.BACKPACK.get(), CabinetScreen::new);
        });
        // enqueueWork defers the call until the parallel setup phase is over and runs it on the
        // main thread. This matters for registries such as ItemProperties that are not meant to be
        // written from setup worker threads.
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(AccessoryRenderer::registerAll));
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(MineDetection::hook));
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(() -> {
            // The vanilla "blocking" property is 1.0 only while the entity is using this exact
            // stack instance (== compares identity, not contents) and 0.0 otherwise. A null
            // entity, for example an item frame or a GUI slot, always gives 0.0.
            ItemProperties.register(ModItems.DEATH_KNIGHT_SHIELD.get(),
                    ResourceLocation.withDefaultNamespace("blocking"),
                    (stack, level, entity, seed) -> entity != null && entity.isUsingItem()
                            && entity.getUseItem() == stack ? 1.0F : 0.0F);
        }));
        // Gives the item a custom BlockEntityWithoutLevelRenderer, so wherever the item model
        // hands off to a built-in renderer, DeathKnightShieldRenderer draws it.
        modBus.addListener((RegisterClientExtensionsEvent e) -> e.registerItem(
                new IClientItemExtensions() {
                    @Override
                    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        return DeathKnightShieldRenderer.get();
                    }
                },
                ModItems.DEATH_KNIGHT_SHIELD.get()));
        // Same blocking property as the death knight shield: 1.0 while this stack instance is
        // being used by a non-null entity, otherwise 0.0.
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(() -> {
            ItemProperties.register(ModItems.OBSERVATION_SHIELD.get(),
                    ResourceLocation.withDefaultNamespace("blocking"),
                    (stack, level, entity, seed) -> entity != null && entity.isUsingItem()
                            && entity.getUseItem() == stack ? 1.0F : 0.0F);
        }));
        // Routes the observation shield's built-in rendering to ObservationShieldRenderer,
        // matching the block-state property registered just above.
        modBus.addListener((RegisterClientExtensionsEvent e) -> e.registerItem(
                new IClientItemExtensions() {
                    @Override
                    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        return ObservationShieldRenderer.get();
                    }
                },
                ModItems.OBSERVATION_SHIELD.get()));
        // Every shield returned by ModItems.shields() gets the same blocking property. The same
        // list drives the ModShieldRenderer extension registered further down, so both
        // registrations cover the same items.
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(() -> {
            for (DeferredItem<Item> shield : ModItems.shields()) {
                ItemProperties.register(shield.get(),
                        ResourceLocation.withDefaultNamespace("blocking"),
                        (stack, level, entity, seed) -> entity != null && entity.isUsingItem()
                                && entity.getUseItem() == stack ? 1.0F : 0.0F);
            }
            // Maps the stored charge count onto a 0 to 1 scale by dividing by 6. For example, 3
            // charges give 0.5 and 6 give 1.0, which model overrides can use as thresholds.
            ItemProperties.register(ModItems.ARMAGEDDON_EVIL.get(),
                    ZalvoRo.id("charges"),
                    (stack, level, entity, seed) -> ArmageddonEvilItem.charges(stack) / 6.0F);
            // While the sling is being used, the value cycles through eight steps from the
            // holder's tick count: (tickCount % 8) / 8. For example, tickCount 13 gives 5/8 =
            // 0.625 and tickCount 16 gives 0. When the sling is not in use, the value is 0.
            ItemProperties.register(ModItems.SUKYU_SLING.get(),
                    ZalvoRo.id("spin"),
                    (stack, level, entity, seed) -> entity != null && entity.isUsingItem()
                            && entity.getUseItem() == stack ? (entity.tickCount % 8) / 8.0F : 0.0F);
            // These items use the vanilla bow predicates, so their models can switch textures on
            // "pull" and "pulling" as a drawn bow does.
            Item[] bows = {
                    ModItems.OLD_BOW.get(), ModItems.DRAGON_BONE_BOW.get(),
                    ModItems.FIRMAMENT_BOW.get(), ModItems.SLINGSHOT.get(),
                    ModItems.ELVEN_BOW.get(), ModItems.SKY_SPLITTER.get(),
                    ModItems.HOUYI_BOW.get()
            };
            for (Item bow : bows) {
                // pull is the number of ticks spent drawing divided by 20, because use duration
                // minus remaining ticks counts up from 0. After 10 ticks it is 0.5. It reaches 1.0
                // after 20 ticks and keeps rising while the draw is held.
                ItemProperties.register(bow, ResourceLocation.withDefaultNamespace("pull"),
                        (stack, level, entity, seed) -> entity != null && entity.getUseItem() == stack
                                ? (stack.getUseDuration(entity) - entity.getUseItemRemainingTicks()) / 20.0F : 0.0F);
                // pulling is a 1/0 flag that is set only while the entity is actively using this
                // exact stack.
                ItemProperties.register(bow, ResourceLocation.withDefaultNamespace("pulling"),
                        (stack, level, entity, seed) -> entity != null && entity.isUsingItem()
                                && entity.getUseItem() == stack ? 1.0F : 0.0F);
            }
        }));
        // One extension instance is shared by every shield in ModItems.shields(), so each of them
        // is drawn by the renderer that ModShieldRenderer.get() returns.
        modBus.addListener((RegisterClientExtensionsEvent e) -> {
            IClientItemExtensions ext = new IClientItemExtensions() {
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    return ModShieldRenderer.get();
                }
            };
            for (DeferredItem<Item> shield : ModItems.shields()) {
                e.registerItem(ext, shield.get());
            }
        });
        // The beer mug keeps its normal model but replaces the first-person hand transform with
        // DrinkAnimations. The returned boolean tells NeoForge whether the custom transform was
        // applied in place of the default one.
        modBus.addListener((RegisterClientExtensionsEvent e) -> e.registerItem(new IClientItemExtensions() {
            @Override
            public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
                    ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
                return DrinkAnimations.firstPerson(pose, player, arm, stack, partialTick);
            }
        }, ModFurniture.BEER_MUG_ITEM.get()));
        // Both gun items share this extension. In third person they use the crossbow-hold arm
        // pose, with both arms raised, whether or not the gun is in use.
        modBus.addListener((RegisterClientExtensionsEvent e) -> e.registerItem(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                return HumanoidModel.ArmPose.CROSSBOW_HOLD;
            }

            @Override
            public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
                    ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
                // The reload animation takes priority: if it applies a transform this frame,
                // aiming is skipped. Otherwise GunAim decides, and its result is returned as is.
                if (GunReloadAnim.firstPerson(pose, player, arm, stack, partialTick)) {
                    return true;
                }
                return GunAim.firstPerson(pose, arm, partialTick, equipProcess);
            }
        }, ModItems.MACHINE_GUN.get(), ModItems.SHIZU_RIFLE.get()));
        // Attaches RaceAppearance's extra render layers when entity renderers are asked for their
        // layers.
        modBus.addListener(RaceAppearance::onAddLayers);
        modBus.addListener(EntityRenderersEvent.AddLayers.class, BackpackLayer::onAddLayers);
        // From here on, handlers run during play on the game bus. Listeners on the same event and
        // priority run in the order they are added.
        NeoForge.EVENT_BUS.addListener(ZalvoRoClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(GunTrigger::onInteraction);
        NeoForge.EVENT_BUS.addListener(GunAim::onFov);
        NeoForge.EVENT_BUS.addListener(GunAim::onTurn);
        NeoForge.EVENT_BUS.addListener(GunAim::onRenderHand);
        NeoForge.EVENT_BUS.addListener(GunAim::onGuiLayer);
        NeoForge.EVENT_BUS.addListener(GunRecoil::onJoin);
        // This listener goes on the mod bus, unlike the other GunAim handlers above, because it
        // takes part in a loading-time registration event.
        modBus.addListener(GunAim::register);
        NeoForge.EVENT_BUS.addListener(ArsenalInventoryButton::onScreenInit);
        NeoForge.EVENT_BUS.addListener(ArsenalInventoryButton::onScreenRender);
        NeoForge.EVENT_BUS.addListener(ZalvoRoClient::onNameTag);
        NeoForge.EVENT_BUS.addListener(ZalvoRoClient::onTooltip);
        NeoForge.EVENT_BUS.addListener(ZalvoRoClient::onLogout);
        NeoForge.EVENT_BUS.addListener(ZalvoRoClient::onEntityLeave);
        NeoForge.EVENT_BUS.addListener(BossBarHud::onBossBar);
        NeoForge.EVENT_BUS.addListener(MenuStyle::onScreenRender);
        NeoForge.EVENT_BUS.addListener(MenuStyle::onBackground);
        NeoForge.EVENT_BUS.addListener(CorpseTimer::onScreenRender);
        NeoForge.EVENT_BUS.addListener(CorpseTimer::onScreenClose);
        // LOWEST priority runs ModGuiScale after every higher-priority listener on the
        // screen-opening event, so it sees the screen those listeners finally settled on.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ModGuiScale::onOpening);
        NeoForge.EVENT_BUS.addListener(ModGuiScale::onFrame);
        // The flag is read once, during construction, so the self-test handlers are either hooked
        // for the whole session or not at all.
        if (CorpseSelfTest.enabled()) {
            NeoForge.EVENT_BUS.addListener(CorpseSelfTestClient::onScreenInit);
            NeoForge.EVENT_BUS.addListener(CorpseSelfTestClient::onRenderStage);
            NeoForge.EVENT_BUS.addListener(CorpseSelfTestClient::onClientTick);
        }
        // HIGHEST priority lets InvisibleRendering handle player and living render events before
        // the normal-priority RaceAppearance and AfflictionFlames handlers registered below.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, InvisibleRendering::onRenderPlayer);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, InvisibleRendering::onRenderLiving);
        NeoForge.EVENT_BUS.addListener(RaceAppearance::onRenderPlayer);
        NeoForge.EVENT_BUS.addListener(RaceAppearance::hideLegsPre);
        NeoForge.EVENT_BUS.addListener(RaceAppearance::hideLegsPost);
        // The pre-render hook at LOWEST priority runs after the other pre-render listeners on the
        // same event. The matching post hook is registered at the default priority.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ArmorOverSkinLayers::onRenderPlayerPre);
        NeoForge.EVENT_BUS.addListener(ArmorOverSkinLayers::onRenderPlayerPost);
        // These hooks let shared code ask for a player's race or class on the client. They answer
        // from the synced local data only for the local player and return null for every other
        // player.
        VermianBody.clientRace = p -> p == Minecraft.getInstance().player ? ClientData.PLAYER.getRace() : null;
        MonkFist.clientClass = p -> p == Minecraft.getInstance().player ? ClientData.PLAYER.passiveClass() : null;
        NeoForge.EVENT_BUS.addListener(RaceAppearance::onRenderArm);
        NeoForge.EVENT_BUS.addListener(RaceAppearance::onRenderHand);
        NeoForge.EVENT_BUS.addListener(ClassClientEffects::onFov);
        NeoForge.EVENT_BUS.addListener(AfflictionFlames::onRenderLiving);
        NeoForge.EVENT_BUS.addListener(MountCamera::onCameraDistance);
        NeoForge.EVENT_BUS.addListener(ZalvoRoClient::onBreathe);
    }

    /**
     * Only the local player is affected. The handler can only force breathing on when the passive
     * race can breathe in the entity's current surroundings. It never sets breathing to false, so
     * every other case keeps the event's existing outcome.
     */
    private static void onBreathe(LivingBreatheEvent event) {
        if (event.getEntity() == Minecraft.getInstance().player
                && RacialEvents.breathesHere(ClientData.PLAYER.passiveRace(), event.getEntity())) {
            event.setCanBreathe(true);
        }
    }

    /**
     * Binds a renderer factory to every entity and block entity type. Types that should never be
     * drawn, the seat and the sky bolt, get NoopRenderer. Each factory receives the renderer
     * context when the game builds its renderers.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.SEAT.get(), NoopRenderer::new);
        // The plate and the display stand share ItemHolderRenderer and pick their layout through
        // separate factory methods. The cabinet and the grave share StoragePartRenderer.
        event.registerBlockEntityRenderer(ModBlockEntities.PLATE.get(), ItemHolderRenderer::plate);
        event.registerBlockEntityRenderer(ModBlockEntities.DISPLAY_STAND.get(), ItemHolderRenderer::stand);
        event.registerBlockEntityRenderer(ModBlockEntities.SHELF.get(), ShelfRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CABINET.get(), StoragePartRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.GRAVE.get(), StoragePartRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.GUILD_BANNER.get(), GuildBannerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.HYDRA_HEAD.get(), HydraHeadRenderer::new);
        event.registerEntityRenderer(ModEntities.SPELL_PROJECTILE.get(), SpellProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.MAGIC_CIRCLE.get(), MagicCircleRenderer::new);
        event.registerEntityRenderer(ModEntities.GATE_PORTAL.get(), GatePortalRenderer::new);
        event.registerEntityRenderer(ModEntities.DEATH_CLOCK.get(), DeathClockRenderer::new);
        event.registerEntityRenderer(ModEntities.MAGIC_MINE.get(), MagicMineRenderer::new);
        event.registerEntityRenderer(ModEntities.SPELL_BEAM.get(), SpellBeamRenderer::new);
        // LizardRenderer takes a model layer and a per-entity skin-name function. The ordinary
        // lizardman reads its skin from the entity, while the chieftain and the trader below
        // return a fixed skin name.
        event.registerEntityRenderer(ModEntities.LIZARDMAN.get(), ctx -> new LizardRenderer<>(
                ctx, ModModelLayers.LIZARDMAN, LizardmanEntity::getSkinName, e -> 1.0));
        event.registerEntityRenderer(ModEntities.LIZARDMAN_CHIEFTAIN.get(), ctx -> new LizardRenderer<>(
                ctx, ModModelLayers.LIZARD_CHIEFTAIN, e -> "chieftain", e -> 1.0));
        event.registerEntityRenderer(ModEntities.LIZARD_TRADER.get(), ctx -> new LizardRenderer<>(
                ctx, ModModelLayers.LIZARDMAN, e -> "trader", e -> 1.0));
        // Gold coins are drawn as their flat item sprite at 0.6 scale. The false argument turns
        // off full-bright lighting, so the sprite is lit like the world around it.
        event.registerEntityRenderer(ModEntities.GOLD_COIN.get(), ctx ->
                new ThrownItemRenderer<>(ctx, 0.6F, false));
        event.registerEntityRenderer(ModEntities.DEATH_KNIGHT.get(), UndeadRenderers.DeathKnight::new);
        event.registerEntityRenderer(ModEntities.LICH.get(), UndeadRenderers.Lich::new);
        event.registerEntityRenderer(ModEntities.DEATH_WARRIOR.get(), UndeadRenderers.DeathWarrior::new);
        event.registerEntityRenderer(ModEntities.JACK_THE_RIPPER.get(), KatzeUndeadRenderers.Jack::new);
        event.registerEntityRenderer(ModEntities.CORPSE_COLLECTOR.get(), KatzeUndeadRenderers.Collector::new);
        event.registerEntityRenderer(ModEntities.HANZO.get(), KatzeUndeadRenderers.Hanzo::new);
        // The skeleton servant and the skeleton warrior share one renderer class, so they look
        // alike.
        event.registerEntityRenderer(ModEntities.SKELETON_SERVANT.get(), UndeadRenderers.SkeletonWarrior::new);
        event.registerEntityRenderer(ModEntities.SKELETON_WARRIOR.get(), UndeadRenderers.SkeletonWarrior::new);
        event.registerEntityRenderer(ModEntities.REVENANT.get(), RevenantRenderer::new);
        // RacialMinionRenderer is shared between minion kinds. The model layer and the kind
        // argument must match, as the imp and the minor vampire below each pass their own pair.
        event.registerEntityRenderer(ModEntities.IMP.get(), ctx -> new RacialMinionRenderer(
                ctx, ModModelLayers.IMP, RacialMinionEntity.Kind.IMP));
        event.registerEntityRenderer(ModEntities.SHADOW_DEMON.get(), ShadowDemonRenderer::new);
        event.registerEntityRenderer(ModEntities.BROOD_SPIDER.get(), BroodSpiderRenderer::new);
        event.registerEntityRenderer(ModEntities.WRATH.get(), WrathRenderer::new);
        event.registerEntityRenderer(ModEntities.GREED.get(), GreedRenderer::new);
        event.registerEntityRenderer(ModEntities.ENVY.get(), EnvyRenderer::new);
        event.registerEntityRenderer(ModEntities.PRINCE_OBSERVATION.get(), PrinceRenderer::new);
        event.registerEntityRenderer(ModEntities.DARK_YOUNG.get(), DarkYoungRenderer::new);
        event.registerEntityRenderer(ModEntities.VICTIM_ANGEL.get(), VictimAngelRenderer::new);
        event.registerEntityRenderer(ModEntities.ELF.get(), ctx -> new ElfRenderer<>(ctx, ElfEntity::getSkinName));
        event.registerEntityRenderer(ModEntities.ELF_MERCHANT.get(), ctx -> new ElfRenderer<>(ctx, ElfMerchantEntity::getSkinName));
        event.registerEntityRenderer(ModEntities.ELF_CHIEF.get(), ctx -> new ElfRenderer<>(ctx, e -> "chief"));
        event.registerEntityRenderer(ModEntities.LYCANTHROPE.get(), ctx -> new LycanthropeRenderer<>(ctx, LycanthropeEntity::getSkinName));
        event.registerEntityRenderer(ModEntities.LYCAN_MERCHANT.get(), ctx -> new LycanthropeRenderer<>(ctx, e -> "merchant"));
        event.registerEntityRenderer(ModEntities.LYCAN_CHIEF.get(), ctx -> new LycanthropeRenderer<>(ctx, e -> "alpha"));
        event.registerEntityRenderer(ModEntities.SKY_BOLT.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.MINOR_VAMPIRE.get(), ctx -> new RacialMinionRenderer(
                ctx, ModModelLayers.MINOR_VAMPIRE, RacialMinionEntity.Kind.MINOR_VAMPIRE));
        event.registerEntityRenderer(ModEntities.MUD_ELEMENTAL.get(), MudElementalRenderer::new);
        // Registers one BeastRenderer per BeastEntity.Kind. The loop variable is a fresh
        // effectively final value on each pass, so each lambda keeps its own kind rather than the
        // last one.
        for (BeastEntity.Kind kind : BeastEntity.Kind.values()) {
            event.registerEntityRenderer(ModEntities.beast(kind), ctx -> new BeastRenderer(ctx, kind));
        }
        // The white dragon king reuses BeastRenderer for the ICE_DRAGON kind and passes its own
        // name and float arguments in place of the kind's defaults.
        event.registerEntityRenderer(ModEntities.WHITE_DRAGON_KING.get(), ctx -> new BeastRenderer(
                ctx, BeastEntity.Kind.ICE_DRAGON, "white_dragon_king", 1.2F));
        event.registerEntityRenderer(ModEntities.CUSTOM_NPC.get(), CustomNpcRenderer::new);
        event.registerEntityRenderer(ModEntities.MERCHANT.get(), MerchantRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMAN_GUARD.get(), ctx ->
                new HumanRenderer<>(ctx, HumanGuardEntity::getSkinName));
        event.registerEntityRenderer(ModEntities.HUMAN_COMMONER.get(), ctx ->
                new HumanRenderer<>(ctx, HumanCommonerEntity::getSkinName));
        event.registerEntityRenderer(ModEntities.DWARF.get(), ctx ->
                new DwarfRenderer<>(ctx, DwarfEntity::getSkinName));
        event.registerEntityRenderer(ModEntities.DWARF_CHIEF.get(), ctx ->
                new DwarfRenderer<>(ctx, e -> "chief"));
        // The skin is chosen each time the entity is rendered from its merchant type.
        // DWARF_ALCHEMIST gives "alchemist" and every other type falls back to "smith".
        event.registerEntityRenderer(ModEntities.DWARF_MERCHANT.get(), ctx ->
                new DwarfRenderer<>(ctx, e -> e.getMerchantType()
                        == com.zalvoro.merchant.MerchantType.DWARF_ALCHEMIST ? "alchemist" : "smith"));
        event.registerEntityRenderer(ModEntities.GOBLIN.get(), MonsterRenderers.Goblin::new);
        event.registerEntityRenderer(ModEntities.TROOP_GOBLIN.get(), TroopGoblinRenderer::new);
        event.registerEntityRenderer(ModEntities.TROOP_WOLF.get(), WolfRenderer::new);
        event.registerEntityRenderer(ModEntities.OGRE.get(), MonsterRenderers.Ogre::new);
        event.registerEntityRenderer(ModEntities.TROLL.get(), MonsterRenderers.Troll::new);
        event.registerEntityRenderer(ModEntities.GORVAK.get(), MonsterRenderers.Gorvak::new);
        event.registerEntityRenderer(ModEntities.GUU.get(), MonsterRenderers.Guu::new);
        event.registerEntityRenderer(ModEntities.WAR_TROLL.get(), MonsterRenderers.WarTroll::new);
        event.registerEntityRenderer(ModEntities.GOBLIN_MERCHANT.get(), MonsterRenderers.GoblinMerchant::new);
        event.registerEntityRenderer(ModEntities.OGRE_MERCHANT.get(), MonsterRenderers.OgreMerchant::new);
        event.registerEntityRenderer(ModEntities.TROLL_MERCHANT.get(), MonsterRenderers.TrollMerchant::new);
        event.registerEntityRenderer(ModEntities.INSECTOID.get(), MonsterRenderers.Insectoid::new);
        event.registerEntityRenderer(ModEntities.FROST_GIANT.get(), FrostGiantRenderer::new);
        event.registerEntityRenderer(ModEntities.DOPPELGANGER.get(), DoppelgangerRenderer::new);
        event.registerEntityRenderer(ModEntities.ARCHANGEL_FLAME.get(), ArchangelFlameRenderer::new);
        event.registerEntityRenderer(ModEntities.DOMINION_AUTHORITY.get(), DominionAuthorityRenderer::new);
        event.registerEntityRenderer(ModEntities.DOOM_LORD.get(), DoomLordRenderer::new);
        event.registerEntityRenderer(ModEntities.ELEMENTAL_SKULL.get(), ElementalSkullRenderer::new);
        event.registerEntityRenderer(ModEntities.GREAT_TOMB_LORD.get(), GreatTombLordRenderer::new);
        event.registerEntityRenderer(ModEntities.GEM_ELEMENTAL.get(), GemElementalRenderer::new);
        event.registerEntityRenderer(ModEntities.GREAT_TOMB_SCEPTRE.get(), GreatTombSceptreRenderer::new);
        // The TombRenderers.Human factory methods each build a humanoid renderer variant. The ones
        // taking a string pick the skin by that name, so several entity types share one factory.
        event.registerEntityRenderer(ModEntities.SEBASTIAN.get(), TombRenderers.Human::sebastian);
        event.registerEntityRenderer(ModEntities.SAKTEAR.get(), TombRenderers.Saktear::new);
        event.registerEntityRenderer(ModEntities.COCOTUS.get(), TombRenderers.Cocotus::new);
        event.registerEntityRenderer(ModEntities.AURELLA.get(), ctx -> TombRenderers.Human.twin(ctx, "aurella"));
        event.registerEntityRenderer(ModEntities.MARELLO.get(), ctx -> TombRenderers.Human.twin(ctx, "marello"));
        event.registerEntityRenderer(ModEntities.ARCHITECT.get(), TombRenderers.Human::architect);
        event.registerEntityRenderer(ModEntities.JALDABAOTH.get(), TombRenderers.Human::jaldabaoth);
        event.registerEntityRenderer(ModEntities.SCAPEGOAT.get(), TombRenderers.Scapegoat::new);
        event.registerEntityRenderer(ModEntities.SAKAARS_ACTOR.get(), TombRenderers.Actor::new);
        event.registerEntityRenderer(ModEntities.REFLECTANCE.get(), TombRenderers.Reflectance::new);
        event.registerEntityRenderer(ModEntities.YURI.get(), ctx -> TombRenderers.Human.pleiade(ctx, "yuri"));
        event.registerEntityRenderer(ModEntities.LUPUSREGINA.get(), TombRenderers.Human::lupusregina);
        event.registerEntityRenderer(ModEntities.NARBERAL.get(), ctx -> TombRenderers.Human.pleiade(ctx, "narberal"));
        event.registerEntityRenderer(ModEntities.SHIZU.get(), ctx -> TombRenderers.Human.pleiade(ctx, "shizu"));
        event.registerEntityRenderer(ModEntities.SOLUTION.get(), ctx -> TombRenderers.Human.pleiade(ctx, "solution"));
        event.registerEntityRenderer(ModEntities.ENTOMA.get(), TombRenderers.Human::entoma);
        event.registerEntityRenderer(ModEntities.CLIMB.get(), ctx -> new KingdomChampionRenderer<>(ctx, "climb"));
        event.registerEntityRenderer(ModEntities.BRAIN.get(), ctx -> new KingdomChampionRenderer<>(ctx, "brain"));
        event.registerEntityRenderer(ModEntities.STRONOFF.get(), ctx -> new KingdomChampionRenderer<>(ctx, "stronoff"));
        event.registerEntityRenderer(ModEntities.MOMONE.get(), ctx -> new KingdomChampionRenderer<>(ctx, "momone"));
        // The skin name is the registry path of each entity type, so a type registered under path
        // p renders with skin p. It is computed once per type, outside the lambda, so each factory
        // captures its own string.
        for (var rose : java.util.List.of(ModEntities.TINA, ModEntities.TIA, ModEntities.GAGARAN,
                ModEntities.LAKYUS, ModEntities.EVILEYE)) {
            String skin = rose.getId().getPath();
            event.registerEntityRenderer(rose.get(), ctx -> new KingdomChampionRenderer<>(ctx, skin));
        }
        // The extra float passed to KingdomChampionRenderer here and for ZERO differs from the
        // default used by the one-argument form.
        event.registerEntityRenderer(ModEntities.PLATINUM_ARMOR.get(), ctx ->
                new KingdomChampionRenderer<>(ctx, "platinum_armor", 1.2F));
        event.registerEntityRenderer(ModEntities.AZUTH.get(), ctx -> new KingdomChampionRenderer<>(ctx, "azuth"));
        event.registerEntityRenderer(ModEntities.BULLET.get(), LaserBoltRenderer::new);
        event.registerEntityRenderer(ModEntities.MIRROR_BODY.get(), MirrorBodyRenderer::new);
        event.registerEntityRenderer(ModEntities.EINHERJAR.get(), EinherjarRenderer::new);
        event.registerEntityRenderer(ModEntities.CORPSE.get(), CorpseRenderer::new);
        event.registerEntityRenderer(ModEntities.NIGUN.get(), ctx -> new KingdomChampionRenderer<>(ctx, "nigun"));
        event.registerEntityRenderer(ModEntities.SUNLIGHT_SCRIPTURE.get(), ctx -> new KingdomChampionRenderer<>(ctx, "scripture"));
        event.registerEntityRenderer(ModEntities.NEIA.get(), ctx -> new KingdomChampionRenderer<>(ctx, "neia"));
        event.registerEntityRenderer(ModEntities.DAVERNOCH.get(), DavernochRenderer::new);
        event.registerEntityRenderer(ModEntities.PESHURIAN.get(), ctx -> new KingdomChampionRenderer<>(ctx, "peshurian"));
        event.registerEntityRenderer(ModEntities.EDSTROM.get(), ctx -> new KingdomChampionRenderer<>(ctx, "edstrom"));
        event.registerEntityRenderer(ModEntities.MALMVIST.get(), ctx -> new KingdomChampionRenderer<>(ctx, "malmvist"));
        event.registerEntityRenderer(ModEntities.SUCCULENT.get(), ctx -> new KingdomChampionRenderer<>(ctx, "succulent"));
        event.registerEntityRenderer(ModEntities.ZERO.get(), ctx -> new KingdomChampionRenderer<>(ctx, "zero", 1.12F));
        // Same scheme as the loop above: each listed type renders with a KingdomChampionRenderer
        // whose skin is the type's own registry path.
        for (var who : java.util.List.of(ModEntities.FLUDER, ModEntities.BAZIWOOD, ModEntities.LEINAS,
                ModEntities.NIMBLE, ModEntities.SCRIPTURE_CAPTAIN, ModEntities.ZESSHI)) {
            String skin = who.getId().getPath();
            event.registerEntityRenderer(who.get(), ctx -> new KingdomChampionRenderer<>(ctx, skin));
        }
        event.registerEntityRenderer(ModEntities.GODKIN_BOUNTY.get(), GodkinBountyRenderer::new);
        // Six types share LizardRenderer. SHASURYU alone gets the chieftain model layer, and the
        // rest get the plain lizardman layer. The skin is "chiefs/" plus the entity's chief id,
        // read at render time, so the same factory serves every chief.
        for (var type : java.util.List.of(ModEntities.ZARYUSU, ModEntities.SHASURYU, ModEntities.CRUSCH,
                ModEntities.ZENBERU, ModEntities.KYUKU, ModEntities.SUKYU)) {
            event.registerEntityRenderer(type.get(), ctx -> new LizardRenderer<>(ctx,
                    type == ModEntities.SHASURYU ? ModModelLayers.LIZARD_CHIEFTAIN : ModModelLayers.LIZARDMAN,
                    e -> "chiefs/" + e.chief().id, e -> 1.0));
        }
        event.registerEntityRenderer(ModEntities.KHAJIIT.get(), ctx -> new CultBossRenderer<>(ctx, "khajiit", false));
        event.registerEntityRenderer(ModEntities.CLEMENTINE.get(), ctx -> new CultBossRenderer<>(ctx, "clementine", true));
        event.registerEntityRenderer(ModEntities.TALPIAN.get(), MonsterRenderers.Talpian::new);
        event.registerEntityRenderer(ModEntities.PE_RIYURO.get(), MonsterRenderers.Talpian::new);
        // Each tribe has its own registered type. The insectoid tribe's type uses a dedicated
        // renderer, and every other tribe uses TribesmanRenderer with that tribe fixed.
        for (var e : ModEntities.TRIBESMEN.entrySet()) {
            Tribe tribe = e.getKey();
            if (tribe == Tribe.INSECTOID) {
                event.registerEntityRenderer(e.getValue().get(), InsectoidTribeRenderer::new);
            } else {
                event.registerEntityRenderer(e.getValue().get(), ctx -> new TribesmanRenderer<>(ctx, tribe));
            }
        }
        // The trader is given every Tribe value instead of a single one, so one renderer can
        // present any tribe's look.
        event.registerEntityRenderer(ModEntities.TRIBE_TRADER.get(), ctx -> new TribesmanRenderer<>(ctx, Tribe.values()));
        event.registerEntityRenderer(ModEntities.SLING_STONE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.THROWN_DAGGER.get(), ThrownDaggerRenderer::new);
        event.registerEntityRenderer(ModEntities.HUMAN_LORD.get(), ctx ->
                new HumanRenderer<>(ctx, e -> "lord"));
        event.registerEntityRenderer(ModEntities.VILLAGE_CHIEF.get(), VillageChiefRenderer::new);
    }

    /**
     * Spell particles share one provider class and differ only by style. For example, both sparks
     * use SPARK and both necrotic and shadow motes use WISP. Chimney smoke has its own provider.
     */
    private static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.ARCANE_SPARK.get(),
                s -> new SpellParticle.Provider(s, SpellParticle.Style.SPARK));
        event.registerSpriteSet(ModParticles.HOLY_SPARK.get(),
                s -> new SpellParticle.Provider(s, SpellParticle.Style.SPARK));
        event.registerSpriteSet(ModParticles.NECROTIC_WISP.get(),
                s -> new SpellParticle.Provider(s, SpellParticle.Style.WISP));
        event.registerSpriteSet(ModParticles.SHADOW_MOTE.get(),
                s -> new SpellParticle.Provider(s, SpellParticle.Style.WISP));
        event.registerSpriteSet(ModParticles.EMBER.get(),
                s -> new SpellParticle.Provider(s, SpellParticle.Style.EMBER));
        event.registerSpriteSet(ModParticles.RUNE.get(),
                s -> new SpellParticle.Provider(s, SpellParticle.Style.RUNE));
        event.registerSpriteSet(ModParticles.SWAMP_BUBBLE.get(),
                s -> new SpellParticle.Provider(s, SpellParticle.Style.BUBBLE));
        event.registerSpriteSet(ModParticles.CHIMNEY_SMOKE.get(), ChimneySmokeParticle.Provider::new);
    }

    /**
     * Runs once per client tick, after the tick's game logic. It does nothing while no local
     * player exists, as on title and loading screens. Synced data is applied before anything reads
     * it, so every check below sees this tick's values.
     */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        ClientData.applyToPlayer();
        PlayerRpgData data = ClientData.PLAYER;
        MountCamera.tick(mc);
        GunTrigger.tick(mc);
        GunAim.tick(mc);
        RaceMovement.tick(mc);
        // Opens the lineage-only chooser when a race is chosen but no sub-race is, the race has
        // more than one sub-race, no screen is open, and the player has existed for over 60 ticks
        // (3 seconds). Because setScreen fills mc.screen, the later screen checks in this tick
        // fail, so this one takes priority.
        if (data.hasChosen() && data.getSubRace() == null && mc.screen == null
                && mc.player.tickCount > 60
                && com.zalvoro.rpg.SubRace.of(data.getRace()).size() > 1) {
            mc.setScreen(com.zalvoro.client.screen.RaceClassScreen.lineageOnly());
        }
        // The class-only chooser waits until ClientData reports that the server data has synced,
        // so a player whose data has not arrived yet is not prompted by mistake.
        if (ClientData.synced() && data.hasChosen() && data.needsClass()
                && mc.screen == null && mc.player.tickCount > 60) {
            mc.setScreen(com.zalvoro.client.screen.RaceClassScreen.classOnly());
        }
        // A player with no race yet gets the full chooser once synced and past 20 ticks. This
        // happens sooner than the other two prompts, which need a chosen race anyway.
        if (ClientData.synced() && !data.hasChosen() && mc.screen == null
                && mc.player.tickCount > 20) {
            mc.setScreen(new RaceClassScreen());
        }
        // consumeClick returns true once per queued press, so these loops handle every press made
        // since the last tick, not just one.
        while (Keybinds.CHARACTER.consumeClick()) {
            mc.setScreen(data.hasChosen() ? new CharacterScreen() : new RaceClassScreen());
        }
        // Casting without a chosen race opens the chooser instead. With a race chosen but no spell
        // selected (empty id), the press is swallowed and nothing is sent.
        while (Keybinds.CAST.consumeClick()) {
            if (!data.hasChosen()) {
                mc.setScreen(new RaceClassScreen());
                continue;
            }
            if (!data.getSelectedSpell().isEmpty()) {
                PacketDistributor.sendToServer(new CastSpellPayload(data.getSelectedSpell()));
            }
        }
        while (Keybinds.MAP.consumeClick()) {
            mc.setScreen(CharacterScreen.map());
        }
        while (Keybinds.ARSENAL.consumeClick()) {
            PacketDistributor.sendToServer(OpenArsenalPayload.INSTANCE);
        }
        // Presses are drained; dismissing only triggers after holding the key.
        while (Keybinds.DISMISS.consumeClick()) {
        }
        // Worked timeline: on the first held tick the counter becomes 1 and a hint appears in the
        // action bar. Ticks 2 to 19 do nothing. On tick 20 the request is sent once, carrying
        // whether sneak was held at that moment. Releasing the key or opening a screen resets the
        // counter, so the next hold starts over.
        if (Keybinds.DISMISS.isDown() && mc.screen == null) {
            if (++dismissHeld == DISMISS_HOLD) {
                PacketDistributor.sendToServer(new DismissSummonsPayload(mc.player.isShiftKeyDown()));
            } else if (dismissHeld == 1) {
                mc.player.displayClientMessage(
                        Component.translatable("message.zalvoro.summons_hold"), true);
            }
        } else {
            dismissHeld = 0;
        }
        // Each quick slot key maps to slot index i. The empty-slot message passes i + 1, so the
        // first key reads as slot 1. Without a chosen race, every press opens the chooser instead
        // of casting.
        for (int i = 0; i < Keybinds.QUICK.length; i++) {
            while (Keybinds.QUICK[i].consumeClick()) {
                String spell = data.getQuickSlot(i);
                if (!data.hasChosen()) {
                    mc.setScreen(new RaceClassScreen());
                    continue;
                }
                if (!spell.isEmpty()) {
                    PacketDistributor.sendToServer(new CastSpellPayload(spell));
                } else if (mc.player != null) {
                    mc.player.displayClientMessage(Component.translatable(
                            "message.zalvoro.quick_empty", i + 1), true);
                }
            }
        }
        // Slimes and doppelgangers get the mimic screen on this key instead of the wings toggle.
        // Every other race sends the toggle request.
        while (Keybinds.WINGS.consumeClick()) {
            if (data.getRace() == com.zalvoro.rpg.Race.SLIME
                    || data.getRace() == com.zalvoro.rpg.Race.DOPPELGANGER) {
                mc.setScreen(new com.zalvoro.client.screen.MimicScreen());
            } else {
                PacketDistributor.sendToServer(new ToggleWingsPayload());
            }
        }
        while (Keybinds.RELOAD.consumeClick()) {
            // The main-hand gun is used first, then the off-hand gun. If neither hand holds a gun,
            // the press is skipped.
            net.minecraft.world.item.ItemStack gun = GunReloadAnim.isGun(mc.player.getMainHandItem())
                    ? mc.player.getMainHandItem()
                    : GunReloadAnim.isGun(mc.player.getOffhandItem())
                            ? mc.player.getOffhandItem() : net.minecraft.world.item.ItemStack.EMPTY;
            if (gun.isEmpty()) {
                continue;
            }
            // A gun counts as full at 30 rounds or more. Any gun that is not a ShizuRifleItem is
            // counted through MachineGunItem.rounds.
            boolean full = gun.getItem() instanceof ShizuRifleItem
                    ? ShizuRifleItem.rounds(gun) >= 30
                    : MachineGunItem.rounds(gun) >= 30;
            // The local reload animation starts only when the gun is not full and its item is not
            // on cooldown, but the reload payload below is sent on every press that found a gun.
            if (!full && !mc.player.getCooldowns().isOnCooldown(gun.getItem())) {
                GunReloadAnim.start(gun);
            }
            PacketDistributor.sendToServer(new ReloadGunPayload());
        }
        while (Keybinds.NEXT_SPELL.consumeClick()) {
            cycleSpell(data, 1);
        }
        while (Keybinds.PREVIOUS_SPELL.consumeClick()) {
            cycleSpell(data, -1);
        }
        while (Keybinds.BACKPACK.consumeClick()) {
            PacketDistributor.sendToServer(OpenBackpackPayload.INSTANCE);
        }
    }

    /**
     * Steps the selected spell through the spells that Spells.unlocked returns for the local
     * player. Nothing happens when that list is empty. The selection changes locally first, so the
     * HUD updates at once, and the server is then told of the new id.
     */
    private static void cycleSpell(PlayerRpgData data, int dir) {
        List<Spell> spells = Spells.unlocked(Minecraft.getInstance().player, data);
        if (spells.isEmpty()) {
            return;
        }
        // The scan keeps the last index whose id matches, with no early exit. If the selected id
        // is absent, idx stays 0, so "next" lands on index 1 and "previous" wraps to the last
        // spell.
        int idx = 0;
        for (int i = 0; i < spells.size(); i++) {
            if (spells.get(i).id().equals(data.getSelectedSpell())) {
                idx = i;
            }
        }
        // floorMod keeps the index in range in both directions. For example, with 4 spells, idx 0
        // and dir -1 give 3, and idx 3 and dir +1 give 0.
        idx = Math.floorMod(idx + dir, spells.size());
        String id = spells.get(idx).id();
        data.setSelectedSpell(id);
        PacketDistributor.sendToServer(new SelectSpellPayload(id));
    }

    /**
     * True only when the local player is in a guild whose cached member list contains this UUID.
     * The check scans the whole list in order, with no lookup table.
     */
    private static boolean guildmate(java.util.UUID uuid) {
        if (!ClientGuild.inGuild()) {
            return false;
        }
        for (ClientGuild.Member m : ClientGuild.members()) {
            if (m.uuid().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides who sees which name tags. Other players' tags are hidden unless they are guildmates.
     * Custom NPCs show an aqua name only to their owner or the owner's guildmates. Other mobs get
     * a level prefix when the config allows it.
     */
    private static void onNameTag(RenderNameTagEvent event) {
        net.minecraft.world.entity.Entity entity = event.getEntity();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // The local player is not a match here, because other != mc.player. It falls through every
        // branch and keeps its default tag, since a Player is never a Mob.
        if (entity instanceof Player other && other != mc.player) {
            if (!guildmate(other.getUUID())) {
                event.setCanRender(TriState.FALSE);
            }
            return;
        }
        if (entity instanceof CustomNpcEntity npc) {
            java.util.UUID owner = npc.getOwnerUUID();
            // An NPC with no owner UUID fails this test, so its tag is hidden from everyone.
            boolean allowed = owner != null
                    && (owner.equals(mc.player.getUUID()) || guildmate(owner));
            if (!allowed) {
                event.setCanRender(TriState.FALSE);
                return;
            }
            event.setContent(npc.getDisplayName().copy()
                    .withStyle(net.minecraft.ChatFormatting.AQUA));
            return;
        }
        // The level prefix needs the config flag, a Mob entity, synced info for its id, and a
        // distance within 16 blocks: the squared distance must be 256 or less, since 16 * 16 =
        // 256.
        if (!Config.SHOW_MOB_LEVELS.get() || !(entity instanceof Mob)) {
            return;
        }
        ClientData.MobInfo info = ClientData.MOBS.get(entity.getId());
        if (info == null || entity.distanceToSqr(mc.player) > 256.0) {
            return;
        }
        // The level goes before the name; the colour is the rarity's, a summon's stays aqua.
        ChatFormatting color = info.summon() ? ChatFormatting.AQUA
                : switch (MobRarity.byOrdinal(info.rarity())) {
                    case COMMON -> ChatFormatting.WHITE;
                    case UNCOMMON -> ChatFormatting.GREEN;
                    case RARE -> ChatFormatting.BLUE;
                    case EPIC -> ChatFormatting.LIGHT_PURPLE;
                    case LEGENDARY -> ChatFormatting.GOLD;
                };
        event.setContent(Component.translatable("hud.zalvoro.level_short", info.level())
                .withStyle(color).append(" ")
                .append(entity.getDisplayName().copy().withStyle(color)));
        // TRUE forces the tag to draw even when vanilla would hide it, for example on a mob that
        // has no custom name, so every mob with synced info shows its level within range.
        event.setCanRender(TriState.TRUE);
    }

    /**
     * Adds damage lines for ranged weapons, melee weapons and diggers, then rune and resistance
     * lines, all appended at the end. Item grade and level lines are inserted near the top, just
     * under the item name.
     */
    private static void onTooltip(ItemTooltipEvent event) {
        net.minecraft.world.item.ItemStack stack = event.getItemStack();
        // Every ProjectileWeaponItem shows the fixed PROJECTILE damage description, whatever the
        // stack. Only the other weapons read damage from the stack itself.
        if (stack.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem) {
            event.getToolTip().add(PhysicalDamage.describe(PhysicalDamage.PROJECTILE));
        } else if (ItemLevels.isWeapon(stack) || stack.getItem() instanceof DiggerItem) {
            event.getToolTip().add(PhysicalDamage.describe(PhysicalDamage.weapon(stack, true)));
        }
        Runes.describe(stack, event.getToolTip());
        if (stack.getItem() instanceof net.minecraft.world.item.ArmorItem) {
            // For armor pieces with any resistance, two lines are added: the piece alone, and the
            // full-set value including its bonus.
            ArmorResistance.Resist piece = ArmorResistance.piece(stack);
            if (piece.any()) {
                event.getToolTip().add(ArmorResistance.describe(piece, "tooltip.zalvoro.armor_resist"));
                event.getToolTip().add(ArmorResistance.describe(
                        ArmorResistance.fullWithBonus(stack), "tooltip.zalvoro.armor_resist_full"));
            }
        }
        // The shield resistance check runs for every stack, not only shields. It adds a line only
        // when the stack has some resistance.
        ArmorResistance.Resist shieldResist = ArmorResistance.shield(stack);
        if (shieldResist.any()) {
            event.getToolTip().add(ArmorResistance.describe(
                    shieldResist, "tooltip.zalvoro.shield_resist"));
        }
        int level = ItemLevels.getLevel(stack);
        if (level <= 0) {
            return;
        }
        java.util.List<Component> tip = event.getToolTip();
        // The insert index is 1 so new lines go right after the name line, or 0 if the tooltip is
        // empty. For example, with [name, lore] and item info present, grade goes to index 1 and
        // level to index 2, giving [name, grade, level, lore].
        int insert = Math.min(1, tip.size());
        // The grade line appears only when the stack carries the ITEM_INFO component. Stacks
        // without it still get the level line, but at index 1.
        boolean hasInfo = stack.get(ModDataComponents.ITEM_INFO.get()) != null;
        if (hasInfo) {
            ItemGrade grade = ItemLevels.getGrade(stack);
            tip.add(insert++, Component.translatable(
                    "tooltip.zalvoro.grade", grade.displayName()).withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        // With no entity, for example when tooltips are built at startup, the level counts as met.
        // Otherwise it is the requirement the server enforces (talent and class reductions,
        // creative players always met).
        boolean ok = event.getEntity() == null
                || ItemLevels.meetsRequirement(event.getEntity(), stack);
        // The level line is dark green when the requirement is met and red otherwise.
        tip.add(insert, Component.translatable("tooltip.zalvoro.item_level", level)
                .withStyle(ok ? ChatFormatting.DARK_GREEN : ChatFormatting.RED));
    }

    /**
     * Removes the synced level and rarity entry for any entity leaving a client-side level, so
     * ClientData.MOBS does not keep entries for entities that are gone. The server-side leave
     * event is ignored.
     */
    private static void onEntityLeave(net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            ClientData.forgetMob(event.getEntity().getId());
        }
    }

    /**
     * Clears every per-session client cache: synced RPG data, guild, mail, map, skins, gun and
     * animation state. This stops values from one world or server showing up in the next.
     */
    private static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        GunTrigger.reset();
        GunAim.reset();
        GunRecoil.reset();
        ClientData.clear();
        NpcSkins.clear();
        RaceAppearance.clear();
        ClientGuild.clear();
        ClientMailbox.clear();
        CastAnimations.clear();
        FloatingSwordsRenderer.clear();
        MineDetection.clear();
        AfflictionFlames.clear();
        ClientMap.clear();
        MapTab.reset();
    }
}
