package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.monster.OgreEntity;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.NpcGraveyard;
import com.zalvoro.rpg.NpcRegistry;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RacialForm;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.Skill;
import com.zalvoro.rpg.SubRace;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A player-created NPC follower. It is either a humanoid with a player {@link Race} and an
 *  optional {@link SubRace} lineage, or one of the creature {@link Body} models. It belongs to
 *  an owner, obeys movement/stance orders, fights per its class, and carries worn gear, a bag
 *  and learned arts. */
public class CustomNpcEntity extends PathfinderMob implements IOwnedMinion, HasLineage {

    /** Bundled player-style skins, selected by index. Indices persist in save data. */
    public static final String[] SKINS = {"steve", "alex", "ari", "efe", "kai", "makena", "noor",
            "sunny", "zuri"};
    /** Bundled mod skins: every name under the base folder, then the same names under the
     *  {@code godkin/} subfolder. */
    public static final String[] MOD_SKINS = modSkins();

    public static final int SKIN_OWNER = -1;  // inherit the owner player's actual skin
    public static final int SKIN_CUSTOM = -2; // use the uploaded PNG (getSkinPng)
    public static final int MODE_FOLLOW = 0, MODE_PATROL = 1, MODE_WANDER = 2;
    /** Stance: Aggressive (default) auto-targets hostiles; Neutral only fights back. */
    public static final int STANCE_AGGRESSIVE = 0, STANCE_NEUTRAL = 1;
    /** Follow distance bands: Close, Normal, Far. */
    public static final int FOLLOW_CLOSE = 0, FOLLOW_NORMAL = 1, FOLLOW_FAR = 2;
    /** Start-follow and stop-follow distances per follow band. */
    private static final float[] FOLLOW_START = {5f, 8f, 14f};
    private static final float[] FOLLOW_STOP = {2f, 3f, 9f};
    public static final int PATROL_RADIUS = 20;
    /** Level of a victim NPC. */
    public static final int VICTIM_LEVEL = 35;
    /** Share of normal spell damage that a victim's casts deal. */
    public static final float VICTIM_SPELL_FACTOR = 0.25f;
    public static final int NPC_MAX_LEVEL = 100;
    public static final int GUILD_LEVEL_BUDGET = 2750;
    /** Player level required to master NPCs. */
    public static final int NPC_MASTER_MIN_LEVEL = 80;
    public static final int MAX_SKIN_BYTES = 65536;
    public static final int MAX_TITLE_LENGTH = 32;

