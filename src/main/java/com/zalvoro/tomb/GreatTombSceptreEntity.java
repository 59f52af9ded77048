package com.zalvoro.tomb;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModEntities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Great Tomb Sceptre, afloat and tending its own master.
 *
 * <p>A floating support entity that hovers by its owner's shoulder and fights their foes,
 * casting its gems at the chosen target. It is an owner-bound {@link IOwnedMinion}; the owner
 * and their allies cannot {@link #hurt hurt} it. Health-pooled (not invincible) so mobs can
 * break it, and it drops to the ground as an item when it falls.
 *
 * <p>While near its owner it grants them passive power — spell power, mana, cooldown
 * reduction and a little toughness (see also {@link #guards}) — tracking the boost with a
 * transient per-attribute modifier so it stops when they take it back or it leaves.
 */
public class GreatTombSceptreEntity extends LivingEntity implements IOwnedMinion {

    /** Distance within which the owner counts as guarded and receives the boost. */
    public static final double GUARD_RANGE = 24.0;
    /** Radius around the owner in which it looks for hostiles to fight. */
    public static final double FIGHT_RANGE = 16.0;
    /** Health pool — lets mobs break it. */
    public static final double MAX_HEALTH = 150.0;
    /** Ticks since the last hit before it starts slowly self-repairing. */
    private static final int REPAIR_DELAY = 100;
    /** Scalar applied to the owner's spell power for the sceptre's own casts. */
    public static final float POWER = 0.8f;

    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(GreatTombSceptreEntity.class, EntityDataSerializers.ITEM_STACK);

    /** Game time each player was last near their sceptre. */
    private static final Map<UUID, Long> GUARDED = new HashMap<>();

    private static final ResourceLocation BOOST = ZalvoRo.id("great_tomb_sceptre_float");

    @Nullable private UUID owner;
    private final int[] cooldowns = new int[SceptreGem.values().length];
    private int nextGem;
    private int thinkCooldown;
    @Nullable private LivingEntity target;

    public GreatTombSceptreEntity(EntityType<? extends GreatTombSceptreEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity, the position is set directly each tick in tick() and
        // never by collision movement.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ARMOR, 10.0)
                // Immune to knockback so a hit never yanks it off its orbit.
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    /** No armor slots. */
    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return List.of();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // No slots; the sceptre item itself is held via DATA_ITEM, not equipment.
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    /** The bound sceptre stack. */
    public ItemStack item() {
        return entityData.get(DATA_ITEM);
    }

    // ---- Summoning -------------------------------------------------------------

    /**
     * Binds a sceptre stack to {@code player} as its automaton, provided they don't already
     * have one in range. Returns whether a new one was launched.
     */
    public static boolean launch(ServerPlayer player, ItemStack stack) {
        ServerLevel level = player.serverLevel();
        // Any sceptre owned by this player within 128 blocks blocks the launch; the loop body runs
        // at most once and only signals that one exists.
        for (GreatTombSceptreEntity sceptre : level.getEntitiesOfClass(GreatTombSceptreEntity.class,
                player.getBoundingBox().inflate(128), s -> player.getUUID().equals(s.owner))) {
            return false;
        }
        GreatTombSceptreEntity s = ModEntities.GREAT_TOMB_SCEPTRE.get().create(level);
        if (s == null) {
            return false;
        }
        s.owner = player.getUUID();
        s.entityData.set(DATA_ITEM, stack);
        Vec3 at = shoulder(player);
        s.moveTo(at.x, at.y, at.z, player.getYRot(), 0);
        level.addFreshEntity(s);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 24, 0.3, 0.6, 0.3, 0.06);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 1.4f);
        player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                "message.zalvoro.sceptre.auto").withStyle(net.minecraft.ChatFormatting.GOLD), true);
        return true;
    }

    /** The hovering spot next to a player's shoulder. */
    private static Vec3 shoulder(Player p) {
        double yaw = Math.toRadians(p.getYRot());
        // Sits 0.9 blocks to the side along the yaw axis and 2 blocks above the player's feet.
        return new Vec3(p.getX() - Math.cos(yaw) * 0.9, p.getY() + 2.0, p.getZ() - Math.sin(yaw) * 0.9);
    }

    /** Whether {@code e} is being guarded by a sceptre that has been near them recently. */
    public static boolean guards(LivingEntity e) {
        if (!(e instanceof Player)) {
            return false;
        }
        Long last = GUARDED.get(e.getUUID());
        // True when the owner was near a sceptre within the last 40 game ticks; a player never
        // recorded, or any non-player, is unguarded.
        return last != null && last >= e.level().getGameTime() - 40;
    }

    // ---- AI --------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Floats on its own — cancel any residual fall/knockback and hold it in place each tick.
        setDeltaMovement(Vec3.ZERO);

        if (level().isClientSide) {
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.END_ROD,
                        getX() + (random.nextDouble() - 0.5) * 0.4,
                        getY() + 0.8 + random.nextDouble() * 0.6,
                        getZ() + (random.nextDouble() - 0.5) * 0.4, 0, -0.01, 0);
            }
            return;
        }

        // An empty stack means the sceptre was taken back or never bound, so the entity removes
        // itself.
        if (item().isEmpty()) {
            discard();
            return;
        }

        Player master = owner == null ? null : level().getPlayerByUUID(owner);
        boolean near = master != null && master.isAlive() && master.distanceToSqr(this) < GUARD_RANGE * GUARD_RANGE;

        // Slowly self-repair once it's gone unhit for a while.
        if (tickCount % 20 == 0 && tickCount - getLastHurtByMobTimestamp() > REPAIR_DELAY && getHealth() < getMaxHealth()) {
            heal(1f);
        }

        boost(master, near);

        // Cooldowns count down on every server tick, including while the owner is absent or out of
        // range.
        for (int i = 0; i < cooldowns.length; i++) {
            if (cooldowns[i] > 0) {
                cooldowns[i]--;
            }
        }
        Vec3 want;
        // 4096 is 64 squared, so beyond 64 blocks it stops following; the boost has already been
        // switched off above, since GUARD_RANGE is only 24.
        if (master == null || !master.isAlive() || master.distanceToSqr(this) > 4096.0) {
            // Too far or absent: hold position and let the owner come to it.
            want = position();
            target = null;
        } else {
            // Retargets every 10 ticks rather than every tick, which keeps the entity scans in
            // pickTarget cheap; in between, a dead target falls back to the shoulder spot.
            if (--thinkCooldown <= 0) {
                thinkCooldown = 10;
                target = pickTarget(master);
            }
            if (target != null && target.isAlive()) {
                // Flank the foe a few blocks up and aside.
                Vec3 away = position().subtract(target.position());
                Vec3 flat = new Vec3(away.x, 0, away.z);
                // Guards against a zero-length vector when the sceptre sits right over the target,
                // where normalize() would give no usable direction; it falls back to +X.
                flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : flat.normalize();
                // Five blocks out from the target on the sceptre's own side, three blocks up, so
                // it keeps its current bearing instead of circling.
                want = target.position().add(flat.scale(5)).add(0, 3, 0);
                fight(master);
            } else {
                want = shoulder(master);
            }
        }

        // Float: ease toward the goal, with a constant little bob so it reads as levitating.
        Vec3 bob = new Vec3(0, Math.sin(tickCount * 0.1) * 0.08, 0);
        // Moves 18% of the remaining gap each tick, so it eases in and never overshoots; a
        // 10-block gap shrinks to 8.2 after one tick.
        Vec3 next = position().add(want.add(bob).subtract(position()).scale(0.18));
        setPos(next.x, next.y, next.z);
        setYRot(getYRot() + 4f);
    }

    /**
     * Picks what the sceptre fights for its owner: the owner's own recent aggressor or
     * attention, else the nearest hostile bearing down on them — never an ally.
     */
    @Nullable
    private LivingEntity pickTarget(Player master) {
        LivingEntity t = master.getLastHurtByMob();
        // The owner's attacker counts only for 200 ticks after the hit, then the attacker the
        // owner last struck, then the nearest hostile already targeting the owner.
        if (valid(master, t) && master.tickCount - master.getLastHurtByMobTimestamp() < 200) {
            return t;
        }
        t = master.getLastHurtMob();
        if (valid(master, t) && master.tickCount - master.getLastHurtMobTimestamp() < 200) {
            return t;
        }
        LivingEntity best = null;
        // Starts at the squared scan radius, so only mobs strictly inside 16 blocks of the owner
        // can win.
        double bestD = FIGHT_RANGE * FIGHT_RANGE;
        for (Mob m : level().getEntitiesOfClass(Mob.class, master.getBoundingBox().inflate(FIGHT_RANGE),
                mob -> mob.isAlive() && mob instanceof Enemy && mob.getTarget() == master && !AllyUtil.isAlly(master, mob))) {
            double d = m.distanceToSqr(master);
            if (d < bestD) {
                bestD = d;
                best = m;
            }
        }
        return best;
    }

    private boolean valid(Player master, @Nullable LivingEntity t) {
        return t != null && t.isAlive() && t != master && t.level() == level()
                && t.distanceToSqr(master) < FIGHT_RANGE * FIGHT_RANGE * 2 && AllyUtil.isFoe(master, t);
    }

    /**
     * Casts one gem at its current target, cycling through the kit skipping any still on
     * cooldown or out of reach. Scaled by the owner's spell power times {@link #POWER}.
     */
    private void fight(Player master) {
        if (!(level() instanceof ServerLevel server) || target == null) {
            return;
        }
        for (int k = 0; k < cooldowns.length; k++) {
            // Starts from the gem after the last one cast, so casts rotate through the kit;
            // byIndex is given indices past the last gem.
            SceptreGem g = SceptreGem.byIndex(nextGem + k);
            if (cooldowns[g.ordinal()] > 0) {
                continue;
            }
            // These gems only fire while the target is close to the owner.
            if ((g == SceptreGem.TIME || g == SceptreGem.WIND || g == SceptreGem.EARTH)
                    && target.distanceToSqr(master) > 64) {
                continue;
            }
            Vec3 from = position().add(0, 0.8, 0);
            g.cast(server, master, from, target.getBoundingBox().getCenter().subtract(from), target,
                    SpellHelper.power(master) * POWER);
            // The sceptre's cooldowns run 1.5 times the gem's own, so a 20-tick gem waits 30 ticks
            // here.
            cooldowns[g.ordinal()] = Math.round(g.cooldown * 1.5f);
            // Set only after a successful cast; if every gem is skipped nothing fires this tick
            // and the rotation point stays put.
            nextGem = g.ordinal() + 1;
            server.sendParticles(ParticleTypes.END_ROD, from.x, from.y, from.z, 10, 0.2, 0.3, 0.2, 0.05);
            return;
        }
    }

    /**
     * Tops up the owner's stats while near, and withdraws them as soon as the sceptre
     * leaves (or the owner picks it up). Applied as a transient per-attribute modifier.
     */
    private void boost(@Nullable Player master, boolean near) {
        if (master == null && owner != null && level() instanceof ServerLevel server) {
            // The owner may be in another level; the boost is withdrawn there as well.
            master = server.getServer().getPlayerList().getPlayer(owner);
            near = false;
        }
        if (master == null) {
            return;
        }
        // Refreshed every tick while near, so guards() stays true for up to 40 game ticks after
        // the owner walks out of range or the sceptre is removed.
        if (near) {
            GUARDED.put(master.getUUID(), level().getGameTime());
        }
        // Off-ticks return early only while near; when not near, every tick falls through so the
        // modifiers are stripped at once rather than up to 19 ticks late.
        if (tickCount % 20 != 0 && near) {
            return; // top-up cadence is once a second; switching off is instant
        }
        apply(master, ModAttributes.SPELL_POWER, 0.75, near);
        apply(master, ModAttributes.MAX_MANA, 300, near);
        apply(master, ModAttributes.MANA_REGEN, 4, near);
        apply(master, ModAttributes.COOLDOWN_REDUCTION, 0.15, near);
        apply(master, Attributes.MAX_HEALTH, 10, near);
        apply(master, Attributes.ARMOR, 4, near);
    }

    private static void apply(Player p, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                              double amount, boolean on) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) {
            return;
        }
        // One shared modifier id per attribute, so repeated top-ups never stack: it is added once
        // and later calls are no-ops until it is removed.
        boolean has = inst.getModifier(BOOST) != null;
        if (on && !has) {
            inst.addTransientModifier(new AttributeModifier(BOOST, amount, AttributeModifier.Operation.ADD_VALUE));
        } else if (!on && has) {
            inst.removeModifier(BOOST);
        }
    }

    // ---- Interaction -----------------------------------------------------------

    /**
     * Only the owner (or a creative player) may take the sceptre: interacting hands it back.
     * Anyone else is refused.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (owner != null && !owner.equals(player.getUUID()) && !player.getAbilities().instabuild) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.zalvoro.sceptre.not_owner").withStyle(net.minecraft.ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        ItemStack stack = item().copy();
        // Stripped before the entity is discarded so the owner's stats drop the same tick;
        // remove() then repeats it harmlessly since the modifier is already gone.
        boost(player, false); // strip its stat bonus before it leaves
        if (!player.getInventory().add(stack)) {
            ItemEntity drop = player.drop(stack, false);
            if (drop != null) {
                // A stack that doesn't fit the inventory is dropped and reserved for the player
                // who took it.
                drop.setTarget(player.getUUID());
            }
        }
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8f, 1.6f);
        // Cleared before discard so no later code can hand out or drop the stack a second time.
        entityData.set(DATA_ITEM, ItemStack.EMPTY);
        discard();
        return InteractionResult.CONSUME;
    }

    /** Make sure the stat boost is withdrawn whenever it despawns, dies, or unloads. */
    @Override
    public void remove(RemovalReason reason) {
        // Only takes effect while the owner is online in any level; an offline owner keeps no transient
        // modifier to remove.
        if (!level().isClientSide && owner != null) {
            boost(level().getPlayerByUUID(owner), false);
        }
        super.remove(reason);
    }

    /** A solid, clickable body. */
    @Override
    public boolean isPickable() {
        return true;
    }

    /**
     * Ignores fall, in-wall and drowning damage, and any hit from its owner or their allies.
     * Other hits wear down its health and report the remainder to the owner.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.DROWN)) {
            return false;
        }
        Player master = owner == null ? null : level().getPlayerByUUID(owner);
        Entity by = source.getEntity();
        // The owner and the owner's allies never damage it, even while the owner is offline, as
        // long as the owner UUID matches.
        if (by != null && (owner != null && owner.equals(by.getUUID()) || master != null && AllyUtil.isAlly(master, by))) {
            return false;
        }
        boolean hit = super.hurt(source, amount);
        // The health report is skipped on the killing hit, since die() sends its own message.
        if (hit && master instanceof ServerPlayer sp && isAlive()) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.sceptre.health",
                    Math.round(getHealth()), (int) MAX_HEALTH).withStyle(ChatFormatting.GOLD), true);
        }
        return hit;
    }

    /** Drops the bound sceptre as a never-despawning item, reserved for the owner. */
    @Override
    public void die(DamageSource source) {
        // Skipped when the stack is already empty, for instance after interact() has handed it
        // back, so the item is never duplicated.
        if (!level().isClientSide && !item().isEmpty()) {
            ItemEntity drop = new ItemEntity(level(), getX(), getY(), getZ(), item().copy());
            if (owner != null) {
                drop.setTarget(owner);
            }
            // Never despawns, so a fallen sceptre waits for its owner however long they take.
            drop.setUnlimitedLifetime();
            level().addFreshEntity(drop);
            entityData.set(DATA_ITEM, ItemStack.EMPTY);
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 0.8, getZ(), 30, 0.3, 0.5, 0.3, 0.08);
            }
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.2f, 0.6f);
            if (owner != null && level().getPlayerByUUID(owner) instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.zalvoro.sceptre.fallen")
                        .withStyle(ChatFormatting.RED), true);
            }
        }
        super.die(source);
        discard();
    }

    /** No loot table drops; the sceptre item is dropped in {@link #die}. */
    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
        // Immovable — other entities can't shove it off its orbit.
    }

    @Override
    public boolean canBeAffected(net.minecraft.world.effect.MobEffectInstance effect) {
        return false;
    }

    // ---- Persistence -----------------------------------------------------------

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        if (tag.contains("Item")) {
            entityData.set(DATA_ITEM, ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        if (!item().isEmpty()) {
            tag.put("Item", item().save(registryAccess()));
        }
    }

    /** Clears the guarded-player table. */
    public static void clear() {
        GUARDED.clear();
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() {
        return owner;
    }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) {
        this.owner = uuid;
    }

}
