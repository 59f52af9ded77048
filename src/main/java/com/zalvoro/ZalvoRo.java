/*
 * Mod entry point that NeoForge constructs once at load time, passing in the mod event bus and the
 * mod's container. The constructor attaches every deferred register and lifecycle listener to the
 * mod bus and registers the common config. It then subscribes a long list of handler classes to
 * the game bus, where they receive gameplay events for the rest of the session. Two debug hooks
 * are added only when their switches report enabled at construction time. When the server stops,
 * one listener calls the clear method of a fixed set of classes in turn.
 */
package com.zalvoro;

import com.mojang.logging.LogUtils;
import com.zalvoro.cemetery.Zurrernorn;
import com.zalvoro.combat.Afflictions;
import com.zalvoro.combat.ArcheryGear;
import com.zalvoro.combat.ArthropodBane;
import com.zalvoro.combat.ElementalEnchantments;
import com.zalvoro.combat.Runes;
import com.zalvoro.combat.WeaponHandling;
import com.zalvoro.debug.ServerHangReport;
import com.zalvoro.economy.EconomyEvents;
import com.zalvoro.entity.BackpackEvents;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.FenrirTraits;
import com.zalvoro.entity.FolkPeace;
import com.zalvoro.entity.InvisibleParticles;
import com.zalvoro.entity.ItzamnaTraits;
import com.zalvoro.entity.KinDefense;
import com.zalvoro.entity.LichSummons;
import com.zalvoro.entity.MeleeHits;
import com.zalvoro.entity.MobHostilityEvents;
import com.zalvoro.entity.ModMobDespawn;
import com.zalvoro.entity.RaisedAllies;
import com.zalvoro.entity.VillageHealing;
import com.zalvoro.furniture.DisplayPlacing;
import com.zalvoro.furniture.MirrorViewing;
import com.zalvoro.guild.ClaimProtection;
import com.zalvoro.guild.ConquestDecrees;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.GuildMarket;
import com.zalvoro.guild.TeamManager;
import com.zalvoro.guild.quest.GuildHunts;
import com.zalvoro.guild.quest.GuildQuests;
import com.zalvoro.guild.quest.GuildRescues;
import com.zalvoro.human.quest.HuntQuests;
import com.zalvoro.item.FloatingSwordsItem;
import com.zalvoro.item.GunFiring;
import com.zalvoro.item.ItemLevelEvents;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.ModBrewing;
import com.zalvoro.item.ResurrectionWandItem;
import com.zalvoro.item.RingOfResurrectionItem;
import com.zalvoro.item.RipperMaskItem;
import com.zalvoro.item.SoulGauntletItem;
import com.zalvoro.item.gear.GearEvents;
import com.zalvoro.kingdom.KingdomEvents;
import com.zalvoro.lizard.quest.DefenseQuests;
import com.zalvoro.loot.CasterDrops;
import com.zalvoro.magic.DeathClock;
import com.zalvoro.magic.MageTechniques;
import com.zalvoro.magic.MindControl;
import com.zalvoro.magic.Resurrection;
import com.zalvoro.mail.MailService;
import com.zalvoro.map.DeathMarkers;
import com.zalvoro.map.MapService;
import com.zalvoro.map.QuestRadar;
import com.zalvoro.merchant.MerchantSpawner;
import com.zalvoro.network.ModNetwork;
import com.zalvoro.patrol.FactionPatrols;
import com.zalvoro.registry.ModArmorMaterials;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModBlockEntities;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModCreativeTabs;
import com.zalvoro.registry.ModDataComponents;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModFeatures;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModLootModifiers;
import com.zalvoro.registry.ModMenus;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.rpg.Appraisal;
import com.zalvoro.rpg.ArachnoidTraits;
import com.zalvoro.rpg.AuraSight;
import com.zalvoro.rpg.ClassEvents;
import com.zalvoro.rpg.CoreStatEvents;
import com.zalvoro.rpg.DemonNeutrality;
import com.zalvoro.rpg.EffectScaling;
import com.zalvoro.rpg.InsectoidTraits;
import com.zalvoro.rpg.IntroQuests;
import com.zalvoro.rpg.LivingHatred;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.Passives;
import com.zalvoro.rpg.RaceTraits;
import com.zalvoro.rpg.RacialEvents;
import com.zalvoro.rpg.RpgEvents;
import com.zalvoro.rpg.SlimeMimicry;
import com.zalvoro.rpg.TalpianTraits;
import com.zalvoro.rpg.UndeadNeutrality;
import com.zalvoro.rpg.ValkyrieTraits;
import com.zalvoro.rpg.VermianBody;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.GreatTombSceptreEntity;
import com.zalvoro.tomb.SceptreGem;
import com.zalvoro.voice.VoiceMana;
import com.zalvoro.worldgen.CampHome;
import com.zalvoro.worldgen.KatzePlains;
import com.zalvoro.worldgen.PortalImps;
import com.zalvoro.worldgen.StructureLoot;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

