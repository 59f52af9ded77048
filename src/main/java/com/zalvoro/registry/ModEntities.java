/*
 * Registers every entity type of the mod through one deferred register in the zalvoro namespace.
 * Each type is built lazily from a factory plus hitbox, spawn category, tracking range and update
 * settings. Three helpers generate families of types (tribesmen, Blue Rose members, lizardman
 * chiefs) by binding an enum constant into the factory, so one entity class serves several
 * registry ids. Two event handlers read the holders once the register has run: one gives each
 * living type its default attribute set, the other attaches spawn placement predicates. Most of
 * those predicates are the check methods at the end, which add biome, light, difficulty, dimension
 * and crowding conditions on top of the vanilla spawn rules.
 */
package com.zalvoro.registry;

import com.zalvoro.baharuth.BaziwoodEntity;
import com.zalvoro.baharuth.FluderEntity;
import com.zalvoro.baharuth.LeinasEntity;
import com.zalvoro.baharuth.NimbleEntity;
import com.zalvoro.bluerose.BlueRoseEntity;
import com.zalvoro.cemetery.ClementineEntity;
import com.zalvoro.cemetery.KhajiitEntity;
import com.zalvoro.dragon.WhiteDragonKingEntity;
import com.zalvoro.dwarf.DwarfChiefEntity;
import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.dwarf.DwarfMerchantEntity;
import com.zalvoro.economy.CoinEntity;
import com.zalvoro.elf.ElfChiefEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.elf.ElfMerchantEntity;
import com.zalvoro.entity.ArchangelFlameEntity;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.BroodSpiderEntity;
import com.zalvoro.entity.BulletEntity;
import com.zalvoro.entity.CorpseCollectorEntity;
import com.zalvoro.entity.CorpseEntity;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.DarkYoungEntity;
import com.zalvoro.entity.DeathClockEntity;
import com.zalvoro.entity.DeathKnightEntity;
import com.zalvoro.entity.DeathWarriorEntity;
import com.zalvoro.entity.DominionAuthorityEntity;
import com.zalvoro.entity.DoomLordEntity;
import com.zalvoro.entity.EinherjarEntity;
import com.zalvoro.entity.ElementalSkullEntity;
import com.zalvoro.entity.EnvyEntity;
import com.zalvoro.entity.EvilLordEntity;
import com.zalvoro.entity.GatePortalEntity;
import com.zalvoro.entity.GreedEntity;
import com.zalvoro.entity.HanzoEntity;
import com.zalvoro.entity.JackTheRipperEntity;
import com.zalvoro.entity.LichEntity;
import com.zalvoro.entity.MagicCircleEntity;
import com.zalvoro.entity.MagicMineEntity;
import com.zalvoro.entity.MirrorBodyEntity;
import com.zalvoro.entity.PrinceObservationEntity;
import com.zalvoro.entity.RacialMinionEntity;
import com.zalvoro.entity.RevenantEntity;
import com.zalvoro.entity.SeatEntity;
import com.zalvoro.entity.ShadowDemonEntity;
import com.zalvoro.entity.SkeletonServantEntity;
import com.zalvoro.entity.SkeletonWarriorEntity;
import com.zalvoro.entity.SkyBoltEntity;
import com.zalvoro.entity.SpellBeamEntity;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.entity.ThrownDaggerEntity;
import com.zalvoro.entity.TroopGoblinEntity;
import com.zalvoro.entity.TroopWolfEntity;
import com.zalvoro.entity.VictimAngelEntity;
import com.zalvoro.entity.WrathEntity;
import com.zalvoro.holykingdom.NeiaEntity;
import com.zalvoro.human.HumanCommonerEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.human.HumanLordEntity;
import com.zalvoro.human.VillageChiefEntity;
import com.zalvoro.kingdom.AzuthEntity;
import com.zalvoro.kingdom.BrainEntity;
import com.zalvoro.kingdom.ClimbEntity;
import com.zalvoro.kingdom.StronoffEntity;
import com.zalvoro.lizard.LizardChiefEntity;
import com.zalvoro.lizard.LizardChieftainEntity;
import com.zalvoro.lizard.LizardTraderEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.lycan.LycanthropeChiefEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.lycan.LycanthropeMerchantEntity;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.monster.BruteMerchantEntity;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.monster.FrostGiantEntity;
import com.zalvoro.monster.GoblinEntity;
import com.zalvoro.monster.GorvakEntity;
import com.zalvoro.monster.GuuEntity;
import com.zalvoro.monster.InsectoidEntity;
import com.zalvoro.monster.OgreEntity;
import com.zalvoro.monster.PeRiyuroEntity;
import com.zalvoro.monster.TalpianEntity;
import com.zalvoro.monster.TrollEntity;
import com.zalvoro.monster.WarTrollEntity;
import com.zalvoro.platinum.PlatinumArmorEntity;
import com.zalvoro.sixarms.DavernochEntity;
import com.zalvoro.sixarms.EdstromEntity;
import com.zalvoro.sixarms.MalmvistEntity;
import com.zalvoro.sixarms.PeshurianEntity;
import com.zalvoro.sixarms.SucculentEntity;
import com.zalvoro.sixarms.ZeroEntity;
import com.zalvoro.theocracy.GodkinBountyEntity;
import com.zalvoro.theocracy.NigunEntity;
import com.zalvoro.theocracy.ScriptureCaptainEntity;
import com.zalvoro.theocracy.ScriptureEntity;
import com.zalvoro.theocracy.ZesshiEntity;
import com.zalvoro.tomb.ArchitectEntity;
import com.zalvoro.tomb.AurellaEntity;
import com.zalvoro.tomb.CocotusEntity;
import com.zalvoro.tomb.EntomaEntity;
import com.zalvoro.tomb.GemElementalEntity;
import com.zalvoro.tomb.GreatTombLordEntity;
import com.zalvoro.tomb.GreatTombSceptreEntity;
import com.zalvoro.tomb.JaldabaothEntity;
import com.zalvoro.tomb.LupusreginaEntity;
import com.zalvoro.tomb.MarelloEntity;
import com.zalvoro.tomb.MomoneEntity;
import com.zalvoro.tomb.NarberalEntity;
import com.zalvoro.tomb.ReflectanceEntity;
import com.zalvoro.tomb.SakaarsActorEntity;
import com.zalvoro.tomb.SaktearEntity;
import com.zalvoro.tomb.ScapegoatEntity;
import com.zalvoro.tomb.SebastianEntity;
import com.zalvoro.tomb.ShizuEntity;
import com.zalvoro.tomb.SolutionEntity;
import com.zalvoro.tomb.YuriEntity;
import com.zalvoro.tribe.SlingStoneEntity;
import com.zalvoro.tribe.Tribe;
import com.zalvoro.tribe.TribeTraderEntity;
import com.zalvoro.tribe.TribesmanEntity;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registrations and helpers, and the private constructor at the end stops
 * instances. Static fields initialise in the order they are written, so every register call below
 * runs while the class initialises, and loading the class is what queues the entries. The holders
 * resolve to real EntityType objects only after the register has fired, which is why both event
 * handlers call get() rather than reading the types at field-initialisation time.
 */
public final class ModEntities {

