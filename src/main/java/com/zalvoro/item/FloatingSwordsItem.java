/*
 * A wearable Curios item that launches automatic sword strikes at nearby hostile entities, for
 * both players and mobs. Each server tick first settles any strike that has come due, then, on
 * every INTERVAL-th tick, picks up to count nearest valid targets. The picked targets are stored
 * as a pending strike in the static PENDING map, keyed by the wearer's UUID, and clients are
 * notified with a FloatingSwordsStrikePayload. STRIKE_DELAY ticks later, strike() damages each
 * stored target that is still alive and close enough. Player wearers go through curioTick and
 * hostile(); mob wearers go through mobTick and mobHostile(). onUnequip, forget and clear drop
 * pending entries.
 */
package com.zalvoro.item;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.UndeadHostility;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.network.payload.FloatingSwordsStrikePayload;
import com.zalvoro.rpg.UndeadNeutrality;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Lebegő kardok: automatikusan a legközelebbi ellenséges célpontokra sújtanak,
 * kurzor nélkül.
 */
public class FloatingSwordsItem extends Item implements ICurioItem, LeveledItem {

    // --- Egyensúlyállítók (Floating Swords szintjén) ---
    public static final int COUNT = 6;
    /**
     * hostile() checks a fixed squared distance of 25, which matches 5 blocks. For player wearers,
     * the range passed to targets() therefore only sizes the search box.
     */
    public static final double RANGE = 5.0;
    /**
     * Damage dealt by each sword hit before the holy doubling in strike().
     */
    public static final float DAMAGE = 2.0F;
    /**
     * Ticks between volleys: a new strike is scheduled only when tickCount % 20 == 0.
     */
    public static final int INTERVAL = 20;
    /** ~0.3 s késleltetés a csapásig. */
    public static final int STRIKE_DELAY = 6;
    /**
     * Default level requirement; the five-argument constructor can replace it.
     */
    public static final int REQUIRED_LEVEL = 40;

    /** Kiosztott, még le nem sújtott csapás. */
    private record Pending(List<Integer> targetIds, int hitTick) {}

    /**
     * Holds at most one pending strike per wearer UUID, and a new put replaces any older one.
     * Entries are shared by every player and mob wearer.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    /**
     * Per-instance tuning values set by the constructor and used by curioTick, the tooltip and
     * requiredLevel.
     */
    protected final int count;
    protected final int level;
    protected final double range;
    protected final float damage;

    public FloatingSwordsItem(Properties properties) {
        this(properties, COUNT, RANGE, DAMAGE, REQUIRED_LEVEL);
    }

    /**
     * Lets variants reuse the behaviour with different tuning; every instance stacks to 1, is epic
     * and resists fire.
     */
    public FloatingSwordsItem(Properties p, int count, double range, float damage, int level) {
        super(p.stacksTo(1).rarity(Rarity.EPIC).fireResistant());
        this.count = count;
        this.range = range;
        this.damage = damage;
        this.level = level;
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable(this.getDescriptionId(stack)).withStyle(ChatFormatting.GOLD);
    }

    @Override
    public boolean isFoil(ItemStack stack) { return true; }

    @Override
    public int requiredLevel() { return this.level; }

    public int count() { return this.count; }

    /** Ellenséges-e az entitás a viselő számára. */
    public static boolean hostile(LivingEntity owner, LivingEntity e) {
        // Owner, dead entities, any player, armor stands and spectators are never valid targets.
        if (e == owner || !e.isAlive() || e instanceof Player || e instanceof ArmorStand
                || e.isSpectator()) return false;
        // 25.0 is 5 squared, so an entity 5.1 blocks away is rejected.
        if (owner.distanceToSqr(e) > 25.0D) return false; // strict 5 blokkon belül
        boolean aimsAtOwner = e instanceof Mob m && m.getTarget() == owner;
        // The entity must be a monster (implements Enemy) or a mob currently targeting the owner;
        // a neutral mob targeting the owner qualifies.
        if (!(e instanceof Enemy) && !aimsAtOwner) return false;
        // Allies are excluded even when they are monsters or are targeting the owner.
        if (AllyUtil.isAlly(owner, e) || e.isAlliedTo(owner)) return false;
        // A kímélt játékost az élőhalottak nem bántják (kivéve, ha őt célozzák).
        if (owner instanceof Player op && UndeadHostility.isUndead(e)
                && UndeadNeutrality.sparedByUndead(op) && !aimsAtOwner) return false;
        return true;
    }

    /** Mob-kasztoló változat: primer célpont/fenyegető + körzetben lévő ellenség. */
    public static boolean mobHostile(Mob owner, LivingEntity e, double range) {
        // Unlike hostile(), players are not excluded outright here.
        if (e == owner || !e.isAlive() || e instanceof ArmorStand
                || e.isSpectator()) return false;
        if (owner.distanceToSqr(e) > range * range) return false;
        if (AllyUtil.isAlly(owner, e) || e.isAlliedTo(owner)) return false;
        // The mob's own current target always qualifies once it is in range and not an ally.
        if (e == owner.getTarget()) return true;
        // Other players count only when not in creative mode.
        if (e instanceof Player p) return !p.isCreative();
        return e instanceof Mob m && m.getTarget() == owner;
    }

    /** A {@code max} legközelebbi bejelzett ellenség. */
    public static List<LivingEntity> targets(LivingEntity owner, int max) {
        return targets(owner, max, RANGE);
    }

