package com.zalvoro.entity;

import com.zalvoro.item.ResurrectionWandItem;
import com.zalvoro.magic.RacialAbilities;
import com.zalvoro.registry.ModEntities;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The body left behind by a living death (player or mob). It has no AI, cannot
 * be pushed, collided with or hurt, and lies on the ground until it dissolves.
 *
 * <p>The full snapshot of the dead stays server-side; only a look-only copy
 * with the heavy keys stripped is synced to clients.
 */
public class CorpseEntity extends Entity {

    /** Corpses dissolve after this long so the world does not fill with bodies. */
    public static final int LIFETIME = 6000;

    /** What to bring back: "{@code player}" or a mob entity-type id. */
    private static final EntityDataAccessor<String> KIND =
            SynchedEntityData.defineId(CorpseEntity.class, EntityDataSerializers.STRING);

    /** Cheap look-only copy (no inventories) rendered from. */
    private static final EntityDataAccessor<CompoundTag> LOOK =
            SynchedEntityData.defineId(CorpseEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /** The dead player's uuid. */
    private static final EntityDataAccessor<Optional<UUID>> SOUL =
            SynchedEntityData.defineId(CorpseEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /** The body's true footprint (pigs ≠ Ender Dragons), for hitbox + lying pose. */
    private static final EntityDataAccessor<Float> BODY_W =
            SynchedEntityData.defineId(CorpseEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BODY_H =
            SynchedEntityData.defineId(CorpseEntity.class, EntityDataSerializers.FLOAT);

    /** Kind value marking a player body. Mob kinds are entity-type ids. */
    public static final String PLAYER = "player";

    private CompoundTag snapshot = new CompoundTag();
    private int level = 1;
    private int age;

    /** How far out from where the body landed {@link #settle} looks for a spot. */
    public static final double SETTLE_REACH = 1.5;
    /** Spots with a drop taller than this are not considered by {@link #settle}. */
    public static final double SETTLE_MAX_DROP = 1.1;
    private boolean settled;

    public CorpseEntity(EntityType<? extends CorpseEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Body at the death position. The snapshot is the dead: the player's
     * equipment, or the mob's full save, which lives only here — never in
     * synced data.
     */
    public static CorpseEntity of(LivingEntity dead) {
        CorpseEntity c = new CorpseEntity(ModEntities.CORPSE.get(), dead.level());
        // Face the body where the dead faced.
        c.moveTo(dead.getX(), dead.getY(), dead.getZ(), dead.yBodyRot, 0);
        // The level is captured at death and shown in the name; on reload it is floored at 1.
        c.level = RacialAbilities.mobLevel(dead);
        if (dead instanceof Player p) {
            c.entityData.set(KIND, PLAYER);
            c.entityData.set(SOUL, Optional.of(p.getUUID()));
            c.snapshot = equipment(p, dead.registryAccess());
        } else {
            c.entityData.set(KIND, EntityType.getKey(dead.getType()).toString());
            c.snapshot = dead.saveWithoutId(new CompoundTag());
        }
        // Built from the snapshot after it is set, so the synced copy never holds the stripped
        // keys.
        c.entityData.set(LOOK, look(c.snapshot));
        // Keep the dead's true footprint for the hitbox and pose.
        c.entityData.set(BODY_W, dead.getBbWidth());
        c.entityData.set(BODY_H, dead.getBbHeight());
        c.setCustomName(Component.translatable("entity.zalvoro.corpse.of",
                dead.getDisplayName(), c.level));
        return c;
    }

    /** The player's armor and held items. */
    private static CompoundTag equipment(Player p, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ListTag armor = new ListTag();
        ListTag hands = new ListTag();
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            // Saved feet to head into "ArmorItems", then main hand before off hand into
            // "HandItems"; readers depend on this order.
            armor.add(p.getItemBySlot(slot).saveOptional(registries));
        }
        hands.add(p.getMainHandItem().saveOptional(registries));
        hands.add(p.getOffhandItem().saveOptional(registries));
        tag.put("ArmorItems", armor);
        tag.put("HandItems", hands);
        return tag;
    }

    /** Keys stripped from the snapshot to build the synced look copy. */
    private static final String[] HEAVY = {"Brain", "Offers", "Gossips", "Inventory", "Items", "Passengers", "leash"};

    private static CompoundTag look(CompoundTag snapshot) {
        CompoundTag look = snapshot.copy();
        for (String key : HEAVY) {
            look.remove(key);
        }
        return look;
    }

    public String kind() {
        return entityData.get(KIND);
    }

    public boolean isPlayerCorpse() {
        return PLAYER.equals(kind());
    }

    /** Dead player's uuid; {@code null} for mob corpses. */
    @Nullable
    public UUID soul() {
        return entityData.get(SOUL).orElse(null);
    }

    public CompoundTag look() {
        return entityData.get(LOOK);
    }

    public CompoundTag snapshot() {
        return snapshot;
    }

    public int bodyLevel() {
        return level;
    }

    public float bodyWidth() {
        return entityData.get(BODY_W);
    }

    public float bodyHeight() {
        return entityData.get(BODY_H);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // An empty kind matches neither the player kind nor any entity-type id, until of or a load
        // sets it.
        builder.define(KIND, "");
        builder.define(LOOK, new CompoundTag());
        builder.define(SOUL, Optional.empty());
        // These defaults are the same fallbacks used on load, so older saves without a size get a
        // player-sized body.
        builder.define(BODY_W, 0.6F);
        builder.define(BODY_H, 1.8F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Only the footprint changes the hitbox; without this, clients would keep the 0.6 by 1.8
        // default after the real size arrives.
        if (BODY_W.equals(key) || BODY_H.equals(key)) {
            refreshDimensions();
        }
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        float w = bodyWidth();
        float h = bodyHeight();
        // The body lies down: lying length = the larger footprint axis, girth
        // from the smaller one. Clamped both ways so tiny mobs stay selectable
        // and colossi stay sane.
        return EntityDimensions.scalable(
                Mth.clamp(Math.max(w, h), 0.4f, 8.0f),
                Mth.clamp(Math.min(w, h) * 0.7f, 0.25f, 3.0f));
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04D;
    }

    @Override
    public void tick() {
        super.tick();
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        // Settle: stop sliding once grounded.
        setDeltaMovement(getDeltaMovement().multiply(onGround() ? 0.0 : 0.6, 0.98, onGround() ? 0.0 : 0.6));
        if (level().isClientSide) {
            return;
        }
        // Settling runs once per body; the flag is saved, so a reloaded corpse does not shift
        // again.
        if (!settled && onGround()) {
            settled = true;
            settle();
        }
        // Also discards bodies that fell more than 32 blocks below the world's minimum height.
        if (++age >= LIFETIME || getY() < level().getMinBuildHeight() - 32) {
            discard();
        }
        // A player's body dissolves once that player is alive again.
        if (age % 20 == 0 && isPlayerCorpse() && soul() != null && getServer() != null) {
            ServerPlayer p = getServer().getPlayerList().getPlayer(soul());
            if (p != null && p.isAlive()) {
                discard();
            }
        }
    }

    /**
     * Scan a grid of candidate spots around the landing point and move the
     * body to the best one.
     *
     * <p>A spot counts if the sideways path to it is free and the body could
     * drop there by no more than {@link #SETTLE_MAX_DROP}. Among those the
     * largest drop wins, ties broken by staying closest. The winner must drop
     * clearly further than the landing spot itself; otherwise the body stays
     * where it landed.
     */
    private void settle() {
        AABB box = getBoundingBox();
        // Caps the sideways search at half the body's width plus half a block, so a 0.6-wide body
        // scans only 0.8 out, while any body 2.0 or wider reaches the full 1.5.
        double reach = Math.min(SETTLE_REACH, box.getXsize() / 2 + 0.5);
        double here = drop(box);
        // Strictly lower by a hair, so it actually descends, not just eases off a rim.
        double bestDrop = here + 1.6 * 0.0625;
        double bestDist = Double.MAX_VALUE;
        double bestX = 0, bestZ = 0;
        // Lifted by 0.01 so the floor under the body does not count as blocking the sideways
        // sweep.
        AABB lifted = box.move(0, 0.01, 0);
        // Steps of 0.25 from -reach to +reach; the 1e-6 slack keeps the last step at +reach
        // despite floating-point drift, so reach 1.5 gives 13 positions per axis.
        for (double dx = -reach; dx <= reach + 1e-6; dx += 0.25) {
            for (double dz = -reach; dz <= reach + 1e-6; dz += 0.25) {
                if (dx == 0 && dz == 0) {
                    continue; // the landing spot itself is not a candidate
                }
                // Skip spots whose sideways path is blocked.
                if (!level().noCollision(this, lifted.expandTowards(dx, 0, dz))) {
                    continue;
                }
                // How far the body would fall at this spot.
                double drop = drop(box.move(dx, 0, dz));
                double dist = dx * dx + dz * dz;
                // Too deep a drop is no settling spot.
                if (drop > SETTLE_MAX_DROP) {
                    continue;
                }
                // Drops within 1e-3 of each other count as equal, so float noise cannot beat a
                // closer spot; the squared distance is used only to compare, so no square root is
                // needed.
                if (drop > bestDrop + 1e-3 || (Math.abs(drop - bestDrop) <= 1e-3 && dist < bestDist)) {
                    bestDrop = drop;
                    bestDist = dist;
                    bestX = dx;
                    bestZ = dz;
                }
            }
        }
        // bestDist stays at MAX_VALUE only when no candidate passed, and then the body stays where
        // it landed.
        if (bestDist < Double.MAX_VALUE) {
            // Moves the body sideways only; Y is unchanged, and the next tick's gravity drops it
            // onto the new spot.
            setPos(getX() + bestX, getY(), getZ() + bestZ);
        }
    }

    /** How far {@code box} can fall, probing at most 1.6 blocks down. */
    private double drop(AABB box) {
        double probe = 1.6;
        // Collides the box against the world only, with no entity boxes, so other bodies or mobs
        // never affect where it settles.
        Vec3 allowed = Entity.collideBoundingBox(this, new Vec3(0, -probe, 0), box, level(), List.of());
        // The probe is clamped to 1.6, so a spot over a deep pit reports 1.6 and is then rejected
        // by SETTLE_MAX_DROP.
        return -allowed.y;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (held.getItem() instanceof ResurrectionWandItem wand) {
            if (player instanceof ServerPlayer sp) {
                wand.revive(sp, held, this);
            }
            // The client reports success too, so the hand swings; only the server-side player runs
            // the revive.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return InteractionResult.PASS;
    }

    // --- inert, immortal, ground-fixed ---

    /** Corpses must be pickable so players can target them and interact. */
    @Override
    public boolean isPickable() {
        // Still pickable while not collidable, so the crosshair can target the body, yet it never
        // blocks movement.
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean canChangeDimensions(Level oldLevel, Level newLevel) {
        return false;
    }

    // --- persistence ---

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(KIND, tag.getString("Kind"));
        // A missing tag reads as empty, leaving an empty snapshot and an empty look.
        snapshot = tag.getCompound("Snapshot");
        entityData.set(LOOK, look(snapshot));
        entityData.set(SOUL, tag.hasUUID("Soul") ? Optional.of(tag.getUUID("Soul")) : Optional.empty());
        entityData.set(BODY_W, tag.contains("BodyW") ? tag.getFloat("BodyW") : 0.6f);
        entityData.set(BODY_H, tag.contains("BodyH") ? tag.getFloat("BodyH") : 1.8f);
        // Clamped to at least 1, because an absent key reads as 0.
        level = Math.max(1, tag.getInt("BodyLevel"));
        age = tag.getInt("Age");
        settled = tag.getBoolean("Settled");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("Kind", kind());
        // Only the server-side snapshot is saved; the look is rebuilt from it on load.
        tag.put("Snapshot", snapshot);
        if (soul() != null) {
            tag.putUUID("Soul", soul());
        }
        tag.putFloat("BodyW", bodyWidth());
        tag.putFloat("BodyH", bodyHeight());
        tag.putInt("BodyLevel", level);
        tag.putInt("Age", age);
        tag.putBoolean("Settled", settled);
    }
}