    /**
     * Every holder below registers through this field while the class initialises, so this
     * declaration must come first. All ids land in the zalvoro namespace.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "zalvoro");

    /**
     * A 0.4 by 0.4 block hitbox. Tracking range 8 means clients within 8 chunks (128 blocks)
     * receive it, and updateInterval 1 resends its position every tick so fast flight stays smooth
     * on clients. MISC keeps it out of the natural spawn caps, and it has no attribute entry in
     * onAttributeCreation.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpellProjectile>> SPELL_PROJECTILE =
            ENTITIES.register("spell_projectile", () -> EntityType.Builder
                    .of(SpellProjectile::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("zalvoro:spell_projectile"));

    /** Dropped coin, see {@link CoinEntity}. */
    public static final DeferredHolder<EntityType<?>, EntityType<CoinEntity>> GOLD_COIN =
            ENTITIES.register("gold_coin", () -> EntityType.Builder
                    .of(CoinEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(6)
                    .updateInterval(2)
                    .build("zalvoro:gold_coin"));

    /**
     * MONSTER counts this type against the hostile spawn cap. Range 10 chunks is 160 blocks. With
     * no updateInterval call it keeps the builder's default interval. Natural spawning goes
     * through checkDayOrNightSpawn (see onSpawnPlacements), and its attributes come from
     * DeathKnightEntity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DeathKnightEntity>> DEATH_KNIGHT =
            ENTITIES.register("death_knight", () -> EntityType.Builder
                    .of(DeathKnightEntity::new, MobCategory.MONSTER)
                    .sized(1.3F, 3.4F)
                    .clientTrackingRange(10)
                    .build("zalvoro:death_knight"));

    /**
     * Same tracking as the death knight, on a narrower 0.9 by 2.7 hitbox. It shares the
     * day-or-night spawn predicate with the other undead listed in onSpawnPlacements.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LichEntity>> LICH =
            ENTITIES.register("lich", () -> EntityType.Builder
                    .of(LichEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.7F)
                    .clientTrackingRange(10)
                    .build("zalvoro:lich"));

    /**
     * Hitbox 1.2 by 3.3. It also uses checkDayOrNightSpawn, so in lit daylight a natural spawn can
     * still pass the 30 percent roll when block light is zero.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DeathWarriorEntity>> DEATH_WARRIOR =
            ENTITIES.register("death_warrior", () -> EntityType.Builder
                    .of(DeathWarriorEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 3.3F)
                    .clientTrackingRange(10)
                    .build("zalvoro:death_warrior"));

    /**
     * Player-sized 0.6 by 2.0 hitbox. It is one of the five types in the third day-or-night loop
     * of onSpawnPlacements.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<JackTheRipperEntity>> JACK_THE_RIPPER =
            ENTITIES.register("jack_the_ripper", () -> EntityType.Builder
                    .of(JackTheRipperEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 2.0F)
                    .clientTrackingRange(10)
                    .build("zalvoro:jack_the_ripper"));

    /**
     * The largest of the five day-or-night undead at 1.6 by 3.6. Attributes come from
     * CorpseCollectorEntity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CorpseCollectorEntity>> CORPSE_COLLECTOR =
            ENTITIES.register("corpse_collector", () -> EntityType.Builder
                    .of(CorpseCollectorEntity::new, MobCategory.MONSTER)
                    .sized(1.6F, 3.6F)
                    .clientTrackingRange(10)
                    .build("zalvoro:corpse_collector"));

    /**
     * Player-sized, but unlike the neighbouring monsters its spawn predicate is
     * HanzoEntity.checkSpawn rather than a rule defined in this class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HanzoEntity>> HANZO =
            ENTITIES.register("hanzo", () -> EntityType.Builder
                    .of(HanzoEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .build("zalvoro:hanzo"));

    // ── RACIAL MINIONS ──
    public static final DeferredHolder<EntityType<?>, EntityType<RacialMinionEntity>> IMP =
            ENTITIES.register("imp", () -> EntityType.Builder
                    .of(RacialMinionEntity::new, MobCategory.MONSTER)
                    .sized(0.45F, 1.1F)
                    .fireImmune()
                    .clientTrackingRange(8)
                    .build("zalvoro:imp"));

    /**
     * The explicit type argument makes the builder produce EntityType<RacialMinionEntity> while
     * the factory creates ShadowDemonEntity. That compiles only because ShadowDemonEntity is a
     * RacialMinionEntity, and it lets this holder share its declared type with the other racial
     * minions. fireImmune stops fire and lava damage. Attributes come from ShadowDemonEntity, not
     * from a RacialMinionEntity.Kind.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RacialMinionEntity>> SHADOW_DEMON =
            ENTITIES.register("shadow_demon", () -> EntityType.Builder
                    .<RacialMinionEntity>of(ShadowDemonEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F)
                    .fireImmune()
                    .clientTrackingRange(8)
                    .build("zalvoro:shadow_demon"));

    /**
     * Same type-argument widening as the shadow demon, here for BroodSpiderEntity. The hitbox is
     * wider (1.5) than tall (1.0). Spawning uses BroodSpiderEntity.checkSpawn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RacialMinionEntity>> BROOD_SPIDER =
            ENTITIES.register("brood_spider", () -> EntityType.Builder
                    .<RacialMinionEntity>of(BroodSpiderEntity::new, MobCategory.MONSTER)
                    .sized(1.5F, 1.0F)
                    .clientTrackingRange(8)
                    .build("zalvoro:brood_spider"));

    /**
     * Built from the plain RacialMinionEntity constructor like the imp and mud elemental. These
     * three share a class and differ only by entity type; onAttributeCreation picks their stats
     * through RacialMinionEntity.Kind. Natural spawns use RacialMinionEntity.checkNightSpawn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RacialMinionEntity>> MINOR_VAMPIRE =
            ENTITIES.register("minor_vampire", () -> EntityType.Builder
                    .of(RacialMinionEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(8)
                    .build("zalvoro:minor_vampire"));

    /**
     * The third plain RacialMinionEntity type. Its spawn predicate is checkWildSummonSpawn in this
     * class, so natural spawns outside the Nether need darkness.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RacialMinionEntity>> MUD_ELEMENTAL =
            ENTITIES.register("mud_elemental", () -> EntityType.Builder
                    .of(RacialMinionEntity::new, MobCategory.MONSTER)
                    .sized(1.1F, 1.65F)
                    .clientTrackingRange(8)
                    .build("zalvoro:mud_elemental"));

    // ── BEASTS ──
    // One entity type per beast kind; passenger attachments set where riders sit.
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> FOREST_VENERABLE =
            ENTITIES.register("forest_venerable", () -> EntityType.Builder
                    .of(BeastEntity::new, MobCategory.CREATURE)
                    .sized(2.4F, 2.9F)
                    .eyeHeight(2.4F)
                    .clientTrackingRange(10)
                    .build("zalvoro:forest_venerable"));

    /**
     * passengerAttachments puts a rider 1.95 blocks above the feet, 0.45 below the top of the
     * 2.4-tall box. CREATURE counts this type against the passive-animal cap. The eye height of
     * 2.6 lies above the hitbox top. The type is one of the eight surface-spawn beasts in
     * onSpawnPlacements.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> GRIFFIN =
            ENTITIES.register("griffin", () -> EntityType.Builder
                    .of(BeastEntity::new, MobCategory.CREATURE)
                    .sized(1.8F, 2.4F)
                    .eyeHeight(2.6F)
                    .passengerAttachments(1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:griffin"));

    /**
     * No passenger attachment is given, so the builder's default applies. Unlike the other beasts,
     * it spawns through BeastEntity.checkNagaSpawn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> NAGA =
            ENTITIES.register("naga", () -> EntityType.Builder
                    .of(BeastEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.4F)
                    .eyeHeight(2.1F)
                    .clientTrackingRange(8)
                    .build("zalvoro:naga"));

    /**
     * With no further setting, the 3.2 by 3.4 hitbox and range 12 (192 blocks) would be all this
     * entry sets; the rider sits at 2.4. Spawning uses BeastEntity.checkDesertSpawn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> BASILISK =
            ENTITIES.register("basilisk", () -> EntityType.Builder
                    .of(BeastEntity::new, MobCategory.MONSTER)
                    .sized(3.2F, 3.4F)
                    .eyeHeight(3.0F)
                    .passengerAttachments(2.4F)
                    .clientTrackingRange(12)
                    .build("zalvoro:basilisk"));

    /**
     * Range 14 chunks reaches 224 blocks. onSpawnPlacements registers no placement for this type,
     * so this class adds no natural spawn rule for it, although beast() still maps ICE_DRAGON to
     * it for attributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> ICE_DRAGON =
            ENTITIES.register("ice_dragon", () -> EntityType.Builder
                    .of(BeastEntity::new, MobCategory.MONSTER)
                    .sized(4.6F, 4.2F)
                    .eyeHeight(3.9F)
                    .passengerAttachments(4.1F)
                    .clientTrackingRange(14)
                    .build("zalvoro:ice_dragon"));

    /**
     * A separate WhiteDragonKingEntity class rather than a BeastEntity kind, so beast() does not
     * return it and the attribute loop over BeastEntity.Kind skips it; its attributes are put
     * individually. Range 16 chunks is 256 blocks, the widest tracking in this class together with
     * the frost giant and dark young.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WhiteDragonKingEntity>> WHITE_DRAGON_KING =
            ENTITIES.register("white_dragon_king", () -> EntityType.Builder
                    .of(WhiteDragonKingEntity::new, MobCategory.MONSTER)
                    .sized(5.5F, 5.0F)
                    .eyeHeight(4.7F)
                    .passengerAttachments(4.9F)
                    .clientTrackingRange(16)
                    .build("zalvoro:white_dragon_king"));

    /**
     * MONSTER category, yet it spawns through the same BeastEntity.checkSurfaceSpawn predicate as
     * the CREATURE beasts. Its rider height of 2.5 sits 0.5 below the hitbox top.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> SKELETON_DRAGON =
            ENTITIES.register("skeleton_dragon", () -> EntityType.Builder
                    .of(BeastEntity::new, MobCategory.MONSTER)
                    .sized(2.4F, 3.0F)
                    .eyeHeight(2.7F)
                    .passengerAttachments(2.5F)
                    .clientTrackingRange(12)
                    .build("zalvoro:skeleton_dragon"));

    /**
     * Horse-like proportions: 1.4 by 1.7, with the rider at 1.6 and the eye at 1.75.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> BICORN =
            ENTITIES.register("bicorn", () -> EntityType.Builder
                    .of(BeastEntity::new, MobCategory.CREATURE)
                    .sized(1.4F, 1.7F)
                    .eyeHeight(1.75F)
                    .passengerAttachments(1.6F)
                    .clientTrackingRange(10)
                    .build("zalvoro:bicorn"));

    /**
     * The eye sits at the very top of the 3.2 hitbox and the rider at 3.05.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> FENRIR =
            ENTITIES.register("fenrir", () -> EntityType.Builder
                    .of(BeastEntity::new, MobCategory.CREATURE)
                    .sized(2.6F, 3.2F)
                    .eyeHeight(3.2F)
                    .passengerAttachments(3.05F)
                    .clientTrackingRange(12)
                    .build("zalvoro:fenrir"));

    /**
     * The rider attachment of 2.6 equals the hitbox height, so a passenger sits exactly on top.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> ITZAMNA =
            ENTITIES.register("itzamna", () -> EntityType.Builder
                    .of(BeastEntity::new, MobCategory.CREATURE)
                    .sized(2.2F, 2.6F)
                    .eyeHeight(2.4F)
                    .passengerAttachments(2.6F)
                    .clientTrackingRange(12)
                    .build("zalvoro:itzamna"));

    /**
     * Wider (3.0) than tall (2.6) and with no passenger attachment. It is still part of the
     * surface-spawn beast loop.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> HYDRA =
            ENTITIES.register("hydra", () -> EntityType.Builder
                    .of(BeastEntity::new, MobCategory.CREATURE)
                    .sized(3.0F, 2.6F)
                    .eyeHeight(2.3F)
                    .clientTrackingRange(12)
                    .build("zalvoro:hydra"));

    /**
     * fireImmune together with MONSTER category. It is the only fire-immune BeastEntity type, and
     * it spawns on the surface like the creature beasts.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeastEntity>> SOUL_EATER =
            ENTITIES.register("soul_eater", () -> EntityType.Builder
                    .of(BeastEntity::new, MobCategory.MONSTER)
                    .sized(1.4F, 1.8F)
                    .eyeHeight(1.75F)
                    .passengerAttachments(1.6F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("zalvoro:soul_eater"));

    /**
     * Spawning goes through TalpianEntity.checkCaveSpawn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TalpianEntity>> TALPIAN =
            ENTITIES.register("talpian", () -> EntityType.Builder
                    .of(TalpianEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 1.45F)
                    .eyeHeight(1.25F)
                    .clientTrackingRange(8)
                    .build("zalvoro:talpian"));

    /**
     * onSpawnPlacements registers no placement for this type; only its attributes are set in this
     * class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PeRiyuroEntity>> PE_RIYURO =
            ENTITIES.register("pe_riyuro", () -> EntityType.Builder
                    .of(PeRiyuroEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 1.65F)
                    .eyeHeight(1.4F)
                    .clientTrackingRange(10)
                    .build("zalvoro:pe_riyuro"));

    /**
     * MISC keeps it out of every spawn cap. Its attribute set is reused for the skeleton warrior.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SkeletonServantEntity>> SKELETON_SERVANT =
            ENTITIES.register("skeleton_servant", () -> EntityType.Builder
                    .of(SkeletonServantEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.99F)
                    .clientTrackingRange(8)
                    .build("zalvoro:skeleton_servant"));

    /**
     * MISC and no spawn placement here, so this type only appears when other code creates it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TroopGoblinEntity>> TROOP_GOBLIN =
            ENTITIES.register("troop_goblin", () -> EntityType.Builder
                    .of(TroopGoblinEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:troop_goblin"));

    /**
     * It gets vanilla Wolf attributes rather than a set of its own.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TroopWolfEntity>> TROOP_WOLF =
            ENTITIES.register("troop_wolf", () -> EntityType.Builder
                    .of(TroopWolfEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.85F)
                    .clientTrackingRange(10)
                    .build("zalvoro:troop_wolf"));

    /**
     * The same 0.6 by 1.99 hitbox as the servant, but MONSTER, so it counts against the hostile
     * cap and has a day-or-night spawn placement. Its attributes are built from
     * SkeletonServantEntity.createAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SkeletonWarriorEntity>> SKELETON_WARRIOR =
            ENTITIES.register("skeleton_warrior", () -> EntityType.Builder
                    .of(SkeletonWarriorEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.99F)
                    .clientTrackingRange(8)
                    .build("zalvoro:skeleton_warrior"));

    /**
     * Paired with the skeleton warrior in the second day-or-night loop. Its eye is set explicitly
     * to 1.74.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RevenantEntity>> REVENANT =
            ENTITIES.register("revenant", () -> EntityType.Builder
                    .of(RevenantEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.74F)
                    .clientTrackingRange(8)
                    .build("zalvoro:revenant"));

    /**
     * MISC, with no spawn placement, so it only exists when created by other code.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CustomNpcEntity>> CUSTOM_NPC =
            ENTITIES.register("custom_npc", () -> EntityType.Builder
                    .of(CustomNpcEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .build("zalvoro:custom_npc"));

    /**
     * MerchantEntity.createAttributes is the base for several other types in onAttributeCreation
     * (lords, chiefs, traders and the brute merchants).
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MerchantEntity>> MERCHANT =
            ENTITIES.register("merchant", () -> EntityType.Builder
                    .of(MerchantEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:merchant"));

    /**
     * A flat 0.5 by 0.1 box. updateInterval 20 resends its position once a second, and noSummon
     * blocks the /summon command from creating it. It has no attribute entry.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MagicCircleEntity>> MAGIC_CIRCLE =
            ENTITIES.register("magic_circle", () -> EntityType.Builder
                    .of(MagicCircleEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.1F)
                    .clientTrackingRange(10)
                    .updateInterval(20)
                    .noSummon()
                    .build("zalvoro:magic_circle"));

    /**
     * A 3 by 4 box with the same once-a-second updates and the same noSummon block as the magic
     * circle.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GatePortalEntity>> GATE_PORTAL =
            ENTITIES.register("gate_portal", () -> EntityType.Builder
                    .of(GatePortalEntity::new, MobCategory.MISC)
                    .sized(3.0F, 4.0F)
                    .clientTrackingRange(10)
                    .updateInterval(20)
                    .noSummon()
                    .build("zalvoro:gate_portal"));

    /**
     * noSummon like the other markers, but updateInterval 1 resends it every tick instead of every
     * 20.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DeathClockEntity>> DEATH_CLOCK =
            ENTITIES.register("death_clock", () -> EntityType.Builder
                    .of(DeathClockEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .noSummon()
                    .build("zalvoro:death_clock"));

    /**
     * The 0.01 block hitbox keeps it practically invisible to collision.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SeatEntity>> SEAT =
            ENTITIES.register("seat", () -> EntityType.Builder
                    .of(SeatEntity::new, MobCategory.MISC)
                    .sized(0.01F, 0.01F)
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .noSummon()
                    // Never saved with the world.
                    .noSave()
                    .build("zalvoro:seat"));

    /**
     * A 0.6 by 0.2 slab, updated once a second and blocked from /summon.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MagicMineEntity>> MAGIC_MINE =
            ENTITIES.register("magic_mine", () -> EntityType.Builder
                    .of(MagicMineEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.2F)
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .noSummon()
                    .build("zalvoro:magic_mine"));

    /**
     * Same update and summon settings as the other marker types, on a 0.2 cube.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpellBeamEntity>> SPELL_BEAM =
            ENTITIES.register("spell_beam", () -> EntityType.Builder
                    .of(SpellBeamEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .clientTrackingRange(10)
                    .updateInterval(20)
                    .noSummon()
                    .build("zalvoro:spell_beam"));

    // ── LIZARDMAN ──
    public static final DeferredHolder<EntityType<?>, EntityType<LizardmanEntity>> LIZARDMAN =
            ENTITIES.register("lizardman", () -> EntityType.Builder
                    .of(LizardmanEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:lizardman"));

    /**
     * Its class is LizardChieftainEntity, but onAttributeCreation gives it LizardmanEntity
     * attributes. It is a separate type from the six LizardChiefEntity chiefs registered by
     * chief().
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LizardChieftainEntity>> LIZARDMAN_CHIEFTAIN =
            ENTITIES.register("lizardman_chieftain", () -> EntityType.Builder
                    .of(LizardChieftainEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:lizardman_chieftain"));

    /**
     * Unlike most merchants, which are MISC, this trader is CREATURE and so counts against the
     * passive cap. It uses MerchantEntity attributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LizardTraderEntity>> LIZARD_TRADER =
            ENTITIES.register("lizard_trader", () -> EntityType.Builder
                    .of(LizardTraderEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:lizard_trader"));

    // ── TRIBESMEN ──
    /** One tribesman entity per tribe, sized to the tribe's build. */
    public static final java.util.Map<Tribe, DeferredHolder<EntityType<?>, EntityType<TribesmanEntity>>>
            TRIBESMEN = tribesmen();

    /**
     * Runs once, from the TRIBESMEN initialiser. At that point ENTITIES already exists and
     * TRIBE_TRADER has not yet registered, so the tribesman ids are queued between the lizard
     * trader and the tribe trader.
     */
    private static java.util.Map<Tribe, DeferredHolder<EntityType<?>, EntityType<TribesmanEntity>>>
            tribesmen() {
        // EnumMap keeps entries in the declaration order of Tribe, which is also the order the
        // attribute loop later visits them.
        java.util.Map<Tribe, DeferredHolder<EntityType<?>, EntityType<TribesmanEntity>>> map =
                new java.util.EnumMap<>(Tribe.class);
        // One registration per Tribe constant; an enum with no constants would leave the map empty
        // and register nothing.
        for (Tribe t : Tribe.values()) {
            // Builds the registry path from the tribe's id, so a tribe with id "reed" would become
            // "reed_tribesman". Two tribes sharing an id would register the same name twice, which
            // the register rejects.
            String id = t.id + "_tribesman";
            // The lambda captures t, so each type's factory creates TribesmanEntity instances
            // bound to their own tribe. t.width() and t.height() are read only when the supplier
            // runs at registration, not inside this loop.
            map.put(t, ENTITIES.register(id, () -> EntityType.Builder
                    .<TribesmanEntity>of((type, level) -> new TribesmanEntity(type, level, t), MobCategory.CREATURE)
                    .sized(t.width(), t.height())
                    .clientTrackingRange(10)
                    .build("zalvoro:" + id)));
        }
        // The map holds holders, not types; calling get() on a value needs the register to have
        // fired first.
        return map;
    }

    /**
     * Resolves a tribe to its entity type through the map. Every Tribe constant has an entry, but
     * a null tribe makes EnumMap.get return null and the following get() throw a
     * NullPointerException. Calling this before registration also fails, because the holder is not
     * yet bound.
     */
    public static EntityType<TribesmanEntity> tribesman(Tribe tribe) {
        // Two steps: the map lookup returns the holder, and the holder's get() returns the
        // registered type.
        return TRIBESMEN.get(tribe).get();
    }

    /**
     * Registered after all tribesmen because its field follows TRIBESMEN. It is CREATURE and uses
     * merchant attributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TribeTraderEntity>> TRIBE_TRADER =
            ENTITIES.register("tribe_trader", () -> EntityType.Builder
                    .of(TribeTraderEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:tribe_trader"));

    /**
     * Tracking range 4 chunks (64 blocks) with updates every 10 ticks. MISC and no attribute
     * entry.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SlingStoneEntity>> SLING_STONE =
            ENTITIES.register("sling_stone", () -> EntityType.Builder
                    .<SlingStoneEntity>of(SlingStoneEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build("zalvoro:sling_stone"));

    // ── HUMANS ──
    public static final DeferredHolder<EntityType<?>, EntityType<HumanGuardEntity>> HUMAN_GUARD =
            ENTITIES.register("human_guard", () -> EntityType.Builder
                    .of(HumanGuardEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .build("zalvoro:human_guard"));

    /**
     * Same 0.6 by 1.8 hitbox and CREATURE category as the human guard; attributes come from
     * HumanCommonerEntity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HumanCommonerEntity>> HUMAN_COMMONER =
            ENTITIES.register("human_commoner", () -> EntityType.Builder
                    .of(HumanCommonerEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .build("zalvoro:human_commoner"));

    /**
     * MISC keeps it out of the spawn caps. Its attributes start from the merchant base and add
     * health 80, armour 6, damage 6, follow range 24 and knockback resistance 0.5.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HumanLordEntity>> HUMAN_LORD =
            ENTITIES.register("human_lord", () -> EntityType.Builder
                    .of(HumanLordEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .build("zalvoro:human_lord"));

    /**
     * A 1.95-tall villager-style box. Its attributes are the merchant base plus health 80, damage
     * 5, follow range 24 and knockback resistance 0.3, with no armour added.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VillageChiefEntity>> VILLAGE_CHIEF =
            ENTITIES.register("village_chief", () -> EntityType.Builder
                    .of(VillageChiefEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:village_chief"));

    // ── DWARVES ──
    public static final DeferredHolder<EntityType<?>, EntityType<DwarfEntity>> DWARF =
            ENTITIES.register("dwarf", () -> EntityType.Builder
                    .of(DwarfEntity::new, MobCategory.CREATURE)
                    .sized(0.7F, 1.4F)
                    .clientTrackingRange(10)
                    .build("zalvoro:dwarf"));

    /**
     * 0.05 taller than the plain dwarf. Its attributes are the largest merchant-based set here:
     * health 100, armour 10, damage 8.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DwarfChiefEntity>> DWARF_CHIEF =
            ENTITIES.register("dwarf_chief", () -> EntityType.Builder
                    .of(DwarfChiefEntity::new, MobCategory.MISC)
                    .sized(0.7F, 1.45F)
                    .clientTrackingRange(10)
                    .build("zalvoro:dwarf_chief"));

    /**
     * Same 0.7 by 1.4 box as the plain dwarf, with merchant attributes and MISC category.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DwarfMerchantEntity>> DWARF_MERCHANT =
            ENTITIES.register("dwarf_merchant", () -> EntityType.Builder
                    .of(DwarfMerchantEntity::new, MobCategory.MISC)
                    .sized(0.7F, 1.4F)
                    .clientTrackingRange(10)
                    .build("zalvoro:dwarf_merchant"));

    // ── MONSTERS ──
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinEntity>> GOBLIN =
            ENTITIES.register("goblin", () -> EntityType.Builder
                    .of(GoblinEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(8)
                    .build("zalvoro:goblin"));

    /**
     * Shares the day-or-night spawn loop with the goblin. Its 1.4 by 2.7 size is repeated for
     * OGRE_MERCHANT.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OgreEntity>> OGRE =
            ENTITIES.register("ogre", () -> EntityType.Builder
                    .of(OgreEntity::new, MobCategory.MONSTER)
                    .sized(1.4F, 2.7F)
                    .clientTrackingRange(10)
                    .build("zalvoro:ogre"));

    /**
     * Spawns through checkTrollSpawn, which applies the same rule as checkDayOrNightSpawn. Its
     * size is reused for TROLL_MERCHANT.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TrollEntity>> TROLL =
            ENTITIES.register("troll", () -> EntityType.Builder
                    .of(TrollEntity::new, MobCategory.MONSTER)
                    .sized(1.6F, 3.4F)
                    .clientTrackingRange(10)
                    .build("zalvoro:troll"));

    /**
     * The same 1.7 by 3.6 box as the guu and the war troll. This class registers no spawn
     * placement for it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GorvakEntity>> GORVAK =
            ENTITIES.register("gorvak", () -> EntityType.Builder
                    .of(GorvakEntity::new, MobCategory.MONSTER)
                    .sized(1.7F, 3.6F)
                    .clientTrackingRange(10)
                    .build("zalvoro:gorvak"));

    /**
     * Identical builder settings to the gorvak apart from the class; no spawn placement is
     * registered here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GuuEntity>> GUU =
            ENTITIES.register("guu", () -> EntityType.Builder
                    .of(GuuEntity::new, MobCategory.MONSTER)
                    .sized(1.7F, 3.6F)
                    .clientTrackingRange(10)
                    .build("zalvoro:guu"));

    /**
     * Also 1.7 by 3.6 with no spawn placement. Its attributes come from WarTrollEntity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WarTrollEntity>> WAR_TROLL =
            ENTITIES.register("war_troll", () -> EntityType.Builder
                    .of(WarTrollEntity::new, MobCategory.MONSTER)
                    .sized(1.7F, 3.6F)
                    .clientTrackingRange(10)
                    .build("zalvoro:war_troll"));

    /**
     * BruteMerchantEntity backs three types that differ only in hitbox, each matching the size of
     * the goblin, ogre or troll above. All three get the merchant base attributes with health set
     * to 60.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BruteMerchantEntity>>
            GOBLIN_MERCHANT = ENTITIES.register("goblin_merchant", () -> EntityType.Builder
            .of(BruteMerchantEntity::new, MobCategory.MISC)
            .sized(0.6F, 1.95F).clientTrackingRange(10)
            .build("zalvoro:goblin_merchant"));
    /**
     * Same hitbox as OGRE.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BruteMerchantEntity>>
            OGRE_MERCHANT = ENTITIES.register("ogre_merchant", () -> EntityType.Builder
            .of(BruteMerchantEntity::new, MobCategory.MISC)
            .sized(1.4F, 2.7F).clientTrackingRange(10)
            .build("zalvoro:ogre_merchant"));
    /**
     * Same hitbox as TROLL.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BruteMerchantEntity>>
            TROLL_MERCHANT = ENTITIES.register("troll_merchant", () -> EntityType.Builder
            .of(BruteMerchantEntity::new, MobCategory.MISC)
            .sized(1.6F, 3.4F).clientTrackingRange(10)
            .build("zalvoro:troll_merchant"));

    /**
     * Natural spawns go through checkInsectoidSpawn, which refuses a spot with another insectoid
     * nearby.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<InsectoidEntity>> INSECTOID =
            ENTITIES.register("insectoid", () -> EntityType.Builder
                    .of(InsectoidEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 2.5F)
                    .eyeHeight(2.2F)
                    .clientTrackingRange(10)
                    .build("zalvoro:insectoid"));

    /**
     * The tallest type here at 20 blocks, with the eye at 18.6 and a tracking range of 16 chunks
     * (256 blocks). It spawns through FrostGiantEntity.checkSpawn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FrostGiantEntity>> FROST_GIANT =
            ENTITIES.register("frost_giant", () -> EntityType.Builder
                    .of(FrostGiantEntity::new, MobCategory.MONSTER)
                    .sized(5.0F, 20.0F)
                    .eyeHeight(18.6F)
                    .clientTrackingRange(16)
                    .build("zalvoro:frost_giant"));

    // ── CEMETERY ──
    public static final DeferredHolder<EntityType<?>, EntityType<KhajiitEntity>> KHAJIIT =
            ENTITIES.register("khajiit", () -> EntityType.Builder
                    .of(KhajiitEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:khajiit"));

    /**
     * Registered and given attributes, but with no spawn placement in this class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ClementineEntity>> CLEMENTINE =
            ENTITIES.register("clementine", () -> EntityType.Builder
                    .of(ClementineEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .build("zalvoro:clementine"));

    /**
     * CREATURE despite being a monster-package class, so any natural spawns would count against
     * the passive cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DoppelgangerEntity>> DOPPELGANGER =
            ENTITIES.register("doppelganger", () -> EntityType.Builder
                    .of(DoppelgangerEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:doppelganger"));

    /**
     * MISC and fireImmune, yet it gets attributes from ArchangelFlameEntity, so it is a living
     * type that stays out of the spawn caps.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArchangelFlameEntity>> ARCHANGEL_FLAME =
            ENTITIES.register("archangel_flame", () -> EntityType.Builder
                    .of(ArchangelFlameEntity::new, MobCategory.MISC)
                    .sized(0.7F, 2.3F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("zalvoro:archangel_flame"));

    /**
     * Like the archangel flame, MISC with attributes, but larger at 1.1 by 3.3 and tracked to 12
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DominionAuthorityEntity>> DOMINION_AUTHORITY =
            ENTITIES.register("dominion_authority", () -> EntityType.Builder
                    .of(DominionAuthorityEntity::new, MobCategory.MISC)
                    .sized(1.1F, 3.3F).fireImmune()
                    .clientTrackingRange(12)
                    .build("zalvoro:dominion_authority"));

    /**
     * Fire immune and spawned by checkWildSummonSpawn, so in the Overworld a natural spawn needs
     * raw light below 8.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DoomLordEntity>> DOOM_LORD =
            ENTITIES.register("doom_lord", () -> EntityType.Builder
                    .of(DoomLordEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 3.0F).fireImmune()
                    .clientTrackingRange(12)
                    .build("zalvoro:doom_lord"));
    /**
     * CREATURE with a player-like eye height of 1.62.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EinherjarEntity>> EINHERJAR =
            ENTITIES.register("einherjar", () -> EntityType.Builder
                    .of(EinherjarEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build("zalvoro:einherjar"));

    /**
     * A wide, flat 1.8 by 0.45 box updated once a second. It has no attribute entry.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CorpseEntity>> CORPSE =
            ENTITIES.register("corpse", () -> EntityType.Builder.of(CorpseEntity::new, MobCategory.MISC)
                    .sized(1.8F, 0.45F).fireImmune().clientTrackingRange(10).updateInterval(20)
                    .build("zalvoro:corpse"));

    // ── GREAT TOMB ──
    public static final DeferredHolder<EntityType<?>, EntityType<GreatTombLordEntity>> GREAT_TOMB_LORD =
            ENTITIES.register("great_tomb_lord", () -> EntityType.Builder
                    .of(GreatTombLordEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.1F).fireImmune().clientTrackingRange(12)
                    .build("zalvoro:great_tomb_lord"));

    /**
     * Spawns through checkWildSummonSpawn like the mud elemental and dark young.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GemElementalEntity>> GEM_ELEMENTAL =
            ENTITIES.register("gem_elemental", () -> EntityType.Builder
                    .of(GemElementalEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 1.3F).clientTrackingRange(10)
                    .build("zalvoro:gem_elemental"));

    /**
     * MISC and fire immune, with its own attribute set.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GreatTombSceptreEntity>> GREAT_TOMB_SCEPTRE =
            ENTITIES.register("great_tomb_sceptre", () -> EntityType.Builder
                    .of(GreatTombSceptreEntity::new, MobCategory.MISC)
                    .sized(0.5F, 1.8F).fireImmune().clientTrackingRange(10)
                    .build("zalvoro:great_tomb_sceptre"));

    /**
     * Eye at 1.7 on a 1.95 box, the same proportions used by many of the humanoid types below.
     * Tracking range 12 chunks is 192 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SebastianEntity>> SEBASTIAN =
            ENTITIES.register("sebastian", () -> EntityType.Builder
                    .of(SebastianEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F).clientTrackingRange(12)
                    .build("zalvoro:sebastian"));

    /**
     * A slightly shorter humanoid, 1.8 tall with the eye at 1.55.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SaktearEntity>> SAKTEAR =
            ENTITIES.register("saktear", () -> EntityType.Builder
                    .of(SaktearEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).eyeHeight(1.55F).clientTrackingRange(12)
                    .build("zalvoro:saktear"));

    /**
     * A 1.2 by 2.5 box, the same size and eye height as the insectoid.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CocotusEntity>> COCOTUS =
            ENTITIES.register("cocotus", () -> EntityType.Builder
                    .of(CocotusEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 2.5F).eyeHeight(2.2F).clientTrackingRange(12)
                    .build("zalvoro:cocotus"));

    /**
     * A small 0.45 by 1.35 box with the eye at 1.18, identical to MARELLO.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AurellaEntity>> AURELLA =
            ENTITIES.register("aurella", () -> EntityType.Builder
                    .of(AurellaEntity::new, MobCategory.MONSTER)
                    .sized(0.45F, 1.35F).eyeHeight(1.18F).clientTrackingRange(12)
                    .build("zalvoro:aurella"));

    /**
     * Same size as AURELLA; only the class differs.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MarelloEntity>> MARELLO =
            ENTITIES.register("marello", () -> EntityType.Builder
                    .of(MarelloEntity::new, MobCategory.MONSTER)
                    .sized(0.45F, 1.35F).eyeHeight(1.18F).clientTrackingRange(12)
                    .build("zalvoro:marello"));

    /**
     * Fire immune on top of the common 0.6 by 1.95 humanoid settings.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArchitectEntity>> ARCHITECT =
            ENTITIES.register("architect", () -> EntityType.Builder
                    .of(ArchitectEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F).fireImmune().clientTrackingRange(12)
                    .build("zalvoro:architect"));

    /**
     * Same settings as ARCHITECT: fire immune, eye at 1.7.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<JaldabaothEntity>> JALDABAOTH =
            ENTITIES.register("jaldabaoth", () -> EntityType.Builder
                    .of(JaldabaothEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F).fireImmune().clientTrackingRange(12)
                    .build("zalvoro:jaldabaoth"));

    /**
     * Same 0.8 by 1.45 box and 1.1 eye height as VICTIM_ANGEL.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ScapegoatEntity>> SCAPEGOAT =
            ENTITIES.register("scapegoat", () -> EntityType.Builder
                    .of(ScapegoatEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 1.45F).eyeHeight(1.1F).clientTrackingRange(12)
                    .build("zalvoro:scapegoat"));

    /**
     * Common humanoid settings with no fire immunity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SakaarsActorEntity>> SAKAARS_ACTOR =
            ENTITIES.register("sakaars_actor", () -> EntityType.Builder
                    .of(SakaarsActorEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F).clientTrackingRange(12)
                    .build("zalvoro:sakaars_actor"));

    /**
     * Two blocks tall with the eye at 1.75, and fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ReflectanceEntity>> REFLECTANCE =
            ENTITIES.register("reflectance", () -> EntityType.Builder
                    .of(ReflectanceEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 2.0F).eyeHeight(1.75F).fireImmune().clientTrackingRange(12)
                    .build("zalvoro:reflectance"));

    /**
     * The first of four types sharing a 0.6 by 1.9 box with the eye at 1.65.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<YuriEntity>> YURI =
            ENTITIES.register("yuri", () -> EntityType.Builder
                    .of(YuriEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).eyeHeight(1.65F).clientTrackingRange(12)
                    .build("zalvoro:yuri"));

    /**
     * Same box and eye as YURI.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LupusreginaEntity>> LUPUSREGINA =
            ENTITIES.register("lupusregina", () -> EntityType.Builder
                    .of(LupusreginaEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).eyeHeight(1.65F).clientTrackingRange(12)
                    .build("zalvoro:lupusregina"));

    /**
     * Same box and eye as YURI.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NarberalEntity>> NARBERAL =
            ENTITIES.register("narberal", () -> EntityType.Builder
                    .of(NarberalEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).eyeHeight(1.65F).clientTrackingRange(12)
                    .build("zalvoro:narberal"));

    /**
     * Same box and eye as YURI.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShizuEntity>> SHIZU =
            ENTITIES.register("shizu", () -> EntityType.Builder
                    .of(ShizuEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).eyeHeight(1.65F).clientTrackingRange(12)
                    .build("zalvoro:shizu"));

    /**
     * Same box and eye as YURI; ENTOMA is the shorter variant that follows.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SolutionEntity>> SOLUTION =
            ENTITIES.register("solution", () -> EntityType.Builder
                    .of(SolutionEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.9F).eyeHeight(1.65F).clientTrackingRange(12)
                    .build("zalvoro:solution"));

    /**
     * 1.75 tall with the eye at 1.5.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EntomaEntity>> ENTOMA =
            ENTITIES.register("entoma", () -> EntityType.Builder
                    .of(EntomaEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.75F).eyeHeight(1.5F).clientTrackingRange(12)
                    .build("zalvoro:entoma"));

    // ── KINGDOM ──
    public static final DeferredHolder<EntityType<?>, EntityType<ClimbEntity>> CLIMB =
            ENTITIES.register("climb", () -> EntityType.Builder
                    .of(ClimbEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F).clientTrackingRange(12)
                    .build("zalvoro:climb"));

    /**
     * Same humanoid settings as CLIMB; these types get attributes but no spawn placement in this
     * class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BrainEntity>> BRAIN =
            ENTITIES.register("brain", () -> EntityType.Builder
                    .of(BrainEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F).clientTrackingRange(12)
                    .build("zalvoro:brain"));

    /**
     * Same settings as CLIMB and BRAIN.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StronoffEntity>> STRONOFF =
            ENTITIES.register("stronoff", () -> EntityType.Builder
                    .of(StronoffEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F).clientTrackingRange(12)
                    .build("zalvoro:stronoff"));

    // ── BLUE ROSE ──
    public static final DeferredHolder<EntityType<?>, EntityType<BlueRoseEntity>> TINA = rose(BlueRoseEntity.Member.TINA);
    /**
     * Each member field calls rose(), so these registrations happen in field order, from TINA down
     * to EVILEYE.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlueRoseEntity>> TIA = rose(BlueRoseEntity.Member.TIA);
    /**
     * Registers the GAGARAN member through rose().
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlueRoseEntity>> GAGARAN = rose(BlueRoseEntity.Member.GAGARAN);
    /**
     * Registers the LAKYUS member through rose().
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlueRoseEntity>> LAKYUS = rose(BlueRoseEntity.Member.LAKYUS);
    /**
     * Registers the EVILEYE member through rose().
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlueRoseEntity>> EVILEYE = rose(BlueRoseEntity.Member.EVILEYE);

    /**
     * Registers one member type whose registry path is the member's id. The factory passes m into
     * every BlueRoseEntity it builds, so one class serves five types. Their attributes are built
     * per member in onAttributeCreation through BlueRoseEntity.attributes.
     */
    private static DeferredHolder<EntityType<?>, EntityType<BlueRoseEntity>> rose(BlueRoseEntity.Member m) {
        // Using m.id for both the register name and the build key keeps the two in step; two
        // members sharing an id would collide in the register.
        return ENTITIES.register(m.id, () -> EntityType.Builder
                .<BlueRoseEntity>of((t, l) -> new BlueRoseEntity(t, l, m), MobCategory.MONSTER)
                .sized(0.6F, 1.95F).eyeHeight(1.7F).clientTrackingRange(12)
                .build("zalvoro:" + m.id));
    }

    /**
     * Fire immune with an eye at 2.1 on a 2.4 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlatinumArmorEntity>> PLATINUM_ARMOR =
            ENTITIES.register("platinum_armor", () -> EntityType.Builder
                    .of(PlatinumArmorEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 2.4F).eyeHeight(2.1F).fireImmune()
                    .clientTrackingRange(12)
                    .build("zalvoro:platinum_armor"));
    /**
     * Common humanoid settings; it has attributes but no spawn placement in this class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AzuthEntity>> AZUTH =
            ENTITIES.register("azuth", () -> EntityType.Builder
                    .of(AzuthEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:azuth"));

    /**
     * MISC yet living: it has attributes from MirrorBodyEntity and stays out of the spawn caps.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MirrorBodyEntity>> MIRROR_BODY =
            ENTITIES.register("mirror_body", () -> EntityType.Builder
                    .of(MirrorBodyEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F).eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build("zalvoro:mirror_body"));
    /**
     * Common humanoid settings with MONSTER category.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NigunEntity>> NIGUN =
            ENTITIES.register("nigun", () -> EntityType.Builder
                    .of(NigunEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:nigun"));
    /**
     * The field name differs from its class: the holder is SUNLIGHT_SCRIPTURE, while the class is
     * ScriptureEntity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ScriptureEntity>> SUNLIGHT_SCRIPTURE =
            ENTITIES.register("sunlight_scripture", () -> EntityType.Builder
                    .of(ScriptureEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:sunlight_scripture"));
    /**
     * 1.85 tall with a player-like 1.62 eye.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NeiaEntity>> NEIA =
            ENTITIES.register("neia", () -> EntityType.Builder
                    .of(NeiaEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.85F).eyeHeight(1.62F)
                    .clientTrackingRange(12)
                    .build("zalvoro:neia"));

    // ── SIX ARMS ──
    public static final DeferredHolder<EntityType<?>, EntityType<DavernochEntity>> DAVERNOCH =
            ENTITIES.register("davernoch", () -> EntityType.Builder
                    .of(DavernochEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.7F).fireImmune()
                    .clientTrackingRange(12)
                    .build("zalvoro:davernoch"));
    /**
     * Common humanoid settings.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PeshurianEntity>> PESHURIAN =
            ENTITIES.register("peshurian", () -> EntityType.Builder
                    .of(PeshurianEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:peshurian"));
    /**
     * 1.8 tall with the eye at 1.58.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EdstromEntity>> EDSTROM =
            ENTITIES.register("edstrom", () -> EntityType.Builder
                    .of(EdstromEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).eyeHeight(1.58F)
                    .clientTrackingRange(12)
                    .build("zalvoro:edstrom"));
    /**
     * Same box and eye as SUCCULENT.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MalmvistEntity>> MALMVIST =
            ENTITIES.register("malmvist", () -> EntityType.Builder
                    .of(MalmvistEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.85F).eyeHeight(1.62F)
                    .clientTrackingRange(12)
                    .build("zalvoro:malmvist"));
    /**
     * Same box and eye as MALMVIST.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SucculentEntity>> SUCCULENT =
            ENTITIES.register("succulent", () -> EntityType.Builder
                    .of(SucculentEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.85F).eyeHeight(1.62F)
                    .clientTrackingRange(12)
                    .build("zalvoro:succulent"));
    /**
     * Larger than its group at 0.7 by 2.1, with the eye at 1.85.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ZeroEntity>> ZERO =
            ENTITIES.register("zero", () -> EntityType.Builder
                    .of(ZeroEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.1F).eyeHeight(1.85F)
                    .clientTrackingRange(12)
                    .build("zalvoro:zero"));

    // ── BAHARUTH ──
    public static final DeferredHolder<EntityType<?>, EntityType<FluderEntity>> FLUDER =
            ENTITIES.register("fluder", () -> EntityType.Builder
                    .of(FluderEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:fluder"));

    /**
     * Same humanoid settings as FLUDER.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BaziwoodEntity>> BAZIWOOD =
            ENTITIES.register("baziwood", () -> EntityType.Builder
                    .of(BaziwoodEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:baziwood"));
    /**
     * Same humanoid settings as FLUDER.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LeinasEntity>> LEINAS =
            ENTITIES.register("leinas", () -> EntityType.Builder
                    .of(LeinasEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:leinas"));
    /**
     * Same humanoid settings as FLUDER.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NimbleEntity>> NIMBLE =
            ENTITIES.register("nimble", () -> EntityType.Builder
                    .of(NimbleEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:nimble"));

    // ── THEOCRACY ──
    public static final DeferredHolder<EntityType<?>, EntityType<ScriptureCaptainEntity>> SCRIPTURE_CAPTAIN =
            ENTITIES.register("scripture_captain", () -> EntityType.Builder
                    .of(ScriptureCaptainEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:scripture_captain"));

    /**
     * Same humanoid settings as SCRIPTURE_CAPTAIN.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ZesshiEntity>> ZESSHI =
            ENTITIES.register("zesshi", () -> EntityType.Builder
                    .of(ZesshiEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:zesshi"));

    /**
     * Same humanoid settings as SCRIPTURE_CAPTAIN.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GodkinBountyEntity>> GODKIN_BOUNTY =
            ENTITIES.register("godkin_bounty", () -> EntityType.Builder
                    .of(GodkinBountyEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:godkin_bounty"));

    /**
     * A 0.2 cube sent every 2 ticks within 6 chunks (96 blocks). The explicit type argument pins
     * the builder to BulletEntity. It has no attribute entry.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BulletEntity>> BULLET =
            ENTITIES.register("bullet", () -> EntityType.Builder
                    .<BulletEntity>of(BulletEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .clientTrackingRange(6)
                    .updateInterval(2)
                    .build("zalvoro:bullet"));

    /**
     * Tracked only within 4 chunks (64 blocks) and updated once a second, so clients see its
     * position refreshed less often than the bullet's.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownDaggerEntity>> THROWN_DAGGER =
            ENTITIES.register("thrown_dagger", () -> EntityType.Builder
                    .of(ThrownDaggerEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(4)
                    .updateInterval(20)
                    .build("zalvoro:thrown_dagger"));

    // ── LIZARDMAN CHIEFS ──
    /** One entity type per unique lizardman chief. */
    public static final DeferredHolder<EntityType<?>, EntityType<LizardChiefEntity>>
            ZARYUSU = chief(LizardChiefEntity.Chief.ZARYUSU, 0.6F, 1.95F),
            SHASURYU = chief(LizardChiefEntity.Chief.SHASURYU, 0.6F, 1.95F),
            CRUSCH = chief(LizardChiefEntity.Chief.CRUSCH, 0.6F, 1.95F),
            ZENBERU = chief(LizardChiefEntity.Chief.ZENBERU, 0.6F, 1.95F),
            KYUKU = chief(LizardChiefEntity.Chief.KYUKU, 0.6F, 1.95F),
            SUKYU = chief(LizardChiefEntity.Chief.SUKYU, 0.6F, 1.95F);

    /**
     * Registers one chief type whose eye height is derived from the given height: for the 1.95
     * used by all six chiefs, 1.95 × 0.87 gives an eye at about 1.70. Width and height are
     * parameters, so a chief can be resized without touching the others.
     */
    private static DeferredHolder<EntityType<?>, EntityType<LizardChiefEntity>> chief(
            LizardChiefEntity.Chief c, float w, float h) {
        // c.id is both the registry path and the build key, and the factory binds c into every
        // LizardChiefEntity it creates. Attributes per chief come from
        // LizardChiefEntity.attributes in the chief loop of onAttributeCreation.
        return ENTITIES.register(c.id, () -> EntityType.Builder
                .<LizardChiefEntity>of((t, l) -> new LizardChiefEntity(t, l, c), MobCategory.MONSTER)
                .sized(w, h).eyeHeight(h * 0.87F).clientTrackingRange(12)
                .build("zalvoro:" + c.id));
    }

    /**
     * Common humanoid settings.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MomoneEntity>> MOMONE =
            ENTITIES.register("momone", () -> EntityType.Builder
                    .of(MomoneEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).eyeHeight(1.7F)
                    .clientTrackingRange(12)
                    .build("zalvoro:momone"));

    /**
     * A 0.9 cube, fire immune, spawned by checkWildSummonSpawn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ElementalSkullEntity>> ELEMENTAL_SKULL =
            ENTITIES.register("elemental_skull", () -> EntityType.Builder
                    .of(ElementalSkullEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 0.9F).fireImmune()
                    .clientTrackingRange(10)
                    .build("zalvoro:elemental_skull"));

    // ── EVIL LORDS ──
    public static final DeferredHolder<EntityType<?>, EntityType<WrathEntity>> WRATH =
            ENTITIES.register("evil_lord_wrath", () -> EntityType.Builder
                    .of(WrathEntity::new, MobCategory.MONSTER)
                    .sized(1.5F, 4.2F)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .build("zalvoro:evil_lord_wrath"));
    /**
     * The registry path carries an evil_lord_ prefix that the field name lacks, so commands and
     * data use evil_lord_greed.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GreedEntity>> GREED =
            ENTITIES.register("evil_lord_greed", () -> EntityType.Builder
                    .of(GreedEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.8F)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .build("zalvoro:evil_lord_greed"));
    /**
     * The same evil_lord_ prefix applies here; the three lords share
     * EvilLordEntity.checkNetherSpawn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EnvyEntity>> ENVY =
            ENTITIES.register("evil_lord_envy", () -> EntityType.Builder
                    .of(EnvyEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 2.6F)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .build("zalvoro:evil_lord_envy"));

    /**
     * MISC and fire immune with attributes of its own, so it stays out of the spawn caps.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrinceObservationEntity>> PRINCE_OBSERVATION =
            ENTITIES.register("prince_observation", () -> EntityType.Builder
                    .of(PrinceObservationEntity::new, MobCategory.MISC)
                    .sized(1.0F, 3.2F)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .build("zalvoro:prince_observation"));

    /**
     * 5.5 by 10.5 and tracked to 256 blocks. Its natural spawns use checkWildSummonSpawn, so the
     * darkness rules there apply to this large box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DarkYoungEntity>> DARK_YOUNG =
            ENTITIES.register("dark_young", () -> EntityType.Builder
                    .of(DarkYoungEntity::new, MobCategory.MONSTER)
                    .sized(5.5F, 10.5F)
                    .clientTrackingRange(16)
                    .build("zalvoro:dark_young"));

    /**
     * Spawns through VictimAngelEntity.checkSpawn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VictimAngelEntity>> VICTIM_ANGEL =
            ENTITIES.register("victim_angel", () -> EntityType.Builder
                    .of(VictimAngelEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 1.45F).eyeHeight(1.1F)
                    .clientTrackingRange(10)
                    .build("zalvoro:victim_angel"));
    // ── ELVES ──
    public static final DeferredHolder<EntityType<?>, EntityType<ElfEntity>> ELF =
            ENTITIES.register("elf", () -> EntityType.Builder
                    .of(ElfEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:elf"));

    /**
     * Uses the merchant base attributes and MISC category, like the other race merchants.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ElfMerchantEntity>> ELF_MERCHANT =
            ENTITIES.register("elf_merchant", () -> EntityType.Builder
                    .of(ElfMerchantEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:elf_merchant"));

    /**
     * MISC with attributes from ElfChiefEntity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ElfChiefEntity>> ELF_CHIEF =
            ENTITIES.register("elf_chief", () -> EntityType.Builder
                    .of(ElfChiefEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:elf_chief"));

    // ── LYCANTHROPES ──
    public static final DeferredHolder<EntityType<?>, EntityType<LycanthropeEntity>> LYCANTHROPE =
            ENTITIES.register("lycanthrope", () -> EntityType.Builder
                    .of(LycanthropeEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:lycanthrope"));

    /**
     * Uses the merchant base attributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LycanthropeMerchantEntity>> LYCAN_MERCHANT =
            ENTITIES.register("lycan_merchant", () -> EntityType.Builder
                    .of(LycanthropeMerchantEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:lycan_merchant"));

    /**
     * MISC with attributes from LycanthropeChiefEntity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LycanthropeChiefEntity>> LYCAN_CHIEF =
            ENTITIES.register("lycan_chief", () -> EntityType.Builder
                    .of(LycanthropeChiefEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .build("zalvoro:lycan_chief"));

    /**
     * Updated every tick, blocked from /summon and tracked within 8 chunks. It has no attribute
     * entry.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SkyBoltEntity>> SKY_BOLT =
            ENTITIES.register("sky_bolt", () -> EntityType.Builder
                    .<SkyBoltEntity>of(SkyBoltEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .noSummon()
                    .build("zalvoro:sky_bolt"));

    /** Radius around a natural insectoid spawn that must hold no other insectoid. */
    private static final double INSECTOID_SOLITUDE = 64.0;

    /** Chance that a natural spawn passes when only the general mob rules allow it. */
    public static final float DAY_SPAWN_CHANCE = 0.30F;

    /**
     * Gives each living type its default attribute set. Every holder is read with get(), so this
     * must run after the register has fired. Types not put here (the projectiles, markers, seat,
     * coin and corpse) receive no attributes from this method. Some types reuse another class's
     * set, and some extend the merchant base with add calls that set the named attribute's base
     * value.
     */
    public static void onAttributeCreation(EntityAttributeCreationEvent event) {
        // The fully qualified class name names the same ElfEntity that is imported above.
        event.put(ELF.get(), com.zalvoro.elf.ElfEntity.createAttributes().build());
        // The elf merchant gets the shared merchant set rather than an elf-specific one.
        event.put(ELF_MERCHANT.get(), MerchantEntity.createAttributes().build());
        event.put(ELF_CHIEF.get(), com.zalvoro.elf.ElfChiefEntity.createAttributes().build());
        event.put(LYCANTHROPE.get(), com.zalvoro.lycan.LycanthropeEntity.createAttributes().build());
        event.put(LYCAN_MERCHANT.get(), MerchantEntity.createAttributes().build());
        event.put(LYCAN_CHIEF.get(), com.zalvoro.lycan.LycanthropeChiefEntity.createAttributes().build());
        // The entries from here on follow no particular order; the event keys each set by type, so
        // the order of the put calls does not matter.
        event.put(VICTIM_ANGEL.get(), VictimAngelEntity.createAttributes().build());
        event.put(DARK_YOUNG.get(), DarkYoungEntity.createAttributes().build());
        event.put(PRINCE_OBSERVATION.get(), PrinceObservationEntity.createAttributes().build());
        event.put(WRATH.get(), WrathEntity.createAttributes().build());
        event.put(GREED.get(), GreedEntity.createAttributes().build());
        event.put(ENVY.get(), EnvyEntity.createAttributes().build());
        event.put(ARCHANGEL_FLAME.get(), ArchangelFlameEntity.createAttributes().build());
        event.put(DOMINION_AUTHORITY.get(), DominionAuthorityEntity.createAttributes().build());
        event.put(DOOM_LORD.get(), DoomLordEntity.createAttributes().build());
        event.put(EINHERJAR.get(), EinherjarEntity.createAttributes().build());
        event.put(ELEMENTAL_SKULL.get(), ElementalSkullEntity.createAttributes().build());
        event.put(GREAT_TOMB_LORD.get(), GreatTombLordEntity.createAttributes().build());
        event.put(GEM_ELEMENTAL.get(), GemElementalEntity.createAttributes().build());
        event.put(GREAT_TOMB_SCEPTRE.get(), GreatTombSceptreEntity.createAttributes().build());
        event.put(SEBASTIAN.get(), SebastianEntity.createAttributes().build());
        event.put(SAKTEAR.get(), SaktearEntity.createAttributes().build());
        event.put(COCOTUS.get(), CocotusEntity.createAttributes().build());
        event.put(AURELLA.get(), AurellaEntity.createAttributes().build());
        event.put(MARELLO.get(), MarelloEntity.createAttributes().build());
        event.put(ARCHITECT.get(), ArchitectEntity.createAttributes().build());
        event.put(JALDABAOTH.get(), JaldabaothEntity.createAttributes().build());
        event.put(SCAPEGOAT.get(), ScapegoatEntity.createAttributes().build());
        event.put(SAKAARS_ACTOR.get(), SakaarsActorEntity.createAttributes().build());
        event.put(REFLECTANCE.get(), ReflectanceEntity.createAttributes().build());
        event.put(YURI.get(), YuriEntity.createAttributes().build());
        event.put(LUPUSREGINA.get(), LupusreginaEntity.createAttributes().build());
        event.put(NARBERAL.get(), NarberalEntity.createAttributes().build());
        event.put(SHIZU.get(), ShizuEntity.createAttributes().build());
        event.put(SOLUTION.get(), SolutionEntity.createAttributes().build());
        event.put(ENTOMA.get(), EntomaEntity.createAttributes().build());
        event.put(CLIMB.get(), ClimbEntity.createAttributes().build());
        event.put(BRAIN.get(), BrainEntity.createAttributes().build());
        event.put(STRONOFF.get(), StronoffEntity.createAttributes().build());
        // Blue Rose members share a class, so their stats are selected by member constant. Each
        // member's holder and constant must match, or one member would get another's stats.
        event.put(TINA.get(), BlueRoseEntity.attributes(BlueRoseEntity.Member.TINA).build());
        event.put(TIA.get(), BlueRoseEntity.attributes(BlueRoseEntity.Member.TIA).build());
        event.put(GAGARAN.get(), BlueRoseEntity.attributes(BlueRoseEntity.Member.GAGARAN).build());
        event.put(LAKYUS.get(), BlueRoseEntity.attributes(BlueRoseEntity.Member.LAKYUS).build());
        event.put(EVILEYE.get(), BlueRoseEntity.attributes(BlueRoseEntity.Member.EVILEYE).build());
        event.put(PLATINUM_ARMOR.get(), PlatinumArmorEntity.createAttributes().build());
        event.put(AZUTH.get(), AzuthEntity.createAttributes().build());
        event.put(MIRROR_BODY.get(), MirrorBodyEntity.createAttributes().build());
        event.put(NIGUN.get(), NigunEntity.createAttributes().build());
        event.put(SUNLIGHT_SCRIPTURE.get(), ScriptureEntity.createAttributes().build());
        event.put(NEIA.get(), NeiaEntity.createAttributes().build());
        event.put(DAVERNOCH.get(), DavernochEntity.createAttributes().build());
        event.put(PESHURIAN.get(), PeshurianEntity.createAttributes().build());
        event.put(EDSTROM.get(), EdstromEntity.createAttributes().build());
        event.put(MALMVIST.get(), MalmvistEntity.createAttributes().build());
        event.put(SUCCULENT.get(), SucculentEntity.createAttributes().build());
        event.put(ZERO.get(), ZeroEntity.createAttributes().build());
        event.put(FLUDER.get(), FluderEntity.createAttributes().build());
        event.put(BAZIWOOD.get(), BaziwoodEntity.createAttributes().build());
        event.put(LEINAS.get(), LeinasEntity.createAttributes().build());
        event.put(NIMBLE.get(), NimbleEntity.createAttributes().build());
        event.put(SCRIPTURE_CAPTAIN.get(), ScriptureCaptainEntity.createAttributes().build());
        event.put(ZESSHI.get(), ZesshiEntity.createAttributes().build());
        event.put(GODKIN_BOUNTY.get(), GodkinBountyEntity.createAttributes().build());
        // Pairs each chief holder with its constant so one put per chief picks the matching stat
        // set. Adding a chief needs both a field above and an entry here.
        for (var chief : java.util.List.of(
                Map.entry(ZARYUSU, LizardChiefEntity.Chief.ZARYUSU),
                Map.entry(SHASURYU, LizardChiefEntity.Chief.SHASURYU),
                Map.entry(CRUSCH, LizardChiefEntity.Chief.CRUSCH),
                Map.entry(ZENBERU, LizardChiefEntity.Chief.ZENBERU),
                Map.entry(KYUKU, LizardChiefEntity.Chief.KYUKU),
                Map.entry(SUKYU, LizardChiefEntity.Chief.SUKYU))) {
            // getKey() is the holder, resolved with get(); getValue() is the Chief constant passed
            // to LizardChiefEntity.attributes.
            event.put(chief.getKey().get(), LizardChiefEntity.attributes(chief.getValue()).build());
        }
        event.put(MOMONE.get(), MomoneEntity.createAttributes().build());
        event.put(KHAJIIT.get(), KhajiitEntity.createAttributes().build());
        event.put(CLEMENTINE.get(), ClementineEntity.createAttributes().build());
        event.put(LIZARDMAN.get(), LizardmanEntity.createAttributes().build());
        // The chieftain deliberately shares the plain lizardman's attribute set.
        event.put(LIZARDMAN_CHIEFTAIN.get(), LizardmanEntity.createAttributes().build());
        // The lizard trader gets the merchant base.
        event.put(LIZARD_TRADER.get(), MerchantEntity.createAttributes().build());
        event.put(DEATH_KNIGHT.get(), DeathKnightEntity.createAttributes().build());
        event.put(DEATH_WARRIOR.get(), DeathWarriorEntity.createAttributes().build());
        event.put(JACK_THE_RIPPER.get(), JackTheRipperEntity.createAttributes().build());
        event.put(HANZO.get(), HanzoEntity.createAttributes().build());
        event.put(CORPSE_COLLECTOR.get(), CorpseCollectorEntity.createAttributes().build());
        event.put(LICH.get(), LichEntity.createAttributes().build());
        event.put(SKELETON_SERVANT.get(), SkeletonServantEntity.createAttributes().build());
        // The three plain RacialMinionEntity types select stats by Kind, so IMP, MINOR_VAMPIRE and
        // MUD_ELEMENTAL each pass their own Kind.
        event.put(IMP.get(), RacialMinionEntity.createAttributes(RacialMinionEntity.Kind.IMP).build());
        // The shadow demon and brood spider have their own createAttributes methods instead.
        event.put(SHADOW_DEMON.get(), ShadowDemonEntity.createAttributes().build());
        event.put(BROOD_SPIDER.get(), BroodSpiderEntity.createAttributes().build());
        event.put(MINOR_VAMPIRE.get(), RacialMinionEntity.createAttributes(RacialMinionEntity.Kind.MINOR_VAMPIRE).build());
        event.put(MUD_ELEMENTAL.get(), RacialMinionEntity.createAttributes(RacialMinionEntity.Kind.MUD_ELEMENTAL).build());
        // Because beast() is an exhaustive switch with no default, BeastEntity.Kind holds exactly
        // the eleven listed kinds, so this loop covers each BeastEntity holder once. The white
        // dragon king is not a kind and is handled separately.
        for (BeastEntity.Kind kind : BeastEntity.Kind.values()) {
            // beast(kind) resolves the holder, and createAttributes(kind) picks that kind's stats.
            event.put(beast(kind), BeastEntity.createAttributes(kind).build());
        }
        // The skeleton warrior reuses the servant's attribute set.
        event.put(SKELETON_WARRIOR.get(), SkeletonServantEntity.createAttributes().build());
        event.put(REVENANT.get(), RevenantEntity.createAttributes().build());
        event.put(CUSTOM_NPC.get(), CustomNpcEntity.createAttributes().build());
        event.put(TROOP_GOBLIN.get(), TroopGoblinEntity.createAttributes().build());
        // The troop wolf takes vanilla wolf attributes unchanged.
        event.put(TROOP_WOLF.get(), net.minecraft.world.entity.animal.Wolf.createAttributes().build());
        event.put(MERCHANT.get(), MerchantEntity.createAttributes().build());
        event.put(HUMAN_GUARD.get(), HumanGuardEntity.createAttributes().build());
        event.put(HUMAN_COMMONER.get(), HumanCommonerEntity.createAttributes().build());
        // Starts from the merchant set and sets health, armour, damage, follow range and knockback
        // resistance for the lord.
        event.put(HUMAN_LORD.get(), MerchantEntity.createAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 80.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR, 6.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 6.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 24.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .build());
        // Same pattern as the lord but with damage 5, knockback resistance 0.3 and no armour
        // entry.
        event.put(VILLAGE_CHIEF.get(), MerchantEntity.createAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 80.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 5.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 24.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .build());
        event.put(DWARF.get(), DwarfEntity.createAttributes().build());
        event.put(DWARF_MERCHANT.get(), MerchantEntity.createAttributes().build());
        // The strongest merchant-based set: health 100, armour 10, damage 8, knockback resistance
        // 0.7.
        event.put(DWARF_CHIEF.get(), MerchantEntity.createAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 100.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR, 10.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 8.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 24.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE, 0.7)
                .build());
        event.put(GOBLIN.get(), GoblinEntity.createAttributes().build());
        event.put(OGRE.get(), OgreEntity.createAttributes().build());
        event.put(TROLL.get(), TrollEntity.createAttributes().build());
        event.put(WAR_TROLL.get(), WarTrollEntity.createAttributes().build());
        // The three brute merchants share one set: the merchant base with max health raised to 60.
        for (DeferredHolder<EntityType<?>, EntityType<BruteMerchantEntity>> merchant :
                List.of(GOBLIN_MERCHANT, OGRE_MERCHANT, TROLL_MERCHANT)) {
            // A fresh builder is created on each pass, so each type gets its own built supplier.
            event.put(merchant.get(), MerchantEntity.createAttributes()
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 60.0)
                    .build());
        }
        event.put(GORVAK.get(), GorvakEntity.createAttributes().build());
        event.put(GUU.get(), GuuEntity.createAttributes().build());
        event.put(INSECTOID.get(), InsectoidEntity.createAttributes().build());
        event.put(FROST_GIANT.get(), FrostGiantEntity.createAttributes().build());
        event.put(DOPPELGANGER.get(), DoppelgangerEntity.createAttributes().build());
        event.put(TALPIAN.get(), TalpianEntity.createAttributes().build());
        event.put(PE_RIYURO.get(), PeRiyuroEntity.createAttributes().build());
        // Put by itself because beast() and the kind loop do not cover it.
        event.put(WHITE_DRAGON_KING.get(), WhiteDragonKingEntity.createAttributes().build());
        // Walks the EnumMap in Tribe order; every tribesman gets the same TribesmanEntity set,
        // whatever its tribe or size.
        for (var holder : TRIBESMEN.values()) {
            event.put(holder.get(), TribesmanEntity.createAttributes().build());
        }
        // The tribe trader gets the merchant base, like the lizard trader.
        event.put(TRIBE_TRADER.get(), MerchantEntity.createAttributes().build());
    }

    /**
     * Attaches a natural spawn predicate to selected types. Every call uses ground placement on
     * the heightmap that skips leaves, and REPLACE drops any predicate already registered for that
     * type instead of combining with it. Types not named here get no placement from this method,
     * so their natural spawning is not governed by any rule in this class.
     */
    public static void onSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // The list's element type compiles only because GoblinEntity and OgreEntity are Monsters,
        // which checkDayOrNightSpawn requires.
        for (EntityType<? extends Monster> type : List.of(GOBLIN.get(), OGRE.get())) {
            event.register(type, SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    ModEntities::checkDayOrNightSpawn,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE);
        }
        // The skeleton warrior and revenant use the same day-or-night rule as the goblin and ogre.
        for (EntityType<? extends Monster> type : List.of(SKELETON_WARRIOR.get(), REVENANT.get())) {
            event.register(type, SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    ModEntities::checkDayOrNightSpawn,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE);
        }
        // Five undead types share the day-or-night rule; each is resolved with get() before
        // registration.
        for (EntityType<? extends Monster> type : List.of(DEATH_KNIGHT.get(), DEATH_WARRIOR.get(),
                LICH.get(), JACK_THE_RIPPER.get(), CORPSE_COLLECTOR.get())) {
            event.register(type, SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    ModEntities::checkDayOrNightSpawn,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE);
        }
        // Hanzo uses its own predicate from HanzoEntity.
        event.register(HANZO.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HanzoEntity::checkSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The imp and shadow demon share RacialMinionEntity.checkNetherSpawn.
        event.register(IMP.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                RacialMinionEntity::checkNetherSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(SHADOW_DEMON.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                RacialMinionEntity::checkNetherSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The brood spider has a predicate of its own rather than the racial minion one.
        event.register(BROOD_SPIDER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BroodSpiderEntity::checkSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The list type compiles only because the three lord classes extend EvilLordEntity; all
        // share its Nether check.
        for (EntityType<? extends EvilLordEntity> type : List.of(
                WRATH.get(), GREED.get(), ENVY.get())) {
            event.register(type, SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    EvilLordEntity::checkNetherSpawn,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE);
        }
        // Eight beasts spawn by the surface rule. NAGA and BASILISK get their own predicates
        // below, and ICE_DRAGON is not registered.
        for (EntityType<BeastEntity> type : List.of(
                FOREST_VENERABLE.get(), GRIFFIN.get(), FENRIR.get(),
                ITZAMNA.get(), HYDRA.get(), SOUL_EATER.get(), BICORN.get(),
                SKELETON_DRAGON.get())) {
            event.register(type, SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    BeastEntity::checkSurfaceSpawn,
                    RegisterSpawnPlacementsEvent.Operation.REPLACE);
        }
        // The mud elemental, dark young, doom lord, elemental skull and gem elemental all use
        // checkWildSummonSpawn, whose darkness test skips the Nether.
        event.register(MUD_ELEMENTAL.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ModEntities::checkWildSummonSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(DARK_YOUNG.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ModEntities::checkWildSummonSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(DOOM_LORD.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ModEntities::checkWildSummonSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ELEMENTAL_SKULL.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ModEntities::checkWildSummonSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(GEM_ELEMENTAL.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ModEntities::checkWildSummonSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The naga uses its own BeastEntity predicate instead of the surface one.
        event.register(NAGA.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BeastEntity::checkNagaSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The basilisk uses the desert predicate.
        event.register(BASILISK.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BeastEntity::checkDesertSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The minor vampire uses the night predicate, unlike the other racial minions.
        event.register(MINOR_VAMPIRE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                RacialMinionEntity::checkNightSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The talpian spawns through its cave predicate.
        event.register(TALPIAN.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                TalpianEntity::checkCaveSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Routed through checkTrollSpawn, which currently applies the same rule as
        // checkDayOrNightSpawn.
        event.register(TROLL.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ModEntities::checkTrollSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(VICTIM_ANGEL.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                VictimAngelEntity::checkSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The insectoid rule adds a crowding check on top of the day-or-night rule.
        event.register(INSECTOID.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ModEntities::checkInsectoidSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The frost giant spawns through its own predicate.
        event.register(FROST_GIANT.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                FrostGiantEntity::checkSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /** Day-or-night rules; natural spawns also need no other insectoid
     *  within {@link #INSECTOID_SOLITUDE} blocks. */
    public static boolean checkInsectoidSpawn(EntityType<? extends Monster> type,
            net.minecraft.world.level.ServerLevelAccessor level, MobSpawnType spawnType,
            net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // Any rejection by the day-or-night rule ends the check before the costlier entity search.
        if (!checkDayOrNightSpawn(type, level, spawnType, pos, random)) return false;
        // Only world spawning and chunk-generation spawning count as natural; spawners, eggs and
        // commands skip the crowding check.
        boolean natural = spawnType == MobSpawnType.NATURAL
                || spawnType == MobSpawnType.CHUNK_GENERATION;
        // AABB(pos) is the one-block cube at pos, and inflating it by 64 gives a 129-block box
        // from pos−64 to pos+65 on each axis. An insectoid 60 blocks east blocks the spawn, one 70
        // blocks east does not, and corners reach about 111 blocks diagonally, so the test is a
        // cube, not a sphere.
        return !natural || level.getEntitiesOfClass(InsectoidEntity.class,
                new AABB(pos).inflate(INSECTOID_SOLITUDE)).isEmpty();
    }

    /** Passes wherever the vanilla monster rules pass. Otherwise, outside
     *  peaceful and within the general mob rules, natural spawns need zero
     *  block light and pass with {@link #DAY_SPAWN_CHANCE}; other spawn
     *  types pass. Natural spawns never happen in mushroom biomes. */
    public static boolean checkDayOrNightSpawn(EntityType<? extends Monster> type,
            net.minecraft.world.level.ServerLevelAccessor level, MobSpawnType spawnType,
            net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // Natural means world spawning or chunk generation; every other spawn type skips the
        // mushroom, block-light and chance tests below.
        boolean natural = spawnType == MobSpawnType.NATURAL
                || spawnType == MobSpawnType.CHUNK_GENERATION;
        // Checked before the monster rules, so natural spawns fail in mushroom biomes even in
        // darkness that would otherwise qualify.
        if (natural && level.getBiome(pos).is(net.neoforged.neoforge.common.Tags.Biomes.IS_MUSHROOM)) {
            return false;
        }
        // Whenever the vanilla monster rules pass (not peaceful, dark enough, valid ground), the
        // spawn passes with no chance roll.
        if (Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random)) {
            return true;
        }
        // The fallback path repeats the peaceful test, because the monster rules may have failed
        // only for light.
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        // The general mob rules still demand a valid spot, so a lit day spawn cannot appear where
        // the ground itself is unsuitable.
        if (!Mob.checkMobSpawnRules(type, level, spawnType, pos, random)) return false;
        // Any block light, even from a single torch, rejects a natural spawn on this path;
        // sunlight alone does not.
        if (natural && level.getBrightness(LightLayer.BLOCK, pos) > 0) return false;
        // Non-natural spawns pass here. Natural ones draw a float in [0,1) and pass below 0.30, so
        // about three in ten daylight attempts on unlit ground succeed; the draw happens only on
        // this path.
        return !natural || random.nextFloat() < DAY_SPAWN_CHANCE;
    }

    /**
     * Gives the troll a predicate of its own; for now it only passes every argument through.
     */
    public static boolean checkTrollSpawn(EntityType<? extends Monster> type,
            net.minecraft.world.level.ServerLevelAccessor level, MobSpawnType spawnType,
            net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // Returns exactly what the day-or-night rule returns for the same arguments.
        return checkDayOrNightSpawn(type, level, spawnType, pos, random);
    }

    /** Outside peaceful and within the general mob rules. Natural spawns
     *  outside the Nether need darkness: raw light below 8, or zero block
     *  light while {@link com.zalvoro.worldgen.UndeadNights} keeps the
     *  spot dark. */
    public static boolean checkWildSummonSpawn(EntityType<? extends Mob> type,
            net.minecraft.world.level.ServerLevelAccessor level, MobSpawnType spawnType,
            net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // Peaceful rejects every spawn type here, including spawners and eggs.
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        // The general mob rules also apply to all spawn types.
        if (!Mob.checkMobSpawnRules(type, level, spawnType, pos, random)) return false;
        // Natural covers world spawning and chunk generation; other spawn types pass once the two
        // tests above pass.
        boolean natural = spawnType == MobSpawnType.NATURAL
                || spawnType == MobSpawnType.CHUNK_GENERATION;
        // The Nether is exempt from the darkness tests, so there only difficulty and mob rules
        // decide.
        if (!natural || level.getLevel().dimension() == Level.NETHER) return true;
        // Where UndeadNights reports the spot as always dark, only artificial light matters: block
        // light 0 passes, and any torch light fails.
        if (com.zalvoro.worldgen.UndeadNights.alwaysDark(level, pos)) {
            return level.getBrightness(LightLayer.BLOCK, pos) == 0;
        }
        // Passing 0 applies no time-of-day darkening, so sky light counts at full value. A spot
        // open to the sky reads 15 and fails even at night, while a covered spot with raw light 5
        // passes.
        return level.getRawBrightness(pos, 0) < 8;
    }

    /**
     * Maps each kind to its holder's registered type. The switch has no default, so it must list
     * every Kind constant and fails to compile when a kind is added without a case. Calling it
     * before registration fails at the get() call.
     */
    public static EntityType<BeastEntity> beast(BeastEntity.Kind kind) {
        // Each case returns get() on a holder, so the result is the same registered instance every
        // time.
        return switch (kind) {
            // The VENERABLE kind maps to the FOREST_VENERABLE holder, whose name differs from the
            // kind.
            case VENERABLE -> FOREST_VENERABLE.get();
            case GRIFFIN -> GRIFFIN.get();
            case NAGA -> NAGA.get();
            case BASILISK -> BASILISK.get();
            case ICE_DRAGON -> ICE_DRAGON.get();
            case SKELETON_DRAGON -> SKELETON_DRAGON.get();
            case BICORN -> BICORN.get();
            case FENRIR -> FENRIR.get();
            case ITZAMNA -> ITZAMNA.get();
            case HYDRA -> HYDRA.get();
            case SOUL_EATER -> SOUL_EATER.get();
        };
    }

    /**
     * Private so the class is used only through its static members.
     */
    private ModEntities() {}
}