    public static List<LivingEntity> targets(LivingEntity owner, int max, double range) {
        // The search box is inflated by range around the owner's bounding box, and the filter is
        // chosen by the owner's type.
        List<LivingEntity> list = owner.level().getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(range),
                owner instanceof Mob mob ? e -> mobHostile(mob, e, range) : e -> hostile(owner, e));
        // Sorts by ascending squared distance, so the nearest targets come first.
        list.sort(Comparator.comparingDouble(owner::distanceToSqr));
        // With 9 matches and max 6, the first 6 (nearest) are kept as a subList view.
        return list.size() > max ? list.subList(0, max) : list;
    }

    /** Szerveroldali tick mob viselőknek. */
    public static void mobTick(Mob owner, int count, double range, float damage) {
        mobTick(owner, count, range, damage, false);
    }

    /** {@code holy}: a szentre érzékeny célpontok dupla sebzést kapnak. */
    public static void mobTick(Mob owner, int count, double range, float damage, boolean holy) {
        // Only living mobs on the server act, so PENDING is only touched server-side here.
        if (!(owner.level() instanceof ServerLevel level) || !owner.isAlive()) return;
        Pending pending = PENDING.get(owner.getUUID());
        // A due strike is settled before a new one is scheduled, so a strike scheduled at tick 20
        // lands at tick 26, before the next scheduling at tick 40.
        if (pending != null && owner.tickCount >= pending.hitTick()) {
            PENDING.remove(owner.getUUID());
            strike(owner, level, pending.targetIds(), damage, range, holy);
        }
        // Mobs schedule only on interval ticks and only while they have a target.
        if (owner.tickCount % INTERVAL != 0 || owner.getTarget() == null) return;
        List<LivingEntity> targets = targets(owner, count, range);
        if (targets.isEmpty()) return;
        List<Integer> ids = new ArrayList<>(targets.size());
        for (LivingEntity t : targets) ids.add(t.getId());
        // hitTick is the current tick plus 6; scheduling at tick 40 strikes at tick 46.
        PENDING.put(owner.getUUID(), new Pending(ids, owner.tickCount + STRIKE_DELAY));
        // Only players tracking the mob are notified, because a mob has no client of its own.
        PacketDistributor.sendToPlayersTrackingEntity(owner,
                new FloatingSwordsStrikePayload(owner.getId(), ids));
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.HOSTILE, 0.5F,
                1.4F + owner.getRandom().nextFloat() * 0.3F);
    }

    public static void forget(LivingEntity owner) { PENDING.remove(owner.getUUID()); }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity player = slotContext.entity();
        // Client side, spectators and wearers below the level requirement do nothing; their
        // pending entry stays until a later tick or until unequip.
        if (!(player.level() instanceof ServerLevel level) || player.isSpectator()
                || !ItemLevels.meetsRequirement(player, stack)) return;

        Pending pending = PENDING.get(player.getUUID());
        // Uses this item's damage and range with holy set to false.
        if (pending != null && player.tickCount >= pending.hitTick()) {
            PENDING.remove(player.getUUID());
            strike(player, level, pending.targetIds(), damage, range, false);
        }

        // Tick 60 schedules a volley; ticks 61 to 79 do not.
        if (player.tickCount % INTERVAL != 0) return;
        List<LivingEntity> targets = targets(player, count, range);
        if (targets.isEmpty()) return;

        List<Integer> ids = new ArrayList<>(targets.size());
        for (LivingEntity t : targets) ids.add(t.getId());
        // A csapás STRIKE_DELAY tick múlva landol.
        PENDING.put(player.getUUID(), new Pending(ids, player.tickCount + STRIKE_DELAY));

        // Unlike the mob path, the wearer's own client is notified too.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new FloatingSwordsStrikePayload(player.getId(), ids));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.35F,
                1.6F + player.getRandom().nextFloat() * 0.3F);
    }

    private static void strike(LivingEntity player, ServerLevel level,
                               List<Integer> targetIds, float damage, double range, boolean holy) {
        boolean any = false;
        // Allows 2 blocks of slack beyond range: range 5 gives a squared reach of 49, which is 7
        // blocks.
        double reach = (range + 2.0) * (range + 2.0);
        for (int id : targetIds) {
            // IDs are looked up again at strike time, so targets that were removed or died during
            // the delay are skipped.
            if (!(level.getEntity(id) instanceof LivingEntity target) || !target.isAlive()) continue;
            if (player.distanceToSqr(target) > reach) continue; // elmozdult a késleltetés alatt
            // With holy set and a target weak to holy, 2.0 damage becomes 4.0.
            float dealt = holy && SpellHelper.weakToHoly(target) ? damage * 2.0F : damage;
            // The wearer is both the direct and causing entity of the magic damage. Particles
            // appear only when hurt() reports the damage was applied.
            if (target.hurt(player.damageSources().indirectMagic(player, player), dealt)) {
                any = true;
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(),
                        target.getY(0.6), target.getZ(), 1, 0, 0, 0, 0);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(),
                        target.getY(0.6), target.getZ(), 4, 0.3, 0.3, 0.3, 0.05);
            }
        }
        // Plays one sweep sound per volley, and only if at least one hit landed.
        if (any) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5F,
                    1.3F + player.getRandom().nextFloat() * 0.2F);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // Dropping the entry on the server stops a scheduled strike from landing after the item is
        // removed.
        if (!slotContext.entity().level().isClientSide) PENDING.remove(slotContext.entity().getUUID());
    }

    /** Minden függő csapás törlése. */
    public static void clear() {
        PENDING.clear();
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return ItemLevels.meetsRequirement(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // desc2 receives count, range and damage truncated to int, so 5.0 becomes 5 and 2.0
        // becomes 2.
        tooltip.add(Component.translatable("tooltip.zalvoro.legendary")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        tooltip.add(Component.translatable(this.getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(this.getDescriptionId() + ".desc2",
                this.count, (int) this.range, (int) this.damage).withStyle(ChatFormatting.GRAY));
    }
}
