/*
 * A persistent boss troll that keeps all of TrollEntity's goals, greatsword and fire-locked
 * regeneration, and raises its stats on top of the troll's attribute builder. A server boss bar
 * follows it: players join the bar when they start seeing the entity and leave it when they stop,
 * each server AI step sets the bar's progress from the health ratio, and the bar's title follows
 * the display name whenever a custom name is set or loaded. On death, each piece of the wild
 * warrior set that exists rolls its own drop.
 */
package com.zalvoro.monster;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Guu, the great troll who rules the lair: a unique boss troll with a boss bar, kept in the
 * world, who may leave pieces of the wild warrior's hide when he falls.
 */
public class GuuEntity extends TrollEntity {

    public static final int LEVEL = 30;

    /**
     * The bar is built in a field initializer, so it takes the default display name; setCustomName
     * and readAdditionalSaveData refresh it later. The cast is needed because setDarkenScreen
     * returns the base BossEvent type.
     */
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(getDisplayName(),
            BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10).setDarkenScreen(false);

    public GuuEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 120;
        // Together with removeWhenFarAway returning false, this keeps the boss in the world even
        // when no player is near.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TrollEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 180.0)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Progress is a 0 to 1 fraction, so 90 health out of 180 shows a half-full bar.
        this.bossEvent.setProgress(getHealth() / getMaxHealth());
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Each piece of the wild warrior's hide rolls on its own.
        for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            Item piece = ModItems.armor(ArmorSet.WILD_WARRIOR, slot);
            // The null check comes first and short-circuits, so a missing piece uses no random
            // roll. Each roll has a 0.25 chance, so all four pieces drop 1 time in 256, and none
            // drop about 32% of the time.
            if (piece != null && this.random.nextFloat() < 0.25F) {
                ItemEntity e = new ItemEntity(level, getX(), getY() + 1.0, getZ(), new ItemStack(piece));
                // Unlimited lifetime keeps a dropped piece from despawning before it is picked up.
                e.setUnlimitedLifetime();
                level.addFreshEntity(e);
            }
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Bar membership follows entity tracking, so only players the boss is being sent to see
        // the bar.
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        this.bossEvent.setName(getDisplayName());
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without a custom name, the bar keeps the default name it got in the field initializer.
        if (hasCustomName()) this.bossEvent.setName(getDisplayName());
    }

    @Override
    public float getVoicePitch() {
        return 0.5F;
    }
}