    /** True when the player has reached the master level. */
    public static boolean canMaster(net.minecraft.world.entity.player.Player player) {
        return player.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA).getLevel()
                >= NPC_MASTER_MIN_LEVEL;
    }

    // The model bodies. A created NPC picks one (or NONE to be a plain humanoid). Each carries
    // its own size, base stats and skin count.
    public enum Body {
        /** The plain humanoid — no body; identity comes from the Race/SubRace lineage. */
        NONE("", 0.6f, 1.80f, 1.62f, 20.0, 2.0, 0.0, 0.30, 0.0, 0.0, 1),
        GOBLIN("goblin", 0.6f, 1.95f, 1.65f, 12.0, 2.5, 0.0, 0.30, 0.0, 0.0, 1),
        OGRE("ogre", 1.4f, 2.70f, 2.40f, 60.0, 9.0, 4.0, 0.24, 0.7, 1.5, OgreEntity.SKIN_NAMES.length),
        TROLL("troll", 1.6f, 3.40f, 3.00f, 100.0, 12.0, 6.0, 0.25, 1.0, 1.0, 1),
        VICTIM("victim_angel", 0.8f, 1.45f, 1.10f, 14.0, 0.5, 0.0, 0.24, 0.0, 0.0, 1);

        public final String id;
        public final float width, height, eyeHeight;
        /** Base max-health (before class + level scaling). */
        public final double health;
        /** Base attack damage. */
        public final double damage;
        /** Base armor. */
        public final double armor;
        /** Base movement speed. */
        public final double speed;
        /** Knockback resistance (0–1). */
        public final double knockbackResistance;
        /** Attack knockback. */
        public final double attackKnockback;
        /** Number of skin index values this body supports. */
        public final int skins;

        Body(String id, float width, float height, float eyeHeight, double health, double damage,
                double armor, double speed, double knockbackResistance, double attackKnockback,
                int skins) {
            this.id = id; this.width = width; this.height = height; this.eyeHeight = eyeHeight;
            this.health = health; this.damage = damage; this.armor = armor; this.speed = speed;
            this.knockbackResistance = knockbackResistance; this.attackKnockback = attackKnockback;
            this.skins = skins;
        }

        @Nullable public static Body byId(String id) {
            // The empty id of NONE never matches, so a blank stored id resolves to null rather
            // than NONE.
            for (Body b : values()) if (!b.id.isEmpty() && b.id.equals(id)) return b;
            return null;
        }

        /** Lineage identity of this model body. */
        public String lineageId() { return "body:" + id; }

        /** Resolve a stored {@link #lineageId()} back to a model body, if it names one. */
        @Nullable public static Body byLineageId(@Nullable String lineageId) {
            return lineageId == null || !lineageId.startsWith("body:") ? null
                    : byId(lineageId.substring("body:".length()));
        }

        /** This body's display name (its entity-type name). */
        public net.minecraft.network.chat.Component displayName() {
            return net.minecraft.network.chat.Component.translatable("entity.zalvoro." + id);
        }

        /** The body's passives text. */
        public net.minecraft.network.chat.Component passives() {
            return net.minecraft.network.chat.Component.translatable("screen.zalvoro.npc.body." + id);
        }

        /** Stat points per level for this body; 0 means the race rate applies. */
        public int statPointsPerLevel() {
            return switch (this) {
                case GOBLIN, OGRE, TROLL -> 2;
                case VICTIM -> 3;
                default -> 0;
            };
        }

        /** The skin this body draws ({@code ""} for the humanoid) for a skin index. */
        public String skinName(int skinIndex) {
            return switch (this) {
                case GOBLIN -> "goblin";
                // floorMod keeps any stored index valid for the ogre skin table.
                case OGRE -> OgreEntity.SKIN_NAMES[Math.floorMod(skinIndex, skins)];
                case TROLL -> "troll";
                case VICTIM -> "victim_angel";
                default -> "";
            };
        }

        /** The entity type of this body, or {@code null} for the humanoid. */
        @Nullable public net.minecraft.world.entity.EntityType<?> entityType() {
            return switch (this) {
                case GOBLIN -> com.zalvoro.registry.ModEntities.GOBLIN.get();
                case OGRE -> com.zalvoro.registry.ModEntities.OGRE.get();
                case TROLL -> com.zalvoro.registry.ModEntities.TROLL.get();
                case VICTIM -> com.zalvoro.registry.ModEntities.VICTIM_ANGEL.get();
                default -> null;
            };
        }
    }

    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_SLIM =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_LEVEL =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_RACE =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.STRING);
    /** SubRace id, or "" for none. */
    private static final EntityDataAccessor<String> DATA_SUBRACE =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_CLASS =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_TITLE =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STANCE =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.INT);
    /** Body id, or "" for the plain humanoid. */
    private static final EntityDataAccessor<String> DATA_BODY =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.STRING);
    /** The follow distance band ({@link CustomNpcEntity#FOLLOW_CLOSE}/{@code NORMAL}/{@code FAR}). */
    private static final EntityDataAccessor<Integer> DATA_FOLLOW =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.INT);
    /** The shapeshift form ({@code RacialForm} id, "" = base model), synced to the client. */
    private static final EntityDataAccessor<String> DATA_FORM =
            SynchedEntityData.defineId(CustomNpcEntity.class, EntityDataSerializers.STRING);

    /** Ticks a form lingers after the NPC stops fighting. */
    public static final int FORM_LINGER = 200;
    private long formUntil;

    private static final ResourceLocation STAT_HP =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_health");
    private static final ResourceLocation STAT_DMG =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_damage");
    private static final ResourceLocation STAT_ARMOR =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_armor");
    private static final ResourceLocation STAT_TOUGH =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_toughness");
    private static final ResourceLocation STAT_SPEED =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_speed");
    private static final ResourceLocation STAT_SCALE =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_scale");
    private static final ResourceLocation STAT_KB =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_knockback_resistance");
    private static final ResourceLocation STAT_ATK_KB =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_attack_knockback");
    private static final ResourceLocation STAT_PHY_ATK =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_phy_atk");
    private static final ResourceLocation STAT_PHY_DEF =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_phy_def");
    private static final ResourceLocation STAT_DODGE =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_dodge");
    private static final ResourceLocation STAT_MAG_ATK =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_mag_atk");
    private static final ResourceLocation STAT_MAG_DEF =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_mag_def");
    private static final ResourceLocation STAT_RESIST =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_resist");
    private static final ResourceLocation STAT_SPECIAL =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "npc_special");

    /** The station set by a patrol order; the NPC stays within {@link #PATROL_RADIUS} of it.
     *  Persisted. */
    @Nullable private BlockPos guardPos;
    /** Ticks until the next heal. */
    private int healCooldown = 0;
    /** Custom uploaded skin (PNG bytes) when one was set. Persisted. */
    @Nullable private byte[] skinPng;
    /** The NPC's carried bag. Persisted. */
    public static final int BAG_SIZE = 9;
    private final SimpleContainer bag = new SimpleContainer(BAG_SIZE);
    private final int[] skillWeights = new int[Skill.values().length];
    private final Set<String> learnedArts = new java.util.LinkedHashSet<>();
    /** The gear tick's per-key "ready at tick" map. Not persisted. */
    private final java.util.Map<String, Long> gearCooldowns = new java.util.HashMap<>();

    /** Expands the bundled human-skin folder and file names. */
    private static String[] modSkins() {
        String[] folders = {"", "godkin/"};
        String[] names = {"guard_0", "guard_1", "guard_2", "guard_3", "priest_0", "priest_1",
                "mage_0", "mage_1", "lord", "merchant_alchemist", "merchant_arcanist",
                "merchant_armorer", "merchant_weaponsmith"};
        String[] out = new String[folders.length * names.length];
        int i = 0;
        for (String f : folders) {
            // This yields 2 * 13 = 26 entries; the order matters because indices persist.
            for (String n : names) out[i++] = "human/" + f + n;
        }
        return out;
    }

    public CustomNpcEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Followers drop no experience.
        this.xpReward = 0; // followers drop no experience
        // Let the navigation open doors so followers don't stall at them.
        if (this.getNavigation() instanceof GroundPathNavigation nav) {
            nav.setCanOpenDoors(true);
        }
        this.setPersistenceRequired(); // never despawn — it's a follower
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ARMOR, 0.0)
                .add(ModAttributes.SPELL_POWER)
                .add(ModAttributes.MAGIC_RESISTANCE)
                .add(ModAttributes.PHYSICAL_POWER)
                .add(ModAttributes.PHYSICAL_RESISTANCE)
                .add(ModAttributes.DODGE_CHANCE)
                .add(ModAttributes.STATUS_RESISTANCE)
                .add(ModAttributes.SPECIAL_POWER);
    }

    /** Spawn an NPC in front of the owner from a created design and register it. With a body
     *  other than {@link Body#NONE} the sub-race and custom skin are ignored. */
    public static CustomNpcEntity spawn(ServerPlayer owner, String name, String title,
            @Nullable SubRace subRace, Body body, RpgClass rpgClass, int npcLevel,
            int skinIndex, boolean slim, @Nullable byte[] skinPng, int[] skillWeights) {
        CustomNpcEntity npc = new CustomNpcEntity(ModEntities.CUSTOM_NPC.get(), owner.level());
        Vec3 pos = owner.position().add(owner.getLookAngle().multiply(2.0, 0, 2.0));
        npc.moveTo(pos.x, owner.getY(), pos.z, owner.getYRot() + 180f, 0f);
        npc.setOwnerUUID(owner.getUUID());
        if (body != Body.NONE) {
            npc.entityData.set(DATA_BODY, body.id);
            npc.entityData.set(DATA_RACE, com.zalvoro.rpg.Race.HUMAN.id);
            npc.entityData.set(DATA_SUBRACE, "");
            // floorMod keeps the index within the body's skin count, including negative input,
            // e.g. -1 with 3 skins becomes 2.
            skinIndex = Math.floorMod(skinIndex, body.skins);
            skinPng = null; // model bodies draw their own texture, not a custom skin
        } else if (subRace != null) {
            npc.entityData.set(DATA_RACE, subRace.race.id);
            npc.entityData.set(DATA_SUBRACE, subRace.id);
        }
        // This must run after DATA_BODY is set, because getDefaultDimensions reads the body.
        npc.refreshDimensions(); // apply a model body's size
        npc.entityData.set(DATA_CLASS, rpgClass.id);
        npc.entityData.set(DATA_TITLE, title);
        // An uploaded PNG overrides the index with SKIN_CUSTOM; skinPng was cleared above for
        // model bodies.
        npc.entityData.set(DATA_SKIN, skinPng != null ? SKIN_CUSTOM : skinIndex);
        npc.entityData.set(DATA_SLIM, slim);
        // The level is clamped to 1..NPC_MAX_LEVEL; the load path applies the same rule.
        npc.entityData.set(DATA_LEVEL, Math.max(1, Math.min(NPC_MAX_LEVEL, npcLevel)));
        npc.skinPng = skinPng;
        // Extra weights are dropped and missing ones stay 0.
        System.arraycopy(skillWeights, 0, npc.skillWeights, 0,
                Math.min(skillWeights.length, npc.skillWeights.length));
        npc.setCustomName(Component.literal(name));
        npc.setCustomNameVisible(true);
        // refreshStats needs the body, race, class, level and weights set first. Health is then
        // filled to the new maximum.
        npc.refreshStats();
        npc.setHealth(npc.getMaxHealth());
        owner.level().addFreshEntity(npc);
        // Registration happens after addFreshEntity, so the registry records the NPC's final UUID.
        NpcRegistry.get(owner.server).add(owner.getUUID(), npc.getUUID());
        NpcRegistry.get(owner.server).setLevel(npc.getUUID(), npc.getNpcLevel());
        if (owner.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, npc.getX(), npc.getY() + 1.0,
                    npc.getZ(), 40, 0.4, 0.8, 0.4, 0.2);
        }
        owner.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.6f, 1.2f);
        return npc;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_SLIM, false);
        builder.define(DATA_LEVEL, 1);
        builder.define(DATA_RACE, com.zalvoro.rpg.Race.HUMAN.id);
        builder.define(DATA_SUBRACE, "");
        builder.define(DATA_CLASS, RpgClass.WARRIOR.id);
        builder.define(DATA_TITLE, "");
        builder.define(DATA_MODE, MODE_FOLLOW);
        builder.define(DATA_STANCE, STANCE_AGGRESSIVE);
        builder.define(DATA_BODY, "");
        builder.define(DATA_FOLLOW, FOLLOW_NORMAL);
        builder.define(DATA_FORM, "");
    }

    /** The form the NPC currently holds. */
    public RacialForm form() {
        return RacialForm.byId(entityData.get(DATA_FORM));
    }

    /** The form this NPC's lineage may take: the crimson dragonoid's, archdemon's or werewolf's
     *  form ability once the NPC's level meets the spell's required level, else none. */
    public RacialForm reachableForm() {
        // Creature bodies have no lineage race, so they never reach a form, even if a sub-race id
        // is stored.
        SubRace line = lineageRace() == null ? null : getLineage();
        if (line == null) return RacialForm.NONE;
        String ability = line == com.zalvoro.rpg.SubRace.CRIMSON_DRAGONOID ? "draconic_form"
                : line == com.zalvoro.rpg.SubRace.ARCHDEMON ? "demonic_form"
                : line.isWerewolf() ? "wolf_form" : null;
        if (ability == null) return RacialForm.NONE;
        com.zalvoro.magic.Spell spell = com.zalvoro.magic.Spells.get(ability);
        // An unknown spell id also means no form.
        if (spell == null || getNpcLevel() < spell.requiredLevel()) return RacialForm.NONE;
        return switch (ability) {
            case "draconic_form" -> RacialForm.DRAGON;
            case "demonic_form" -> RacialForm.DEMON;
            default -> RacialForm.WOLF;
        };
    }

    /** Drive the transform each second: take the form while fighting, drop it once the
     *  linger window has passed, and keep the form's attributes and effects in step. */
    private void tickForm() {
        com.zalvoro.rpg.RacialForm can = reachableForm();
        com.zalvoro.rpg.RacialForm cur = form();
        long now = level().getGameTime();
        boolean fighting = getTarget() != null && getTarget().isAlive();
        // Each check while fighting pushes the deadline out again, so the form lasts FORM_LINGER
        // ticks after the last fight check.
        if (fighting) formUntil = now + FORM_LINGER;
        // A form that has become unreachable, e.g. after a level drop, is dropped at once even
        // inside the linger window.
        com.zalvoro.rpg.RacialForm want = (can != com.zalvoro.rpg.RacialForm.NONE
                && now < formUntil) ? can : com.zalvoro.rpg.RacialForm.NONE;
        if (want != cur) {
            entityData.set(DATA_FORM, want.id);
            if (want != com.zalvoro.rpg.RacialForm.NONE
                    && level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.0, getZ(), 20,
                        0.4, 0.6, 0.4, 0.03);
                level().playSound(null, getX(), getY(), getZ(),
                        want == com.zalvoro.rpg.RacialForm.WOLF ? SoundEvents.WOLF_HOWL
                        : want == com.zalvoro.rpg.RacialForm.DRAGON ? SoundEvents.ENDER_DRAGON_GROWL
                        : SoundEvents.BLAZE_AMBIENT,
                        SoundSource.NEUTRAL, 1.0f, 0.9f);
            }
        }
        // Re-applied every second, so a lapsed form sheds its attributes here.
        com.zalvoro.rpg.DragonoidTraits.formAttributes(this,
                want == com.zalvoro.rpg.RacialForm.DRAGON);
        com.zalvoro.rpg.LycanthropeTraits.formAttributes(this,
                want == com.zalvoro.rpg.RacialForm.WOLF, getNpcLevel());
        if (want == com.zalvoro.rpg.RacialForm.DEMON) {
            addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, 40, 1, false, false, true));
        } else if (want == com.zalvoro.rpg.RacialForm.WOLF) {
            // Wolf form: night vision and a slow heal.
            addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.NIGHT_VISION, 400, 0, true, false, false));
            // This runs on the 20-tick form check, so the condition only holds every other call.
            // That works out to 1 heal every 40 ticks.
            if (tickCount % 40 == 0 && getHealth() < getMaxHealth()) {
                heal(1.0f);
            }
        }
    }

    // ===== The model bodies: size and traits. ==================================================

    @Override
    public net.minecraft.world.entity.EntityDimensions getDefaultDimensions(net.minecraft.world.entity.Pose pose) {
        Body b = getBody();
        if (b == Body.NONE) return super.getDefaultDimensions(pose);
        return net.minecraft.world.entity.EntityDimensions.scalable(b.width, b.height)
                .withEyeHeight(b.eyeHeight);
    }

    /** Model bodies use their creature's loot table; dwarf and lizardman lineages use those
     *  races' tables; everything else uses the default. */
    @Override
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable>
            getDefaultLootTable() {
        net.minecraft.world.entity.EntityType<?> like = switch (getBody()) {
            case GOBLIN, OGRE, TROLL, VICTIM -> getBody().entityType();
            default -> switch (getRace()) {
                case DWARF -> com.zalvoro.registry.ModEntities.DWARF.get();
                case LIZARDMAN -> com.zalvoro.registry.ModEntities.LIZARDMAN.get();
                default -> null;
            };
        };
        return like != null ? like.getDefaultLootTable() : super.getDefaultLootTable();
    }

    /** Undead-like lineages take healing as harm and harm as healing. */
    @Override
    public boolean isInvertedHealAndHarm() {
        com.zalvoro.rpg.Race race = lineageRace();
        return race != null && race.isUndeadLike();
    }

    /** The demon lineage is fire immune. */
    @Override
    public boolean fireImmune() {
        return lineageRace() == com.zalvoro.rpg.Race.DEMON || super.fireImmune();
    }

    /** Undead-like lineages cannot receive POISON or REGENERATION. */
    @Override
    public boolean canBeAffected(net.minecraft.world.effect.MobEffectInstance effect) {
        if (isInvertedHealAndHarm() && (effect.getEffect()
                .equals(net.minecraft.world.effect.MobEffects.POISON)
                || effect.getEffect()
                .equals(net.minecraft.world.effect.MobEffects.REGENERATION))) {
            return false;
        }
        return super.canBeAffected(effect);
    }

    /** The victim takes no fall damage; goblins take half. */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier,
            net.minecraft.world.damagesource.DamageSource source) {
        if (getBody() == Body.VICTIM) return false;
        if (getBody() == Body.GOBLIN) multiplier *= 0.5f;
        return super.causeFallDamage(fallDistance, multiplier, source);
    }

    /** Last tick a troll was on fire; troll regeneration waits 100 ticks after burning. */
    private int lastBurnTick = -1000;

    /** Body and lineage passives, run every 2 s: troll regeneration (paused by fire), true
     *  vampire healing out of sunlight, wood-elf forest blessing, archdemon ally aura. */
    private void tickPassives() {
        Body body = getBody();
        if (body == Body.TROLL) {
            if (isOnFire()) lastBurnTick = tickCount;
            // Regeneration waits more than 100 ticks after the last burning check. The starting
            // value of -1000 lets a fresh troll regenerate at once.
            if (tickCount - lastBurnTick > 100 && getHealth() < getMaxHealth()) {
                heal(getMaxHealth() * 0.04f); // 4 % every 2 s once out of flame
            }
            // Trolls skip the lineage passives altogether.
            return;
        }
        com.zalvoro.rpg.SubRace line = getLineage();
        if (line == null) return;
        switch (line) {
            // Heals while not in sunlight.
            case TRUE_VAMPIRE -> {
                // Rain or water counts as shade even during daylight under open sky.
                boolean sunlit = level().isDay() && level().canSeeSky(blockPosition())
                        && !isInWaterRainOrBubble();
                if (!sunlit && getHealth() < getMaxHealth()) {
                    heal(2f);
                }
            }
            // Regeneration and speed in forest, jungle and taiga biomes.
            case WOOD_ELF -> {
                var biome = level().getBiome(blockPosition());
                if (biome.is(net.minecraft.tags.BiomeTags.IS_FOREST)
                        || biome.is(net.minecraft.tags.BiomeTags.IS_JUNGLE)
                        || biome.is(net.minecraft.tags.BiomeTags.IS_TAIGA)) {
                    addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.REGENERATION, 60, 0, true, false, false));
                    addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 60, 0, true, false, false));
                }
            }
            // Strength and resistance for allies within 16 blocks.
            case ARCHDEMON -> {
                for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(16.0),
                        cand -> cand != this && cand.isAlive() && AllyUtil.isAlly(this, cand))) {
                    e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, 60, 0, true, false, false));
                    e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 60, 0, true, false, false));
                }
            }
            default -> {}
        }
    }

    // ===== Mounts ==============================================================================

    /** Mount the nearest rideable, unridden beast owned by this NPC's owner within 16 blocks.
     *  Returns true if now riding (or already riding). */
    public boolean mountNearestBeast() {
        if (isPassenger()) return true;
        java.util.UUID owner = getOwnerUUID();
        if (owner == null) return false;
        BeastEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (BeastEntity b : level().getEntitiesOfClass(BeastEntity.class,
                getBoundingBox().inflate(16.0),
                beast -> beast.isAlive() && beast.kind().rideable()
                        && owner.equals(beast.getOwnerUUID()) && beast.getPassengers().isEmpty())) {
            double d = distanceToSqr(b);
            if (d < bestD) { bestD = d; best = b; }
        }
        if (best == null) return false;
        getNavigation().stop();
        // Navigation was already stopped, so a failed mount leaves the NPC idle until its goals
        // restart.
        if (!startRiding(best)) return false;
        // The mount follows while the NPC follows; otherwise it takes command 2.
        best.setMountCommand(getMode() == MODE_FOLLOW ? 0 : 2);
        return true;
    }

    /** Re-issue the mount command after a mode change. No-op when not riding a beast. */
    private void orderMount() {
        if (getVehicle() instanceof BeastEntity b) {
            b.setMountCommand(getMode() == MODE_FOLLOW ? 0 : 2);
        }
    }

    public int getNpcLevel() {
        return entityData.get(DATA_LEVEL);
    }

    public int getSkin() {
        return entityData.get(DATA_SKIN);
    }

    public boolean isSlim() {
        return entityData.get(DATA_SLIM);
    }

    public int getMode() {
        return entityData.get(DATA_MODE);
    }

    public int getStance() {
        return entityData.get(DATA_STANCE);
    }

    /** True iff the body is {@link Body#VICTIM}. */
    public boolean isVictim() {
        return getBody() == Body.VICTIM;
    }

    /** The creature body this NPC wears, or {@link Body#NONE} for the plain humanoid
     *  (also when the stored id is blank or unknown). */
    public Body getBody() {
        Body b = Body.byId(entityData.get(DATA_BODY));
        return b == null ? Body.NONE : b;
    }

    /** Set the movement order. Patrol tethers the NPC to its current position; the legacy
     *  wander id is treated as patrol. */
    public void setOrder(int newMode) {
        // MODE_WANDER never gets stored; it is folded into patrol.
        if (newMode == MODE_WANDER) newMode = MODE_PATROL;
        entityData.set(DATA_MODE, newMode);
        if (newMode == MODE_PATROL) {
            // The station is the NPC's block position at the moment of the order.
            guardPos = blockPosition().immutable();
            restrictTo(guardPos, PATROL_RADIUS);
        } else {
            guardPos = null;
            clearRestriction();
        }
        getNavigation().stop();
        orderMount();
    }

    /** Set the stance; going neutral drops any target that isn't the last attacker. */
    public void setStance(int stance) {
        entityData.set(DATA_STANCE, stance);
        // The target is kept only if it is the last mob that hurt the NPC.
        if (stance == STANCE_NEUTRAL && getTarget() != null && getTarget() != getLastHurtByMob()) {
            setTarget(null);
        }
    }

    /** The follow band, clamped to {@link #FOLLOW_CLOSE}..{@link #FOLLOW_FAR}. */
    public int getFollowDistance() {
        // Clamping also guards the FOLLOW_START and FOLLOW_STOP lookups against bad synced or
        // saved values.
        return Math.max(0, Math.min(FOLLOW_FAR, entityData.get(DATA_FOLLOW)));
    }

    public void setFollowDistance(int d) {
        d = Math.max(0, Math.min(FOLLOW_FAR, d));
        entityData.set(DATA_FOLLOW, d);
        getNavigation().stop(); // apply the new distance promptly
    }

    /** The distances FollowOwnerGoal starts and stops following at. */
    public float followStart() {
        return FOLLOW_START[getFollowDistance()];
    }

    public float followStop() {
        return FOLLOW_STOP[getFollowDistance()];
    }

    /** Return the NPC's worn gear, bag and Curios items to the player. Whatever doesn't fit in
     *  the inventory drops at the NPC's feet. */
    public void returnEquipment(ServerPlayer player) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack eq = getItemBySlot(slot);
            if (eq.isEmpty()) continue;
            // The copy goes to the player or to the ground, and the slot is cleared afterwards
            // either way.
            if (!player.getInventory().add(eq.copy())) {
                spawnAtLocation(eq.copy());
            }
            setItemSlot(slot, ItemStack.EMPTY);
        }
        for (int i = 0; i < bag.getContainerSize(); i++) {
            ItemStack s = bag.removeItemNoUpdate(i);
            // removeItemNoUpdate takes the stack out of the bag whether or not it fits in the
            // player's inventory.
            if (!s.isEmpty() && !player.getInventory().add(s)) spawnAtLocation(s); // full pack → feet
        }
        // The Curios slots empty too.
        top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(this).ifPresent(inv ->
                inv.getCurios().values().forEach(stacks -> {
                    var handler = stacks.getStacks();
                    for (int i = 0; i < handler.getSlots(); i++) {
                        ItemStack s = handler.getStackInSlot(i);
                        if (!s.isEmpty()) {
                            handler.setStackInSlot(i, ItemStack.EMPTY);
                            if (!player.getInventory().add(s)) spawnAtLocation(s);
                        }
                    }
                }));
        player.displayClientMessage(
                Component.translatable("message.zalvoro.npc_unequipped", getDisplayName()),
                true);
    }

    /** The NPC's carried bag. */
    public SimpleContainer getBag() {
        return bag;
    }

    /** The art ids this NPC has learned, as an unmodifiable view. */
    public Set<String> learnedArts() {
        return java.util.Collections.unmodifiableSet(learnedArts);
    }

    public boolean learnArt(String id) {
        return learnedArts.add(id);
    }

    /** Gear-tick bookkeeping: {@code true} once the key's cooldown has elapsed
     *  (a missing entry reads as ready). */
    public boolean ready(String key, long tick) {
        return gearCooldowns.getOrDefault(key, 0L) <= tick;
    }

    /** Gear-tick bookkeeping: mark the key ready again after {@code ticks}. */
    public void cool(String key, long tick, int ticks) {
        gearCooldowns.put(key, tick + ticks);
    }

    /** True when any stack in the bag matches. */
    public boolean hasInBag(java.util.function.Predicate<ItemStack> test) {
        for (int i = 0; i < bag.getContainerSize(); i++) {
            if (test.test(bag.getItem(i))) return true;
        }
        return false;
    }

    public static boolean fitsSlot(ItemStack stack, EquipmentSlot slot) {
        EquipmentSlot natural = slotFor(stack);
        if (natural == slot) return true;
        // Main-hand items may also go in the off hand.
        return slot == EquipmentSlot.OFFHAND && natural == EquipmentSlot.MAINHAND;
    }

    public String getTitle() {
        return entityData.get(DATA_TITLE);
    }

    @Nullable
    public byte[] getSkinPng() {
        return skinPng;
    }

    public Race getRace() {
        Race r = Race.byId(entityData.get(DATA_RACE));
        return r == null ? Race.HUMAN : r;
    }

    /** The race whose traits this NPC carries, or {@code null} for a creature {@link Body}. */
    @Nullable
    public Race lineageRace() {
        return getBody() == Body.NONE ? getRace() : null;
    }

    /** The NPC's sub-race, or {@code null} if none or if the stored id doesn't belong to its
     *  race. */
    @Override
    @Nullable
    public SubRace getLineage() {
        SubRace s = SubRace.byId(entityData.get(DATA_SUBRACE));
        return s != null && s.race == getRace() ? s : null;
    }

    /** Sets the lineage and its race together. */
    @Override
    public void setLineage(@Nullable SubRace lineage) {
        entityData.set(DATA_SUBRACE, lineage == null ? "" : lineage.id);
        if (lineage != null) entityData.set(DATA_RACE, lineage.race.id);
    }

    /** Total stat points earned at this NPC's level. */
    public int totalSkillPoints() {
        return totalSkillPoints(getNpcLevel(), getRace(), getBody());
    }

    /** Stat points for a level: the body's per-level rate if it has one, else the race's. */
    public static int totalSkillPoints(int level, com.zalvoro.rpg.Race race, Body body) {
        int perLevel = body.statPointsPerLevel();
        // Level 1 earns nothing; max(0, ...) also keeps a level of 0 or below from going negative.
        return Math.max(0, level - 1) * (perLevel > 0 ? perLevel : Leveling.pointsPerLevel(race));
    }

    /** Rank in a skill: the skill's share of the total points by its weight, capped at the
     *  skill's creature max rank. With no weights set every rank is 0. */
    public int skillRank(Skill skill) {
        int sum = 0;
        // Negative weights count as 0 here and in the numerator below.
        for (int w : skillWeights) sum += Math.max(0, w);
        // With no positive weight there is nothing to divide by, so every rank reads as 0.
        if (sum <= 0) return 0;
        // Integer share of the total points by weight, rounded down. For example, level 11 with 2
        // points per level gives 20 points; weights 3 of 4 give 20 * 3 / 4 = 15 before the
        // creature cap.
        int rank = totalSkillPoints() * Math.max(0, skillWeights[skill.ordinal()]) / sum;
        return Math.min(rank, skill.creatureMaxRank());
    }

    /** Map weights from the old "SkillWeights" layout onto the current skills. */
    private void legacyWeights(int[] old) {
        // The index order matches the old save layout, where both the second and the last old
        // slots feed MP. Weights add up rather than overwrite.
        Skill[] to = {Skill.HP, Skill.MP, Skill.MAG_DEF, Skill.PHY_ATK, Skill.PHY_DEF, Skill.AGILITY,
                Skill.MAG_ATK, Skill.MP};
        for (int i = 0; i < Math.min(old.length, to.length); i++) {
            skillWeights[to[i].ordinal()] += Math.max(0, old[i]);
        }
    }

    /** Hand this NPC to a new owner: move it between owners in the registry, reset it to
     *  follow and clear its combat targets. */
    public void transferTo(net.minecraft.server.level.ServerPlayer newOwner) {
        java.util.UUID old = getOwnerUUID();
        if (old != null) {
            com.zalvoro.rpg.NpcRegistry.get(newOwner.server).remove(old, getUUID());
        }
        setOwnerUUID(newOwner.getUUID());
        com.zalvoro.rpg.NpcRegistry.get(newOwner.server).add(newOwner.getUUID(), getUUID());
        com.zalvoro.rpg.NpcRegistry.get(newOwner.server).setLevel(getUUID(), getNpcLevel());
        setOrder(MODE_FOLLOW);
        setTarget(null);
        setLastHurtByMob(null);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.WITCH, getX(), getY() + 1.0, getZ(), 30,
                    0.4, 0.8, 0.4, 0.1);
        }
    }

    public RpgClass getRpgClass() {
        RpgClass c = RpgClass.byId(entityData.get(DATA_CLASS));
        return c == null ? RpgClass.WARRIOR : c;
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() {
        return entityData.get(DATA_OWNER).orElse(null);
    }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) {
        entityData.set(DATA_OWNER, Optional.ofNullable(uuid));
    }

    /** Re-derive stats from level + class + race + sub-race (or body) + skill ranks. Called on
     *  spawn and on load. */
    public void refreshStats() {
        int lv = getNpcLevel() - 1;
        Race race = getRace();
        SubRace sub = getLineage();
        RpgClass cls = getRpgClass();
        double sh = sub == null ? 0 : sub.health;
        double sd = sub == null ? 0 : sub.damage;
        double sa = sub == null ? 0 : sub.armor;
        double st = sub == null ? 0 : sub.toughness;
        double ss = sub == null ? 0 : sub.speed;
        double scale = sub != null ? sub.scale : SubRace.defaultScale(race);

        Body body = getBody();
        double bh = race.health + sh;
        double bd = race.damage + sd;
        double ba = race.armor + sa;
        double bt = race.toughness + st;
        double bs = race.speed + ss;
        double bk = 0;
        if (body != Body.NONE) { // a model body replaces the race/sub-race values
            // Health and damage are stored as offsets from the base attributes (20 and 2), so
            // ADD_VALUE yields the body's own totals, e.g. troll 100 - 20 = 80 on top of 20.
            bh = body.health - 20; bd = body.damage - 2; ba = body.armor;
            bt = 0;
            // Converts the body's absolute speed into an ADD_MULTIPLIED_BASE bonus on the 0.30
            // base, e.g. ogre 0.24 / 0.30 - 1 = -0.2, so the result is 0.30 * 0.8 = 0.24.
            bs = body.speed / 0.30 - 1.0; // speed as a multiplier on the base 0.30
            // Scale is zeroed so the Attributes.SCALE modifier is removed; the body's size comes
            // from getDefaultDimensions instead.
            bk = body.knockbackResistance; scale = 0; // the model sets the size
        }

        int hpPts = skillRank(Skill.HP);
        int agi = skillRank(Skill.AGILITY);

        setStat(Attributes.MAX_HEALTH, STAT_HP,
                bh + cls.healthPerLevel * lv + lv * 0.5 + hpPts * Skill.HP.perPoint,
                AttributeModifier.Operation.ADD_VALUE);
        setStat(Attributes.ATTACK_DAMAGE, STAT_DMG,
                bd + cls.damagePerLevel * lv + lv * 0.1, AttributeModifier.Operation.ADD_VALUE);

        // PHY_ATK rank: a multiplier on attack damage plus the same value as physical power.
        double physical = skillRank(Skill.PHY_ATK) * Skill.PHY_ATK.perPoint;
        setStat(Attributes.ATTACK_DAMAGE, STAT_PHY_ATK, physical,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setStat(ModAttributes.PHYSICAL_POWER, STAT_PHY_ATK, physical,
                AttributeModifier.Operation.ADD_VALUE);
        setStat(Attributes.ARMOR, STAT_ARMOR,
                ba + cls.armorPerLevel * lv + lv * 0.1, AttributeModifier.Operation.ADD_VALUE);
        setStat(Attributes.ARMOR_TOUGHNESS, STAT_TOUGH,
                bt + hpPts * 0.1, AttributeModifier.Operation.ADD_VALUE);
        setStat(Attributes.MOVEMENT_SPEED, STAT_SPEED,
                bs + agi * Skill.AGILITY.perPoint,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        setStat(ModAttributes.PHYSICAL_RESISTANCE, STAT_PHY_DEF,
                skillRank(Skill.PHY_DEF) * Skill.PHY_DEF.perPoint, AttributeModifier.Operation.ADD_VALUE);
        setStat(ModAttributes.DODGE_CHANCE, STAT_DODGE,
                agi * 0.0025, AttributeModifier.Operation.ADD_VALUE);
        setStat(ModAttributes.SPELL_POWER, STAT_MAG_ATK,
                skillRank(Skill.MAG_ATK) * Skill.MAG_ATK.perPoint, AttributeModifier.Operation.ADD_VALUE);
        setStat(ModAttributes.MAGIC_RESISTANCE, STAT_MAG_DEF,
                skillRank(Skill.MAG_DEF) * Skill.MAG_DEF.perPoint, AttributeModifier.Operation.ADD_VALUE);
        setStat(ModAttributes.STATUS_RESISTANCE, STAT_RESIST,
                skillRank(Skill.RESIST) * Skill.RESIST.perPoint, AttributeModifier.Operation.ADD_VALUE);
        setStat(ModAttributes.SPECIAL_POWER, STAT_SPECIAL,
                skillRank(Skill.SPECIAL) * Skill.SPECIAL.perPoint, AttributeModifier.Operation.ADD_VALUE);

        setStat(Attributes.SCALE, STAT_SCALE, scale, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        setStat(Attributes.KNOCKBACK_RESISTANCE, STAT_KB, bk, AttributeModifier.Operation.ADD_VALUE);
        setStat(Attributes.ATTACK_KNOCKBACK, STAT_ATK_KB,
                body.attackKnockback, AttributeModifier.Operation.ADD_VALUE);

        // Keeps current health within a max health that has just been lowered, e.g. after a body
        // or level change.
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }

    private void setStat(Holder<Attribute> holder, ResourceLocation id, double value,
                         AttributeModifier.Operation op) {
        AttributeInstance inst = getAttribute(holder);
        if (inst == null) return;
        // The old modifier is always removed first, so calling this again replaces the value
        // instead of stacking it.
        inst.removeModifier(id);
        // A near-zero value adds no modifier at all, so the attribute falls back to its base
        // value.
        if (Math.abs(value) > 1.0E-6) inst.addPermanentModifier(new AttributeModifier(id, value, op));
    }

    /** Base spell damage: grows with level, scaled by the NPC's spell power. */
    public float spellDamage() {
        // Level 10 gives (3 + 3) = 6, multiplied by the spell-power factor.
        return (3.0F + getNpcLevel() * 0.3F) * SpellHelper.power(this);
    }

    /** Ticks between casts — MP rank shortens it, down to half. */
    public int castCooldown() {
        // The ticks shrink by 0.5 % per MP rank, with the reduction capped at 50 %. Rank 40 gives
        // 30 * 0.8 = 24 ticks; rank 100 or more gives 15, which is also the floor.
        return Math.max(15, Math.round(30f * (1f - Math.min(0.5f, skillRank(Skill.MP) * 0.005f))));
    }

    /** An art's cooldown, shortened by SPECIAL rank (minimum 20 ticks). */
    public int artCooldown(int base) {
        // For example, base 200 with a SPECIAL bonus of 1.0 gives 200 / 2 = 100 ticks; the result
        // never goes below 20.
        return Math.max(20, Math.round(base / (1.0f + skillRank(Skill.SPECIAL)
                * (float) Skill.SPECIAL.perPoint)));
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new HealAlliesGoal());
        goalSelector.addGoal(2, new CastSpellGoal());
        // This shares priority 2 with CastSpellGoal; the ranged flag decides which one can run.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true) {
            @Override
            public boolean canUse() {
                return !getRpgClass().ranged() && super.canUse();
            }
        });
        goalSelector.addGoal(3, new OpenDoorGoal(this, true));
        goalSelector.addGoal(4, new FollowOwnerGoal(this, this, 1.15,
                this::followStart, this::followStop, 28f,
                () -> getMode() == MODE_FOLLOW));
        // Patrol: return to the station when there is no target.
        goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 1.0) {
            @Override
            public boolean canUse() {
                return getMode() == MODE_PATROL && getTarget() == null && super.canUse();
            }
        });
        // Stroll around unless following.
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8) {
            @Override
            public boolean canUse() {
                return getMode() != MODE_FOLLOW && super.canUse();
            }
        });
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Defending the owner outranks assisting the owner, which outranks retaliation and
        // auto-targeting.
        targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Auto-targeting only in the aggressive stance.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> getStance() == STANCE_AGGRESSIVE
                        && AllyUtil.autoTarget(this, e)));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) return;
        if (healCooldown > 0) healCooldown--;
        // Register this NPC's level if the registry doesn't know it yet.
        if (tickCount % 100 == 0 && getOwnerUUID() != null
                && level() instanceof net.minecraft.server.level.ServerLevel sl) {
            var reg = com.zalvoro.rpg.NpcRegistry.get(sl.getServer());
            if (!reg.hasLevel(getUUID())) reg.setLevel(getUUID(), getNpcLevel());
        }
        if (tickCount % 40 == 0) tickPassives();
        if (tickCount % 20 == 0 && !isVictim()) tickForm();
        // Victims skip forms and gear.
        if (tickCount % 5 == 0 && !isVictim()) NpcGear.tick(this);
        if (tickCount % 40 == 0 && getTarget() == null && getHealth() < getMaxHealth()) {
            // This heals only while the NPC has no target: for example, 3.5 HP every 2 s at level
            // 50.
            heal(1.0F + getNpcLevel() * 0.05F);   // slow out-of-combat recovery
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the owner can interact; everyone else falls through to PASS.
        if (!player.getUUID().equals(getOwnerUUID())) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        // Empty hand: shift+right-click returns the gear and bag (server), else the client
        // opens the order screen.
        if (held.isEmpty()) {
            if (player.isShiftKeyDown()) {
                if (player instanceof ServerPlayer sp) returnEquipment(sp);
            } else if (level().isClientSide) {
                BeastClientBridge.openNpcOrders(this);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Equipping only runs on the server; the client just reports success.
        if (level().isClientSide) return InteractionResult.SUCCESS;

        // A victim can't be equipped.
        if (isVictim()) {
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.victim_no_gear", getDisplayName()), true);
            return InteractionResult.PASS;
        }
        EquipmentSlot slot = slotFor(held);
        if (slot != null) {
            // Equip by item type, returning whatever was in the slot.
            ItemStack old = getItemBySlot(slot);
            if (!old.isEmpty() && !player.getInventory().add(old.copy())) {
                spawnAtLocation(old.copy());
            }
            // Exactly one item is equipped. In creative mode the held stack is not shrunk.
            setItemSlot(slot, held.copyWithCount(1));
            // A drop chance above 1 makes the equipped item always drop on death.
            setDropChance(slot, 2.0F);
            if (!player.getAbilities().instabuild) held.shrink(1);
            player.displayClientMessage(
                    Component.translatable("message.zalvoro.npc_equipped", getDisplayName()), true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** The equipment slot an item belongs in, by its type, or null. */
    @Nullable
    private static EquipmentSlot slotFor(ItemStack stack) {
        if (stack.getItem() instanceof net.minecraft.world.item.ArmorItem armor) {
            return armor.getEquipmentSlot();
        }
        if (stack.getItem() instanceof net.minecraft.world.item.ShieldItem) {
            return EquipmentSlot.OFFHAND;
        }
        if (stack.getItem() instanceof net.minecraft.world.item.TieredItem
                || stack.getItem() instanceof net.minecraft.world.item.TridentItem
                || stack.getItem() instanceof net.minecraft.world.item.MaceItem) {
            return EquipmentSlot.MAINHAND;
        }
        // Magic foci, wands and orbs go in the main hand too.
        if (stack.getItem() instanceof com.zalvoro.item.ManaFocus
                || stack.getItem() instanceof com.zalvoro.item.FireballWandItem
                || stack.getItem() instanceof com.zalvoro.item.DeathOrbItem) {
            return EquipmentSlot.MAINHAND;
        }
        return null;
    }
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage from a shielded source is blocked unless it bypasses invulnerability.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /** Never despawn. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void die(DamageSource source) {
        // Record an owned NPC's first death in the graveyard.
        if (!level().isClientSide && !dead && getOwnerUUID() != null && level() instanceof ServerLevel yardLevel) {
            NpcGraveyard.get(yardLevel.getServer()).record(this);
        }
        // Drop the bag's contents.
        if (!level().isClientSide) {
            for (int i = 0; i < bag.getContainerSize(); i++) {
                ItemStack item = bag.removeItemNoUpdate(i);
                if (!item.isEmpty()) spawnAtLocation(item);
            }
        }
        // The curse is told whether the NPC had an owner.
        if (!level().isClientSide && isVictim() && !dead) {
            VictimCurse.unleash(this, source, getOwnerUUID() != null);
        }
        // Remove it from the owner's roster and tell the owner.
        if (!level().isClientSide && getOwnerUUID() != null && level() instanceof ServerLevel server) {
            NpcRegistry.get(server.getServer()).remove(getOwnerUUID(), getUUID());
            Player owner = getOwnerPlayer();
            if (owner != null) {
                owner.sendSystemMessage(Component.translatable("message.zalvoro.npc_died",
                        getDisplayName()).withStyle(ChatFormatting.RED));
            }
        }
        // The registry and graveyard work runs before super.die sets the dead flag.
        super.die(source);
    }

    /** Never attack an ally. */
    @Override
    public boolean canAttack(LivingEntity target) {
        if (AllyUtil.isAlly(this, target)) return false;
        return super.canAttack(target);
    }

    @Override
    public boolean isAlliedTo(net.minecraft.world.entity.Entity other) {
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        UUID owner = getOwnerUUID();
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Skin", getSkin());
        tag.putBoolean("Slim", isSlim());
        tag.putInt("NpcLevel", getNpcLevel());
        tag.putString("Race", getRace().id);
        tag.putString("SubRace", entityData.get(DATA_SUBRACE));
        tag.putString("Class", getRpgClass().id);
        tag.putString("Title", getTitle());
        tag.putInt("Mode", getMode());
        tag.putInt("Stance", getStance());
        tag.putInt("FollowDistance", getFollowDistance());
        tag.putString("Body", entityData.get(DATA_BODY));
        tag.putString("Form", entityData.get(DATA_FORM));
        if (skinPng != null) tag.putByteArray("SkinPng", skinPng);
        tag.putIntArray("StatWeights", skillWeights);
        net.minecraft.nbt.ListTag arts = new net.minecraft.nbt.ListTag();
        for (String id : learnedArts) arts.add(net.minecraft.nbt.StringTag.valueOf(id));
        tag.put("LearnedArts", arts);
        if (guardPos != null) tag.put("GuardPos", NbtUtils.writeBlockPos(guardPos));
        tag.put("Bag", bag.createTag(registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setOwnerUUID(tag.hasUUID("Owner") ? tag.getUUID("Owner") : null);
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
        entityData.set(DATA_SLIM, tag.getBoolean("Slim"));
        entityData.set(DATA_LEVEL, Math.max(1, Math.min(NPC_MAX_LEVEL, tag.getInt("NpcLevel"))));
        entityData.set(DATA_RACE, tag.getString("Race"));
        entityData.set(DATA_SUBRACE, tag.getString("SubRace"));
        entityData.set(DATA_CLASS, tag.getString("Class"));
        entityData.set(DATA_TITLE, tag.getString("Title"));
        // A saved wander order reads back as patrol.
        entityData.set(DATA_MODE, tag.getInt("Mode") == 2 ? 1 : tag.getInt("Mode"));
        entityData.set(DATA_STANCE, tag.getInt("Stance"));
        entityData.set(DATA_FOLLOW, tag.contains("FollowDistance")
                ? tag.getInt("FollowDistance") : FOLLOW_NORMAL); // absent → Normal
        entityData.set(DATA_BODY, tag.getString("Body")); // absent → humanoid
        entityData.set(DATA_FORM, tag.getString("Form")); // absent → base model
        // Dimensions depend on the body, which was just read.
        refreshDimensions();
        skinPng = tag.contains("SkinPng") ? tag.getByteArray("SkinPng") : null;
        // Weights are reset first, so neither the legacy path nor a shorter saved array leaves
        // stale values behind.
        java.util.Arrays.fill(skillWeights, 0);
        if (tag.contains("StatWeights")) {
            int[] w = tag.getIntArray("StatWeights");
            System.arraycopy(w, 0, skillWeights, 0, Math.min(w.length, skillWeights.length));
        } else {
            legacyWeights(tag.getIntArray("SkillWeights")); // older saves
        }
        learnedArts.clear();
        net.minecraft.nbt.ListTag arts = tag.getList("LearnedArts", 8); // 8 = TAG_STRING
        for (int i = 0; i < arts.size(); i++) learnedArts.add(arts.getString(i));
        guardPos = NbtUtils.readBlockPos(tag, "GuardPos").orElse(null);
        // 9 is the list tag type and 10 is compound entries.
        if (tag.contains("Bag", 9)) bag.fromTag(tag.getList("Bag", 10), registryAccess());
        if (getMode() == MODE_PATROL) { // restore the patrol tether
            // An old patrol save without a station is tethered to the NPC's current position.
            if (guardPos == null) guardPos = blockPosition().immutable();
            restrictTo(guardPos, PATROL_RADIUS);
        }
        // Stats are re-derived from the loaded fields; attribute modifiers are not trusted as
        // saved.
        refreshStats();
    }

    /** Ranged attack goal for ranged classes: keeps within range of the target and, with line
     *  of sight, fires an arrow (ranger) or a class spell projectile every
     *  {@link CustomNpcEntity#castCooldown()} ticks. */
    private class CastSpellGoal extends Goal {
        private int cooldown = 0;

        CastSpellGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = getTarget();
            return getRpgClass().ranged() && t != null && t.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t == null) return;
            getLookControl().setLookAt(t, 30F, 30F);
            double dist = distanceToSqr(t);
            boolean sees = getSensing().hasLineOfSight(t);
            // Close in when farther than 12 blocks or without line of sight.
            if (dist > 144D || !sees) {
                getNavigation().moveTo(t, 1.1);
            } else {
                getNavigation().stop();
            }
            // Pre-decrementing means the first cast comes right away, since the cooldown starts at
            // 0. After that the count keeps running even while out of sight or range. 324 is 18
            // squared.
            if (--cooldown > 0 || !sees || dist >= 324D            // 18-block cast range
                    || hasEffect(ModEffects.ARCANE_SILENCE)) return;
            cooldown = castCooldown();
            if (getRpgClass() == RpgClass.RANGER) {
                // A vanilla arrow with a slight arc, a third of the spell damage.
                net.minecraft.world.entity.projectile.Arrow arrow =
                        new net.minecraft.world.entity.projectile.Arrow(level(), CustomNpcEntity.this,
                                new ItemStack(net.minecraft.world.item.Items.ARROW), null);
                double dx = t.getX() - getX();
                double dz = t.getZ() - getZ();
                // Aims at a third of the target's height and adds 0.2 of the horizontal distance
                // to arc the arrow against gravity.
                double dy = t.getY(0.33D) - arrow.getY() + Math.sqrt(dx * dx + dz * dz) * 0.2D;
                arrow.shoot(dx, dy, dz, 2.4F, 2.0F);
                arrow.setBaseDamage(spellDamage() / 3.0);
                // Arrows fired by the NPC cannot be picked up, so no free items come from them.
                arrow.pickup = net.minecraft.world.entity.projectile.AbstractArrow.Pickup.DISALLOWED;
                level().addFreshEntity(arrow);
                swing(InteractionHand.MAIN_HAND);
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.SKELETON_SHOOT,
                        SoundSource.NEUTRAL, 0.8f, 1.0f);
            } else {
                // The projectile kind follows the class.
                SpellProjectile.Kind kind = switch (getRpgClass()) {
                    case NECROMANCER -> SpellProjectile.Kind.NEGATIVE;
                    case PRIEST -> SpellProjectile.Kind.HOLY;
                    default -> SpellProjectile.Kind.MAGIC_ARROW;
                };
                // A victim always casts HOLY.
                if (isVictim()) kind = SpellProjectile.Kind.HOLY;
                Vec3 dir = t.getBoundingBox().getCenter().subtract(getEyePosition());
                float damage = spellDamage();
                // +20% NEGATIVE damage with a usable NECROMANCY weapon in the main hand.
                if (kind == SpellProjectile.Kind.NEGATIVE
                        && getMainHandItem().getItem() instanceof com.zalvoro.item.gear.RpgWeaponItem st
                        && st.getDef().traits().contains(com.zalvoro.item.gear.WeaponDef.Trait.NECROMANCY)
                        && com.zalvoro.item.ItemLevels.meetsRequirement(CustomNpcEntity.this, getMainHandItem())) {
                    damage *= 1.2f;
                }
                if (isVictim()) damage *= VICTIM_SPELL_FACTOR;
                SpellProjectile.shoot(CustomNpcEntity.this, kind, damage, dir, 1.2F, t);
                swing(InteractionHand.MAIN_HAND);
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.EVOKER_CAST_SPELL,
                        SoundSource.NEUTRAL, 0.6f, 1.4f);
            }
        }
    }

    /** A priest or paladin heals the first ally within 10 blocks below 60% health. The
     *  paladin's cooldown is longer than the priest's. */
    private class HealAlliesGoal extends Goal {
        @Override
        public boolean canUse() {
            if (getRpgClass() != RpgClass.PRIEST && getRpgClass() != RpgClass.PALADIN) return false;
            if (isVictim()) return false;
            if (healCooldown > 0) return false;
            return findWounded() != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Returning false ends the goal after start(), so each activation heals once;
            // healCooldown then gates the next activation.
            return false; // one heal per activation
        }

        @Override
        public void start() {
            LivingEntity wounded = findWounded();
            if (wounded == null) return;
            float amount = 4.0F + getNpcLevel() * 0.2F;
            SpellHelper.heal(wounded, amount);
            // The cooldown counts down in aiStep: 200 ticks for a paladin, 80 for a priest.
            healCooldown = getRpgClass() == RpgClass.PALADIN ? 200 : 80;

            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.HEART,
                        wounded.getX(), wounded.getY() + wounded.getBbHeight(), wounded.getZ(),
                        5, 0.3, 0.3, 0.3, 0.0);
            }
            swing(InteractionHand.MAIN_HAND);
        }

        /** The first ally within 10 blocks below 60% health, or null. */
        @Nullable
        private LivingEntity findWounded() {
            for (LivingEntity e : SpellHelper.alliesAround(CustomNpcEntity.this, 10.0)) {
                // The first match in the ally list wins, not the most wounded.
                if (e.getHealth() < e.getMaxHealth() * 0.6F) return e;
            }
            return null;
        }
    }

}
