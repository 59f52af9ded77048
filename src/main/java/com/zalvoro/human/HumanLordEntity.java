/*
 * A merchant mob that acts as a realm lord and hands players daily missions. It spawns with a
 * random name index, a faction and a four-block home radius, and builds its gold display name from
 * translation keys. On the server, interacting sends an open-screen payload listing the offers
 * from HuntQuestGenerator, each flagged as done or not for that player. A clicked index either
 * delivers a fetch errand at once or starts a hunt through HuntQuests. Completions are stored per
 * player as a packed day-and-bitmask long, merged with pending hunt results whenever they are
 * read, and saved under "Hunts"; taking damage sets idle guards within 48 blocks on the attacker.
 */
package com.zalvoro.human;

import com.zalvoro.economy.Economy;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.TeamManager;
import com.zalvoro.human.quest.HuntQuestGenerator;
import com.zalvoro.human.quest.HuntQuests;
import com.zalvoro.lizard.quest.QuestOffer;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.network.payload.OpenQuestsPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.AdventurerRank;
import com.zalvoro.rpg.ClassedMob;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.LivingHatred;
import com.zalvoro.rpg.MobTalents;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The named lord of a human realm. He is not protected, fights back in melee,
 * calls nearby guards when struck, and hands the player daily missions —
 * hunts and fetch errands — each worth coin and xp.
 */
public class HumanLordEntity extends MerchantEntity implements FactionMember, ClassedMob {
    /**
     * Raw name index, synced to clients; it is read through getNameIndex, which wraps it into 0 to
     * NAMES-1, so an out-of-range saved value still picks a valid key.
     */
    private static final EntityDataAccessor<Integer> DATA_NAME =
            SynchedEntityData.defineId(HumanLordEntity.class, EntityDataSerializers.INT);
    /**
     * Faction id string, empty until setFaction runs; every read resolves it again through
     * Faction.byId.
     */
    private static final EntityDataAccessor<String> DATA_FACTION =
            SynchedEntityData.defineId(HumanLordEntity.class, EntityDataSerializers.STRING);

    /**
     * The distinct lord names (entity.zalvoro.human_lord.name.&lt;i&gt;).
     */
    public static final int NAMES = 10;

    /** Quest completions: player UUID -> (epoch day << 8) | bitmask of done types. */
    private final Map<UUID, Long> completions = new HashMap<>();

    public HumanLordEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Spawn a human lord at {@code pos}. */
    public static HumanLordEntity spawn(ServerLevelAccessor level, BlockPos pos, float yaw) {
        // Delegates with no sub-race and, through the next overload, Faction.FREE.
        return spawn(level, pos, yaw, null);
    }

    public static HumanLordEntity spawn(ServerLevelAccessor level, BlockPos pos, float yaw, @Nullable SubRace sub) {
        return spawn(level, pos, yaw, sub, Faction.FREE);
    }

