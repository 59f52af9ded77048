package com.zalvoro.tomb;

import com.zalvoro.entity.HeldWeapons;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Base of the six battle maids of the tomb's first floor: maid armour, the sister's weapon in hand,
 * melee goals by default, her signature item and maid pieces as loot, and the truce that the
 * Pleiades and their summons keep with wild undead.
 */
public abstract class PleiadeEntity extends TombGuardian {

    /** Persistent-data key GreatTombMagic puts on a Pleiade's summons. */
    public static final String SERVANT_KEY = "ogr_pleiade_servant";

    /**
     * Head to feet. Equipping and the loot roll both walk this array, so they always cover the
     * same slots.
     */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    protected PleiadeEntity(EntityType<? extends Monster> type, Level level, BossEvent.BossBarColor color) {
        super(type, level, color);
    }

    /** The weapon she holds, or null to fight unarmed. */
    @Nullable
    protected Item weapon() {
        // Null here means the base Pleiade fights unarmed and, by default, has no signature drop.
        return null;
    }

    /** The item she may drop on death; her weapon by default. */
    @Nullable
    protected Item signature() {
        // A subclass that overrides only weapon() drops that weapon as its signature.
        return weapon();
    }

    /** A Pleiade, or one of the servants a Pleiade summoned. */
    public static boolean side(LivingEntity e) {
        // Any entity with the servant flag counts, Pleiade or not. A missing flag reads as false.
        return e instanceof PleiadeEntity || e.getPersistentData().getBoolean(SERVANT_KEY);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Floating comes first, melee at 2 outranks strolling and looking, and
        // true keeps the chase going when the target is out of sight.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Maid armour on every armour slot and her weapon in hand, none of it droppable as worn. */
    @Override
    protected void equipGuardian() {
        // A slot whose maid piece is not registered (null) stays empty.
        for (EquipmentSlot slot : ARMOR) {
            Item piece = ModItems.armor(ArmorSet.MAID, slot);
            if (piece != null) HeldWeapons.hold(this, slot, piece);
        }
        Item w = weapon();
        if (w != null) HeldWeapons.hold(this, EquipmentSlot.MAINHAND, w);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // The parent's loot comes first; the signature and maid pieces are extra.
        super.dropCustomDeathLoot(level, source, recentlyHit);
        Item sig = signature();
        // nextFloat is in [0, 1), so a chance of 0 never drops and a chance of 1 always does.
        if (sig != null && this.random.nextFloat() < SIGNATURE_DROP) drop(level, sig);
        // Each maid piece rolls on its own.
        for (EquipmentSlot slot : ARMOR) {
            Item piece = ModItems.armor(ArmorSet.MAID, slot);
            // A separate roll for each registered piece, so anything from none to all four may
            // drop.
            if (piece != null && this.random.nextFloat() < ARMOR_PIECE_DROP) drop(level, piece);
        }
    }

    /** Drops one of the item above her; boss drops never despawn. */
    protected void drop(ServerLevel level, Item item) {
        // Spawned one block above her feet.
        ItemEntity e = new ItemEntity(level, getX(), getY() + 1.0, getZ(), new ItemStack(item));
        e.setUnlimitedLifetime();
        level.addFreshEntity(e);
    }
}
