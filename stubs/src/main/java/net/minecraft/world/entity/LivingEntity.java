// Stand-in for Minecraft's LivingEntity (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float absorptionAmount;

    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public int attackAnim;
    public float oAttackAnim;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float xxa;
    public float yya;
    public float zza;
    protected boolean dead;
    protected boolean jumping;
    protected float lastHurt;
    protected int lastHurtByPlayerTime;
    @Nullable
    protected Player lastHurtByPlayer;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private InteractionHand usedItemHand;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private int airSupply = 300;
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new java.util.EnumMap<>(EquipmentSlot.class);
    @Nullable
    private BlockPos sleepingPos;
    // Items spawned while dying, handed to LivingDropsEvent before they enter the level.
    @Nullable
    Collection<ItemEntity> captureDrops;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.yHeadRot = getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.SCALE)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.GRAVITY)
                .add(Attributes.JUMP_STRENGTH)
                .add(Attributes.BURNING_TIME)
                .add(Attributes.OXYGEN_BONUS)
                .add(Attributes.MOVEMENT_EFFICIENCY)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY);
    }

    // ---- equipment (each kind of living entity keeps its own)

    public abstract Iterable<ItemStack> getArmorSlots();

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm getMainArm();

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    // ---- attributes

    public AttributeMap getAttributes() { return attributes; }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    // ---- health

    public float getHealth() { return health; }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled()) return;
        amount = event.getAmount();
        if (amount > 0 && health > 0) setHealth(health + amount);
    }

    /**
     * Only the invisibility effect makes a living entity invisible here; the game reads a shared
     * flag that the effect sets and other code can set as well.
     */
    @Override
    public boolean isInvisible() { return hasEffect(MobEffects.INVISIBILITY); }

    public boolean isInvertedHealAndHarm() { return false; }
    public boolean isBaby() { return false; }
    // Living things can be hit by a look or a ray while they are in the world.
    @Override
    public boolean isPickable() { return !isRemoved(); }
    public boolean isSleeping() { return sleepingPos != null; }
    public void startSleeping(BlockPos pos) { this.sleepingPos = pos; setPose(Pose.SLEEPING); }
    public boolean isFallFlying() { return false; }
    public boolean onClimbable() { return false; }
    public boolean isPushedByFluid() { return true; }
    public boolean shouldDropExperience() { return !isBaby(); }
    protected boolean shouldDropLoot() { return !isBaby(); }
    protected boolean isImmobile() { return isDeadOrDying(); }
    public int getMaxAirSupply() { return 300; }
    public int getAirSupply() { return airSupply; }

    // ---- damage and death

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike the game's hurt, no knockback is given here: the game pushes the victim back by
        // 0.4 away from the attacker unless the source has the no_knockback tag.
        if (isInvulnerableTo(source) || level() == null || level().isClientSide || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        amount = container.getNewDamage();
        if (amount < 0) amount = 0;
        // A raised shield facing the blow takes it whole, once NeoForge's listeners have had their say.
        if (amount > 0 && isDamageSourceBlocked(source)
                && NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(this, container, true)).getBlocked()) return false;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            container.setNewDamage(extra);
            actuallyHurt(container);
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(container);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            if (attacker instanceof Player player) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = player;
            }
            attacker.setLastHurtMob(this);
        }
        hurtMarked = true;
        if (isDeadOrDying()) die(source);
        return true;
    }

    // Armor, resistance and absorption, then LivingDamageEvent.Pre/Post around the health change.
    protected void actuallyHurt(DamageContainer container) {
        DamageSource source = container.getSource();
        float amount = container.getNewDamage();
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            // Armor here only lowers the damage: the game also wears down the armor worn and,
            // after resistance, takes off the protection from enchantments.
            float after = CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(),
                    (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
            amount -= container.modifyReduction(DamageContainer.Reduction.ARMOR, amount - after);
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        // The game lets sources tagged bypasses_effects or bypasses_resistance skip resistance;
        // this stub tests the bypasses_invulnerability tag instead.
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            float after = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
            amount -= container.modifyReduction(DamageContainer.Reduction.MOB_EFFECTS, amount - after);
        }
        float absorbed = container.modifyReduction(DamageContainer.Reduction.ABSORPTION, Math.min(getAbsorptionAmount(), amount));
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        amount = Math.max(amount - absorbed, 0.0F);
        container.setNewDamage(amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        amount = container.getNewDamage();
        if (amount > 0) setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        Entity killer = source.getEntity();
        if (level() instanceof ServerLevel serverLevel) {
            if (killer instanceof LivingEntity living) living.killedEntity(serverLevel, this);
            dropAllDeathLoot(serverLevel, source);
        }
        setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        captureDrops = new ArrayList<>();
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // The game also rolls the type's loot table here and needs the doMobLoot game rule on;
        // this stub only calls dropCustomDeathLoot, with no game rule check.
        if (shouldDropLoot()) {
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        dropExperience(level);
        Collection<ItemEntity> drops = captureDrops;
        captureDrops = null;
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            for (ItemEntity item : drops) level.addFreshEntity(item);
        }
    }

    public ResourceKey<LootTable> getDefaultLootTable() {
        return getType().getDefaultLootTable();
    }

    protected int getBaseExperienceReward() {
        return 0;
    }

    // Experience only when a player struck recently, as in the game.
    private void dropExperience(ServerLevel level) {
        if (lastHurtByPlayerTime <= 0 || !shouldDropExperience()) return;
        LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(
                new LivingExperienceDropEvent(this, getBaseExperienceReward()));
        if (event.isCanceled() || event.getDroppedExperience() <= 0) return;
        // All the experience comes as one orb here; the game splits the amount over several orbs
        // by size.
        level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), event.getDroppedExperience()));
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    public boolean killedEntity(ServerLevel level, LivingEntity killed) {
        return true;
    }

    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void knockback(double strength, double ratioX, double ratioZ) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, ratioX, ratioZ));
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (strength <= 0) return;
        hasImpulse = true;
        Vec3 push = new Vec3(ratioX, 0, ratioZ).normalize().scale(strength);
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x / 2.0 - push.x, onGround() ? Math.min(0.4, m.y / 2.0 + strength) : m.y, m.z / 2.0 - push.z);
    }

    @Nullable
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
            this.lastHurtMobTimestamp = tickCount;
        }
    }

    public boolean canAttack(LivingEntity target) {
        // Peaceful difficulty is not checked here: the game never lets an attack on a player go
        // ahead there, and for other targets asks whether they can be seen as an enemy.
        return !(target instanceof Player player && player.isCreative()) && target.isAlive();
    }

    @Override
    public ItemStack getWeaponItem() {
        return getMainHandItem();
    }

    // The attacker's knockback strength (enchantments are not applied here).
    protected float getKnockback(Entity target, DamageSource source) {
        return (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
    }

    public boolean doHurtTarget(Entity target) {
        setLastHurtMob(target);
        return false;
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable
    protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }
    public float getVoicePitch() { return 1.0F; }

    // ---- effects

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    public final boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectEvent.Applicable check = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect, source));
        if (check.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return false;
        if (check.getResult() == MobEffectEvent.Applicable.Result.DEFAULT && !canBeAffected(effect)) return false;
        MobEffect type = effect.getEffect().value();
        MobEffectInstance old = activeEffects.get(type);
        if (old == null) {
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, null, effect, source));
            activeEffects.put(type, effect);
            type.addAttributeModifiers(attributes, effect.getAmplifier());
            type.onEffectStarted(this, effect.getAmplifier());
            return true;
        }
        MobEffectInstance before = new MobEffectInstance(old);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, before, effect, source));
        if (old.update(effect)) {
            type.removeAttributeModifiers(attributes);
            type.addAttributeModifiers(attributes, old.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // No MobEffectEvent.Remove is posted here, so listeners can neither see nor stop the
        // removal as they can under NeoForge.
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) return false;
        effect.value().removeAttributeModifiers(attributes);
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffect type : List.copyOf(activeEffects.keySet())) {
            type.removeAttributeModifiers(attributes);
        }
        activeEffects.clear();
        return true;
    }

    protected void tickEffects() {
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) {
            if (!inst.tick(this)) {
                NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst));
                MobEffect type = inst.getEffect().value();
                activeEffects.remove(type);
                type.removeAttributeModifiers(attributes);
            }
        }
    }

    // ---- using items and swinging

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    @Nullable
    public InteractionHand getUsedItemHand() { return usedItemHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }

    // A shield counts as raised after five ticks of use.
    public boolean isBlocking() {
        return isUsingItem() && useItem.getItem().getUseAnimation(useItem) == UseAnim.BLOCK && getTicksUsingItem() >= 5;
    }

    // A raised shield blocks what comes from in front of the head's facing.
    public boolean isDamageSourceBlocked(DamageSource source) {
        Vec3 from = source.getSourcePosition();
        // Piercing arrows are blocked here too; in the game an arrow with a pierce level above
        // zero goes through a raised shield.
        if (source.is(DamageTypeTags.BYPASSES_SHIELD) || !isBlocking() || from == null) return false;
        Vec3 to = position().subtract(from);
        return new Vec3(to.x, 0, to.z).normalize().dot(calculateViewVector(0, getYHeadRot())) < 0;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        LivingEntityUseItemEvent.Start start = NeoForge.EVENT_BUS.post(
                new LivingEntityUseItemEvent.Start(this, stack, hand, stack.getUseDuration(this)));
        if (start.isCanceled() || start.getDuration() < 0) return;
        this.useItem = stack;
        this.usedItemHand = hand;
        this.useItemRemaining = start.getDuration();
    }

    // One tick of using an item; at the end of its duration the item finishes (eats, drinks...).
    private void updateUsingItem() {
        if (usedItemHand == null || getItemInHand(usedItemHand) != useItem) {
            stopUsingItem();
            return;
        }
        LivingEntityUseItemEvent.Tick tick = NeoForge.EVENT_BUS.post(
                new LivingEntityUseItemEvent.Tick(this, useItem, usedItemHand, useItemRemaining));
        if (tick.isCanceled()) {
            stopUsingItem();
            return;
        }
        useItemRemaining = tick.getDuration();
        if (useItemRemaining > 0) useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (--useItemRemaining == 0 && !level().isClientSide) {
            InteractionHand hand = usedItemHand;
            ItemStack used = useItem.copy();
            ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
            NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, hand, 0));
            if (result != useItem) setItemInHand(hand, result);
            stopUsingItem();
        }
    }

    // The host calls this when the player lets go of the use key: the item is released with the ticks left.
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.usedItemHand = null;
        this.useItemRemaining = 0;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // The game also restarts a swing that is past half its length and, on the server, sends
        // the swing to clients; neither happens here.
        if (!swinging || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    // ---- looks and motion

    @Override
    public float getYHeadRot() { return yHeadRot; }
    @Override
    public void setYHeadRot(float rot) { this.yHeadRot = rot; }
    @Override
    public void setYBodyRot(float rot) { this.yBodyRot = rot; }

    // How far off this entity is noticed, as a share of the looker's range; invisibility cuts it by the armor worn.
    public double getVisibilityPercent(@Nullable Entity looker) {
        // The game also cuts visibility to 0.8 for a sneaking entity and halves it when the entity
        // wears the head matching the looker's kind; only invisibility counts here.
        double visibility = 1.0;
        if (isInvisible()) {
            int worn = 0, slots = 0;
            for (ItemStack stack : getArmorSlots()) {
                slots++;
                if (!stack.isEmpty()) worn++;
            }
            float cover = slots == 0 ? 0.0F : (float) worn / slots;
            visibility *= 0.7 * Math.max(cover, 0.1F);
        }
        LivingEvent.LivingVisibilityEvent event = NeoForge.EVENT_BUS.post(
                new LivingEvent.LivingVisibilityEvent(this, looker, visibility));
        return Math.max(0.0, event.getVisibilityModifier());
    }

    public boolean hasLineOfSight(Entity other) {
        // No blocks are traced here: anything in the same level within 128 blocks is seen.
        return other.level() == level() && distanceToSqr(other) < 128.0 * 128.0;
    }

    // No collision here: the spot is always free, so the entity just moves there.
    public boolean randomTeleport(double x, double y, double z, boolean broadcastEvent) {
        teleportTo(x, y, z);
        return true;
    }

    public AABB getHitbox() {
        return getBoundingBox();
    }

    public float getAgeScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    public EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions().scale(getAgeScale());
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // A sleeping entity keeps its normal size here; the game gives the sleeping pose a fixed
        // 0.2 by 0.2 box.
        return getDefaultDimensions(pose).scale(getScale());
    }

    public void calculateEntityAnimation(boolean includeHeight) {
        double dx = getX() - xo;
        double dy = includeHeight ? getY() - yo : 0.0;
        double dz = getZ() - zo;
        float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F;
        walkAnimation.update(Math.min(dist, 1.0F), 0.4F);
    }

    // No physics: the entity moves by its motion, without collision.
    public void travel(Vec3 input) {
        move(MoverType.SELF, getDeltaMovement());
        calculateEntityAnimation(false);
    }

    protected void tickRidden(Player player, Vec3 input) {
    }

    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        return input;
    }

    protected float getRiddenSpeed(Player player) {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    public void aiStep() {
        if (!isImmobile() && level() != null && !level().isClientSide) serverAiStep();
        travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() {
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        // A swing always lasts six ticks here; the game lengthens it with mining fatigue and
        // shortens it with haste.
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        if (isUsingItem()) updateUsingItem();
        if (level() != null && !level().isClientSide) detectEquipmentUpdates();
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        tickEffects();
        aiStep();
        // As the host does once a fallen max health attribute is refreshed: health is held to it.
        if (health > getMaxHealth()) setHealth(getMaxHealth());
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    // As the host does each tick: a changed slot swaps its item's attribute modifiers and is told to the listeners.
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(before, now)) continue;
            before.forEachModifier(slot, (attr, mod) -> {
                AttributeInstance inst = getAttribute(attr);
                if (inst != null) inst.removeModifier(mod.id());
            });
            now.forEachModifier(slot, (attr, mod) -> {
                AttributeInstance inst = getAttribute(attr);
                if (inst != null) inst.addOrUpdateTransientModifier(mod);
            });
            lastEquipment.put(slot, now.copy());
            // A Mob tells its listeners in setItemSlot already.
            if (!(this instanceof Mob)) NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, before, now));
        }
    }

    protected void tickDeath() {
        deathTime++;
        // The game removes the body only on the server and first sends the event for the death
        // puff; here it is removed on either side without that event.
        if (deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Effects and attributes are not saved or read here, while the game writes both into the
        // entity's tag.
        tag.putFloat("Health", health);
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putInt("HurtByTimestamp", lastHurtByMobTimestamp);
        tag.putFloat("AbsorptionAmount", absorptionAmount);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("AbsorptionAmount")) setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("Health")) this.health = tag.getFloat("Health");
        this.hurtTime = tag.getShort("HurtTime");
        this.deathTime = tag.getShort("DeathTime");
        this.lastHurtByMobTimestamp = tag.getInt("HurtByTimestamp");
    }
}