    public static HumanLordEntity spawn(ServerLevelAccessor level, BlockPos pos, float yaw, @Nullable SubRace sub, Faction faction) {
        HumanLordEntity lord = new HumanLordEntity(ModEntities.HUMAN_LORD.get(), level.getLevel());
        // Centres the lord on the block by adding 0.5 on x and z; the head yaw is set too, so body
        // and head face the same way.
        lord.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
        lord.setYHeadRot(yaw);
        // The name index must be set before setFaction below, because on the server setFaction
        // calls refreshLook, which reads it to build the custom name.
        lord.entityData.set(DATA_NAME, level.getRandom().nextInt(NAMES));
        lord.setMerchantType(MerchantType.LORD);
        // Keeps the lord within 4 blocks of its spawn block.
        lord.restrictTo(pos, 4);
        lord.setLineage(sub);
        lord.setFaction(faction);
        level.addFreshEntityWithPassengers(lord);
        return lord;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_NAME, 0);
        builder.define(DATA_FACTION, "");
    }

    @Override
    public Faction getFaction() {
        // Resolved on each call rather than cached, so a synced change on the client takes effect
        // at once.
        return Faction.byId(entityData.get(DATA_FACTION));
    }

    /** Holy Kingdom lords are paladins; all others are commanders. */
    @Override
    public RpgClass rpgClass() {
        return getFaction() == Faction.HOLY_KINGDOM ? RpgClass.PALADIN : RpgClass.COMMANDER;
    }

    @Override
    public void setFaction(Faction faction) {
        entityData.set(DATA_FACTION, faction.id);
        // The custom name is only rebuilt on the server; clients receive it through the entity's
        // synced custom name.
        if (!level().isClientSide) refreshLook();
    }

    /** Which name this lord is known by. */
    protected void setNameIndex(int nameIndex) {
        entityData.set(DATA_NAME, nameIndex);
    }

    public int getNameIndex() {
        // floorMod keeps the result non-negative: a stored 13 gives 3 and a stored -3 gives 7.
        return Math.floorMod(entityData.get(DATA_NAME), NAMES);
    }

    /** Lang-key prefix for this lord's name and title — "entity.zalvoro.&lt;x&gt;". */
    protected String nameKeyPrefix() {
        // Subclasses override this to use their own name and title keys.
        return "entity.zalvoro.human_lord";
    }

    @Override
    protected void refreshLook() {
        super.refreshLook();
        Component name = Component.translatable(nameKeyPrefix() + ".name." + getNameIndex());
        // Argland lords always use the human_lord councillor key, even in subclasses with a
        // different prefix; the name inside it still comes from the prefix.
        String title = getFaction() == Faction.ARGLAND
                ? "entity.zalvoro.human_lord.councillor" : nameKeyPrefix() + ".title";
        Component full = Component.translatable(title, name);
        // Only the base prefix gets the faction's named() wrapping; subclasses keep the plain
        // title.
        if (nameKeyPrefix().equals("entity.zalvoro.human_lord")) full = getFaction().named(full);
        this.setCustomName(full.copy().withStyle(ChatFormatting.GOLD));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        // Rerolls the name index and reapplies the LORD type and the 4-block radius around the
        // current position for spawns that go through finalizeSpawn.
        entityData.set(DATA_NAME, random.nextInt(NAMES));
        setMerchantType(MerchantType.LORD);
        restrictTo(blockPosition(), 4);
        MobTalents.roll(this, random);
        return result;
    }

    // ---- quests ---------------------------------------------------------------

    private long today() {
        // A day is 24000 ticks, so day time 50000 gives day 2; the mission mask resets when this
        // number changes.
        return level().getDayTime() / 24000L;
    }

    private static int bit(QuestOffer.Type type) {
        // Types from HUNT_GOBLINS onward get one bit each by their offset: a type three places
        // after it maps to 1 << 3 = 8. Types declared before HUNT_GOBLINS all clamp to bit 0. The
        // stored mask keeps eight bits, so offsets 0 to 7 fit.
        return 1 << Math.max(0, type.ordinal() - QuestOffer.Type.HUNT_GOBLINS.ordinal());
    }

    /** Today's completed-missions mask for {@code player} (resets each day). */
    private int doneMask(UUID player) {
        // Apply hunt completions still pending for this lord
        for (long[] p : HuntQuests.takePending(getUUID(), player))
            markCompleted(player, QuestOffer.Type.values()[(int) p[1]], p[0]);
        // The loop above drains pending hunt entries as {day, type ordinal} pairs and records them
        // through markCompleted, so the lookup below already includes them.
        Long v = completions.get(player);
        // A missing record, or one stamped with another day, reads as nothing done; this is how
        // the daily reset works without ever clearing the map.
        if (v == null || (v >> 8) != today()) return 0;
        return (int) (v & 0xFF);
    }

    public boolean isDone(UUID player, QuestOffer.Type type) {
        return (doneMask(player) & bit(type)) != 0;
    }

    /** Record a completion for {@code player} on epoch-day {@code day}. */
    public void markCompleted(UUID player, QuestOffer.Type type, long day) {
        Long v = completions.get(player);
        // A stored value from another day is discarded, so the first completion on a new day
        // starts a fresh mask. A stamp older than the stored day (a hunt begun yesterday) is
        // stale and leaves the newer day's record alone.
        int mask = (v != null && (v >> 8) == day) ? (int) (v & 0xFF) : 0;
        // Worked example: with a stored value of (7 << 8) | 1 = 1793, a bit-4 completion on day 7
        // stores 1797, while one on day 8 stores (8 << 8) | 4 = 2052. A stamp of day 6 changes
        // nothing.
        if (v == null || (v >> 8) <= day) completions.put(player, (day << 8) | (mask | bit(type)));
        // The particles appear even when a stale stamp left the record unchanged.
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    getX(), getY() + 2.0, getZ(), 15, 0.5, 0.5, 0.5, 0.1);
        }
    }

    /** The missions this lord offers {@code player} today. */
    public List<QuestOffer> offersFor(ServerPlayer player) {
        // The player's level comes from the PLAYER_DATA attachment; handleQuestAction calls this
        // again and looks up the clicked index in the new list.
        int level = player.getData(ModAttachments.PLAYER_DATA).getLevel();
        return HuntQuestGenerator.generate(
                getUUID(), player.getUUID(), today(), level,
                AdventurerRank.of(player));
    }

    /** The fetch errand: take the requested items and pay out gold and xp. */
    private void deliverFetch(ServerPlayer player, QuestOffer offer) {
        Item item = offer.itemValue();
        int have = player.getInventory().countItem(item);
        // Checks the full count before removing anything: needing 10 with 7 on hand reports 3
        // missing in the action bar and takes nothing.
        if (have < offer.count()) {
            player.displayClientMessage(Component.translatable("quest.zalvoro.fetch.missing",
                    offer.count() - have, new ItemStack(item).getHoverName())
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Removes exactly offer.count() matching items, searching the 2x2 crafting grid as well as
        // the inventory.
        player.getInventory().clearOrCountMatchingItems(
                s -> s.is(item), offer.count(), player.inventoryMenu.getCraftSlots());
        // Pushes the inventory change to the client immediately.
        player.containerMenu.broadcastChanges();
        // The amount actually paid is what the message shows, and it may differ from offer.gold().
        long received = GuildManager.payQuestGold(player, offer.gold());
        Leveling.addXp(player, offer.xp(), true);
        // Recorded after payment, so a player who falls short can retry the same errand.
        markCompleted(player.getUUID(), QuestOffer.Type.FETCH, today());
        player.sendSystemMessage(Component.translatable("quest.zalvoro.fetch.success",
                getDisplayName(), Economy.format(received), offer.xp())
                .withStyle(ChatFormatting.GREEN));
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    /** Client open-screen payload carrying today's missions (+ which are done). */
    public void openQuests(ServerPlayer player) {
        // When LivingHatred refuses the player, no screen opens and no payload is sent.
        if (LivingHatred.refuses(this, player, true)) return;
        CompoundTag data = new CompoundTag();
        ListTag list = new ListTag();
        for (QuestOffer offer : offersFor(player)) {
            CompoundTag t = offer.save();
            // Each offer carries its own done flag, read from today's mask.
            t.putBoolean("done", isDone(player.getUUID(), offer.type()));
            list.add(t);
        }
        data.put("offers", list);
        data.putBoolean("huntActive", HuntQuests.isActive(player.getUUID()));
        data.putString("giver", "lord");
        TeamManager.describeTeam(data, player);
        // The client receives the name index and key prefix so it can build the same translated
        // name the server uses.
        data.putInt("lordName", getNameIndex());
        data.putString("lordKey", nameKeyPrefix());
        // The payload carries this entity's network id so the client can link the screen to the
        // lord.
        PacketDistributor.sendToPlayer(player,
                new OpenQuestsPayload(this.getId(), data), new CustomPacketPayload[0]);
    }

    /** Server: {@code index} is the clicked mission; fetches are delivered at once, hunts are started. */
    public void handleQuestAction(ServerPlayer player, int index) {
        List<QuestOffer> offers = offersFor(player);
        // Out-of-range indices are ignored.
        if (index < 0 || index >= offers.size()) return;
        QuestOffer offer = offers.get(index);
        // Missions already done today are ignored, so repeated clicks cannot pay twice.
        if (isDone(player.getUUID(), offer.type())) return;
        if (offer.type() == QuestOffer.Type.FETCH) {
            deliverFetch(player, offer);
            // Reopens the screen so the client shows the new done flags and inventory.
            openQuests(player);
            return;
        }
        Component denied =
                HuntQuests.start(player, this, offer, today());
        if (denied != null) {
            player.displayClientMessage(denied, true);
            openQuests(player);
        }
    }

    /** Opens the mission screen for the clicking player. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client only reports success; the server does all the quest work.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            // Stops walking and turns toward the player before the screen opens.
            getNavigation().stop();
            getLookControl().setLookAt(player);
            openQuests(sp);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected boolean isProtected() {
        return false;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Subclasses that return false keep only the parent's goals and never attack or retaliate.
        if (!fightsInMelee()) return;
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.1, false));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /** Whether this lord fights in melee at all — gates attack + counter-attack goals. */
    protected boolean fightsInMelee() { return true; }

    /** Idle guards nearby are set on whoever strikes the lord. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Runs only on the server, only when damage landed and the responsible entity is a living
        // entity other than the lord itself. For a projectile, getEntity() is the shooter.
        if (hurt && !level().isClientSide && source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            callGuards(attacker);
        }
        return hurt;
    }

    protected void callGuards(LivingEntity attacker) {
        for (HumanGuardEntity guard : level().getEntitiesOfClass(HumanGuardEntity.class,
                getBoundingBox().inflate(48.0), g -> g.isAlive() && g.getTarget() == null)) {
            guard.setTarget(attacker);
        }
    }

    // Silent lord: no ambient sound.
    @Override
    @Nullable
    protected SoundEvent getAmbientSound() { return null; }

    /** Hurt and death sounds are the player's. */
    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The raw index is saved, not the wrapped value.
        tag.putInt("LordName", entityData.get(DATA_NAME));
        tag.putString("Faction", getFaction().id);
        CompoundTag c = new CompoundTag();
        // Player UUIDs are stored as string keys, each mapped to its packed day-and-mask value.
        completions.forEach((k, v) -> c.putLong(k.toString(), v));
        tag.put("Hunts", c);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Name and faction are written directly to the synced data before the superclass loads,
        // without going through setFaction, so no name refresh runs here. A missing Faction key
        // passes an empty string to Faction.byId.
        entityData.set(DATA_NAME, tag.getInt("LordName"));
        entityData.set(DATA_FACTION, Faction.byId(tag.getString("Faction")).id);
        super.readAdditionalSaveData(tag);
        // Keeps the saved home centre but sets its radius back to 4.
        if (hasRestriction()) restrictTo(getRestrictCenter(), 4);
        // Clears the map first so no entries survive from before the load.
        completions.clear();
        CompoundTag c = tag.getCompound("Hunts");
        for (String k : c.getAllKeys()) {
            try {
                completions.put(UUID.fromString(k), c.getLong(k));
            } catch (IllegalArgumentException ignored) {
                // a corrupt key just drops that completion; it cannot be read back
            }
        }
    }
}