/**
 * The annotation value ties this class to the mod id in the mod metadata. NeoForge finds the class
 * through it and calls the constructor below, which has to accept the bus and container parameters
 * that NeoForge supplies.
 */
@Mod(ZalvoRo.MODID)
public class ZalvoRo {
    /**
     * Namespace used by id() and by everything registered under this mod. Resource namespaces
     * allow only lowercase letters, digits and a few symbols, so this value has to stay in that
     * form.
     */
    public static final String MODID = "zalvoro";

    /**
     * LogUtils.getLogger() names the logger after the calling class, so every class that logs
     * through this shared field shows up under ZalvoRo in the log.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /** Convenience for building namespaced ids in this mod. */
    public static ResourceLocation id(String path) {
        // Builds an id such as "zalvoro:some_path". The path has to be a valid resource path
        // (lowercase letters, digits and _ - . /), or ResourceLocation rejects it with an
        // exception.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    /**
     * Runs during mod loading, before the registry events fire. Every deferred register and
     * mod-bus listener must be attached here, or it misses those events.
     */
    public ZalvoRo(IEventBus modBus, ModContainer container) {
        // ── Registries, data attachments, and network ──
        ModAttributes.ATTRIBUTES.register(modBus);
        // Attaching a deferred register only queues its entries. They are created when NeoForge
        // fires the registry event for that registry type, in the game's own registry order, so
        // the order of these lines does not decide which registry fills first.
        ModArmorMaterials.MATERIALS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        // Structure types and structure piece types are two separate registries, so both registers
        // have to be attached.
        ModStructures.STRUCTURE_TYPES.register(modBus);
        ModStructures.PIECES.register(modBus);
        ModFeatures.FEATURES.register(modBus);
        ModAttachments.ATTACHMENTS.register(modBus);
        ModDataComponents.COMPONENTS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        // A plain static call rather than a bus registration, so it runs right away while the
        // constructor is still executing, before the block and item registers below are attached.
        ModFurniture.init();
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.TYPES.register(modBus);
        ModLootModifiers.LOOT_MODIFIERS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        // addListener with a method reference takes the event type from the method's single
        // parameter, so these listeners need no explicit event class.
        modBus.addListener(ModNetwork::register);
        modBus.addListener(ModEntities::onAttributeCreation);
        modBus.addListener(ModEntities::onSpawnPlacements);
        // Common setup runs mods in parallel off the main thread. enqueueWork defers
        // KatzePlains::register until that phase ends and then runs it on the main thread.
        // KatzePlains is also subscribed to the game bus further down, so it takes part at both
        // stages.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(KatzePlains::register));
        // Same deferral for EffectScaling, which is also registered on the game bus below.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(EffectScaling::register));
        modBus.addListener(ModAttributes::onAttributeModification);
        // Lowest priority so the item-level components are applied after other listeners.
        modBus.addListener(net.neoforged.bus.api.EventPriority.LOWEST, ItemLevels::onModifyDefaultComponents);
        // Registered at normal priority, so if it handles the same event as the ItemLevels
        // listener above, it runs before that LOWEST-priority one.
        modBus.addListener(com.zalvoro.item.PotionStacks::onModifyDefaultComponents);
        // A COMMON config is read on both the client and the dedicated server, unlike the CLIENT
        // and SERVER types.
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // ── Game-bus listeners ──
        NeoForge.EVENT_BUS.register(RpgEvents.class);
        // Passing a Class object subscribes only its static @SubscribeEvent methods, so instance
        // handlers in these classes are never called. Handlers of equal priority for one event run
        // in the order their classes were registered, so moving a line can change which handler
        // sees an event first.
        NeoForge.EVENT_BUS.register(EffectScaling.class);
        NeoForge.EVENT_BUS.register(AuraSight.class);
        NeoForge.EVENT_BUS.register(GuildMarket.class);
        NeoForge.EVENT_BUS.register(MobLevelEvents.class);
        NeoForge.EVENT_BUS.register(EconomyEvents.class);
        NeoForge.EVENT_BUS.register(ItemLevelEvents.class);
        NeoForge.EVENT_BUS.register(ModBrewing.class);
        NeoForge.EVENT_BUS.register(GunFiring.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.item.GunMagazines.class);
        NeoForge.EVENT_BUS.register(ValkyrieTraits.class);
        NeoForge.EVENT_BUS.register(Resurrection.class);
        NeoForge.EVENT_BUS.register(RaisedAllies.class);
        // Item classes in this list are subscribed for their static handlers. This is separate
        // from registering the items themselves through ModItems above.
        NeoForge.EVENT_BUS.register(RingOfResurrectionItem.class);
        NeoForge.EVENT_BUS.register(ResurrectionWandItem.class);
        NeoForge.EVENT_BUS.register(MerchantSpawner.class);
        NeoForge.EVENT_BUS.register(GearEvents.class);
        NeoForge.EVENT_BUS.register(RipperMaskItem.class);
        NeoForge.EVENT_BUS.register(KingdomEvents.class);
        NeoForge.EVENT_BUS.register(DefenseQuests.class);
        NeoForge.EVENT_BUS.register(HuntQuests.class);
        NeoForge.EVENT_BUS.register(ClaimProtection.class);
        NeoForge.EVENT_BUS.register(UndeadNeutrality.class);
        NeoForge.EVENT_BUS.register(DemonNeutrality.class);
        NeoForge.EVENT_BUS.register(QuestRadar.class);
        NeoForge.EVENT_BUS.register(GuildQuests.class);
        NeoForge.EVENT_BUS.register(GuildHunts.class);
        NeoForge.EVENT_BUS.register(GuildRescues.class);
        NeoForge.EVENT_BUS.register(RacialEvents.class);
        NeoForge.EVENT_BUS.register(Passives.class);
        NeoForge.EVENT_BUS.register(ArcheryGear.class);
        NeoForge.EVENT_BUS.register(WeaponHandling.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.magic.DeathClock.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.magic.MindControl.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.magic.AinzSpells.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.entity.RacialSummons.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.entity.ShadowDemonEntity.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.item.FireproofCapeItem.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.item.gear.ObservationShieldItem.class);
        NeoForge.EVENT_BUS.register(ClassEvents.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.rpg.ClassFighters.class);
        // Second use of KatzePlains. The setup listener above calls its register method once,
        // while this line subscribes its static game-bus handlers.
        NeoForge.EVENT_BUS.register(com.zalvoro.worldgen.KatzePlains.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.worldgen.UndeadNights.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.rpg.TrueInvisibility.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.rpg.SlimeForms.class);
        NeoForge.EVENT_BUS.register(FactionPatrols.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.monster.ColdWanderers.class);
        // Subscribed unconditionally, unlike the two debug hooks whose registration depends on a
        // switch.
        NeoForge.EVENT_BUS.register(ServerHangReport.class);
        // Debug listener, only registered when its switch is on.
        if (com.zalvoro.debug.CorpseSelfTest.enabled())
            NeoForge.EVENT_BUS.register(com.zalvoro.debug.CorpseSelfTest.class);
        // The enabled() check just above is evaluated once, when this constructor runs, so
        // changing the switch later has no effect until the next launch.
        NeoForge.EVENT_BUS.register(LivingHatred.class);
        NeoForge.EVENT_BUS.register(ArachnoidTraits.class);
        NeoForge.EVENT_BUS.register(ModMobDespawn.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.entity.ServantDefense.class);
        NeoForge.EVENT_BUS.register(StructureLoot.class);
        NeoForge.EVENT_BUS.register(VoiceMana.class);
        NeoForge.EVENT_BUS.register(ConquestDecrees.class);
        NeoForge.EVENT_BUS.register(IntroQuests.class);
        NeoForge.EVENT_BUS.register(VillageHealing.class);
        NeoForge.EVENT_BUS.register(Appraisal.class);
        NeoForge.EVENT_BUS.register(SoulGauntletItem.class);
        NeoForge.EVENT_BUS.register(CasterDrops.class);
        NeoForge.EVENT_BUS.register(CoreStatEvents.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.rpg.NearestAggressor.class);
        NeoForge.EVENT_BUS.register(PortalImps.class);
        NeoForge.EVENT_BUS.register(DeathMarkers.class);
        NeoForge.EVENT_BUS.register(CampHome.class);
        NeoForge.EVENT_BUS.register(ClassSummons.class);
        NeoForge.EVENT_BUS.register(LichSummons.class);
        NeoForge.EVENT_BUS.register(MobHostilityEvents.class);
        NeoForge.EVENT_BUS.register(ElementalEnchantments.class);
        NeoForge.EVENT_BUS.register(ArthropodBane.class);
        NeoForge.EVENT_BUS.register(MageTechniques.class);
        NeoForge.EVENT_BUS.register(FolkPeace.class);
        NeoForge.EVENT_BUS.register(Runes.class);
        NeoForge.EVENT_BUS.register(FenrirTraits.class);
        NeoForge.EVENT_BUS.register(ItzamnaTraits.class);
        NeoForge.EVENT_BUS.register(TalpianTraits.class);
        NeoForge.EVENT_BUS.register(RaceTraits.class);
        NeoForge.EVENT_BUS.register(BackpackEvents.class);
        NeoForge.EVENT_BUS.register(SlimeMimicry.class);
        NeoForge.EVENT_BUS.register(InvisibleParticles.class);
        NeoForge.EVENT_BUS.register(MeleeHits.class);
        NeoForge.EVENT_BUS.register(KinDefense.class);
        NeoForge.EVENT_BUS.register(Afflictions.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.item.DeathOrbEvents.class);
        NeoForge.EVENT_BUS.register(MapService.class);
        NeoForge.EVENT_BUS.register(DisplayPlacing.class);
        NeoForge.EVENT_BUS.register(MailService.class);
        NeoForge.EVENT_BUS.register(Zurrernorn.class);
        NeoForge.EVENT_BUS.register(GreatTombMagic.class);
        NeoForge.EVENT_BUS.register(SceptreGem.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.tomb.GreatTombSceptreItem.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.tomb.HermesArmorItem.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.tomb.ShalltearArmorItem.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.combat.RazorEdge.class);
        NeoForge.EVENT_BUS.register(VermianBody.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.rpg.InsectoidTraits.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.rpg.DragonoidTraits.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.rpg.LycanthropeTraits.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.rpg.MonkFist.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.rpg.DoppelgangerForms.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.monster.DoppelgangerSpawns.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.item.InvisibilityCloakItem.class);
        NeoForge.EVENT_BUS.register(com.zalvoro.entity.DominionAuthorityEntity.class);
        // The onServerStopping list is kept separately from this one, so a class subscribed here
        // is cleared only if it is also named there.
        NeoForge.EVENT_BUS.register(com.zalvoro.rpg.SacredArmor.class);

        // ── Cleanup on server stop ──
        NeoForge.EVENT_BUS.addListener(ZalvoRo::onServerStopping);

        // Added to the game bus with addListener, so the event type again comes from the parameter
        // of ModCommands.register rather than from an annotation.
        NeoForge.EVENT_BUS.addListener(com.zalvoro.command.ModCommands::register);

        // Debug command, only registered when its switch is on.
        if (com.zalvoro.debug.TombScan.enabled())
            NeoForge.EVENT_BUS.addListener(com.zalvoro.debug.TombScan::register);
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        // The calls run one after another with no try/catch, so an exception thrown by one skips
        // every clear that follows it in this method.
        DefenseQuests.clear();
        HuntQuests.clear();
        GuildHunts.clear();
        // TeamManager, MirrorViewing, GreatTombSceptreEntity, GuildManager and FloatingSwordsItem
        // are cleared here even though none of them is subscribed to the game bus in the
        // constructor.
        TeamManager.clear();
        MindControl.clear();
        Resurrection.clear();
        RaisedAllies.clear();
        MirrorViewing.clear();
        SceptreGem.clear();
        GreatTombSceptreEntity.clear();
        ClassEvents.clear();
        ClassSummons.clear();
        LichSummons.clear();
        DeathClock.clear();
        GuildManager.clear();
        FloatingSwordsItem.clear();
        VermianBody.clear();
        // Any class left out of this list keeps its static fields as they were when the server
        // stopped.
        InsectoidTraits.clear();
    }
}
