/*
 * Boss entity for a level-51 arachnoid insect tamer. It adds three timed abilities to
 * PleiadeEntity's behaviour and switches permanently into a boosted spider form the first time her
 * health drops below half. Each server AI tick counts down the three cooldowns and checks the
 * phase switch. It then clears expired cobwebs on a ten-tick timer and fires whichever abilities
 * the target's distance, line of sight and her health allow. Cobwebs from the web ability are
 * tracked as packed position and expiry-tick pairs, and the list is also emptied on death and on
 * removal. The spider flag is synced to clients and saved to NBT, and loading reapplies its stat
 * modifiers.
 */
package com.zalvoro.tomb;

import com.zalvoro.ZalvoRo;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Entoma — Insect Tamer / Weaver (level 51): puppet chain, carapace, web traps. Below half health she takes spider form. */
public class EntomaEntity extends PleiadeEntity {

    public static final int LEVEL = 51;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.ARACHNOID, SubRace.WEAVER_ARACHNOID, RpgClass.INSECT_TAMER, LEVEL);

    /** Phase 2: spider-form stat bonuses. */
    public static final double SPIDER_DAMAGE = 0.2, SPIDER_SPEED = 0.2;
    /**
     * On death, each of the four non-signature talismans rolls separately at 50%, and a hit drops
     * 1 or 2 copies because nextInt(2) yields 0 or 1.
     */
    public static final float MAGIC_TALISMAN_DROP = 0.5f;
    public static final int MAGIC_TALISMANS_MAX = 2;
    /**
     * Client-synced phase flag. It defaults to false, is set only by reveal and by loading, and
     * nothing here ever clears it.
     */
    private static final EntityDataAccessor<Boolean> SPIDER =
            SynchedEntityData.defineId(EntomaEntity.class, EntityDataSerializers.BOOLEAN);

    // Signature abilities
    public static final double WHIP_REACH = 7.0;
    public static final float WHIP_DAMAGE = 10;
    /**
     * Tick counts at 20 ticks per second: the whip recharges in 8 s, the shell lasts 5 s and
     * recharges in 20 s, and a web lasts 6 s and recharges in 12 s.
     */
    public static final int WHIP_COOLDOWN = 160, SHELL_TICKS = 100, SHELL_COOLDOWN = 400;
    public static final int WEB_TICKS = 120, WEB_COOLDOWN = 240;
    public static final double WEB_RANGE = 12;
    public static final float TALISMAN_DROP = 0.7f;
    public static final int TALISMANS_MAX = 3;

    /**
     * Static, so every Entoma shares one list, built lazily on the first repertoire call and
     * reused afterwards.
     */
    private static List<Spell> arts;

    /**
     * Starting values are shorter than the full cooldowns, so her first whip, shell and web can
     * come after 60, 200 and 120 ticks.
     */
    private int whipCooldown = 60, shellCooldown = 200, webCooldown = 120;
    /**
     * Each entry holds BlockPos.asLong() and the game tick at which the web may be removed.
     */
    private final List<long[]> webs = new ArrayList<>(); // [posLong, expiryTick]

    public EntomaEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        this.xpReward = 500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 230.0D).add(Attributes.ATTACK_DAMAGE, 9.0D)
                .add(Attributes.ARMOR, 10.0D).add(Attributes.ARMOR_TOUGHNESS, 3.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.31D).add(Attributes.KNOCKBACK_RESISTANCE, 0.5D)
                .add(Attributes.FOLLOW_RANGE, 40.0D);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override protected Item weapon() { return ModItems.INSECT_SWORD.get(); }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<Spell> repertoire() {
        if (arts == null) {
            // Starts from the class and subrace repertoire with the three signature ids passed as
            // a set.
            arts = new ArrayList<>(GreatTombMagic.repertoire(RpgClass.INSECT_TAMER, SubRace.WEAVER_ARACHNOID,
                    Set.of("thousand_lash_bug", "hard_armor_bug", "spiderweb")));
            // Appends these two spells only if Spells knows them and they aren't already present,
            // so a missing id is skipped and nothing is listed twice.
            for (String id : new String[]{"lightning", "spatial_slash"}) {
                Spell sw = Spells.get(id);
                if (sw != null && !arts.contains(sw)) {
                    arts.add(sw);
                }
            }
        }
        return arts;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Registers the phase flag so it exists before any get or set.
        builder.define(SPIDER, false);
    }

    public boolean isSpider() { return this.entityData.get(SPIDER); }

    /**
     * Called only while the flag is still false, so the announcement and effects play once per
     * spider transition.
     */
    private void reveal(ServerLevel server) {
        this.entityData.set(SPIDER, true);
        spiderStats();
        announce(Component.translatable("message.zalvoro.entoma_reveal"));
        server.sendParticles(ParticleTypes.SQUID_INK, getX(), getEyeY(), getZ(), 30, 0.3, 0.3, 0.3, 0.05);
        server.sendParticles(ParticleTypes.CRIMSON_SPORE, getX(), getY() + 1.2, getZ(), 40, 0.8, 0.8, 0.8, 0.02);
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 1.6f, 0.5f);
    }

    private void spiderStats() {
        AttributeInstance dmg = getAttribute(Attributes.ATTACK_DAMAGE);
        AttributeInstance spd = getAttribute(Attributes.MOVEMENT_SPEED);
        ResourceLocation dmgId = ZalvoRo.id("entoma_spider_damage");
        ResourceLocation spdId = ZalvoRo.id("entoma_spider_speed");
        // The hasModifier checks keep the bonus from stacking when both reveal and loading apply
        // it. ADD_MULTIPLIED_BASE with 0.2 adds 20% of base: attack 9 becomes 10.8 and speed 0.31
        // becomes 0.372.
        if (dmg != null && !dmg.hasModifier(dmgId)) {
            dmg.addPermanentModifier(new AttributeModifier(dmgId, SPIDER_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        if (spd != null && !spd.hasModifier(spdId)) {
            spd.addPermanentModifier(new AttributeModifier(spdId, SPIDER_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel server)) return;

        // With 230 max health the switch happens below 115.
        if (!isSpider() && getHealth() < getMaxHealth() * 0.5f) reveal(server);
        // Cooldowns keep counting down even with no target, so abilities come off cooldown between
        // fights.
        if (whipCooldown > 0) whipCooldown--;
        if (shellCooldown > 0) shellCooldown--;
        if (webCooldown > 0) webCooldown--;

        // Expire webs
        if (!webs.isEmpty() && tickCount % 10 == 0) sweepWebs(server);

        LivingEntity t = getTarget();
        if (t == null || !t.isAlive()) return;
        // Real distance rather than squared, since it is compared directly against the block
        // ranges.
        double d = Math.sqrt(distanceToSqr(t));

        // Below 70% health, about 161 of 230. All three checks run in the same tick, so several
        // abilities can fire together.
        if (shellCooldown <= 0 && getHealth() < getMaxHealth() * 0.7f) { shell(server); }
        if (whipCooldown <= 0 && d <= WHIP_REACH && getSensing().hasLineOfSight(t)) { whip(server); }
        // Not used when the target is within 3 blocks; those targets are left to melee and the
        // whip.
        if (webCooldown <= 0 && d > 3 && d <= WEB_RANGE && getSensing().hasLineOfSight(t)) { web(server, t); }
    }

    /** Puppet Chain Whip — a sweeping lash hits every enemy in a frontal arc; bleed. */
    private void whip(ServerLevel server) {
        whipCooldown = WHIP_COOLDOWN;
        announce(Component.translatable("message.zalvoro.entoma_whip"));
        // Forward cone test (dot with look >= 0.3).
        Vec3 look = getLookAngle().multiply(1, 0, 1).normalize();
        // The inflated box is a cube, so the length test below trims it to a horizontal circle of
        // radius 7.
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(WHIP_REACH),
                e -> e != this && e.isAlive() && !GreatTomb.member(e))) {
            Vec3 to = e.position().subtract(position()).multiply(1, 0, 1);
            // Both vectors are flattened and normalized, so a dot of at least 0.3 keeps targets
            // within about 72.5 degrees either side of her horizontal facing.
            if (to.lengthSqr() > WHIP_REACH * WHIP_REACH || to.normalize().dot(look) < 0.3) continue;
            e.hurt(damageSources().mobAttack(this), WHIP_DAMAGE);
            e.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 80, 0), this);
            // Knocks the target outward from her at 1.2 horizontally plus 0.4 upward. hurtMarked
            // makes the new velocity get sent to clients.
            e.push(to.normalize().x * 1.2, 0.4, to.normalize().z * 1.2);
            e.hurtMarked = true;
        }
        // Particle trail along the look direction.
        for (int i = 1; i <= 7; i++) {
            // Seven puffs one block apart, raised one block off her feet, trace the whip's reach.
            Vec3 at = position().add(look.scale(i)).add(0, 1, 0);
            server.sendParticles(ParticleTypes.CRIMSON_SPORE, at.x, at.y, at.z, 6, 0.4, 0.3, 0.4, 0.02);
        }
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 1.2f, 0.6f);
    }

    /** Carapace — a beetle-hardened shell for 5 s. */
    private void shell(ServerLevel server) {
        shellCooldown = SHELL_COOLDOWN;
        announce(Component.translatable("message.zalvoro.entoma_shell"));
        // Amplifier 1 is Resistance II; it is not ambient, and its particles are visible.
        addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, SHELL_TICKS, 1, false, true));
        server.sendParticles(ParticleTypes.WAX_ON, getX(), getY() + 1, getZ(), 30, 0.4, 0.6, 0.4, 0);
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.ARMOR_EQUIP_TURTLE.value(), SoundSource.HOSTILE, 1.0f, 0.8f);
    }

    /** Snaring Web — cobwebs the air blocks at, above and around the target. */
    private void web(ServerLevel server, LivingEntity t) {
        webCooldown = WEB_COOLDOWN;
        announce(Component.translatable("message.zalvoro.entoma_web"));
        BlockPos base = t.blockPosition();
        for (BlockPos p : new BlockPos[]{base, base.above(), base.north(), base.south(), base.east(), base.west()}) {
            // Only air is replaced, so existing blocks stay intact and only webs she actually
            // placed are recorded for removal.
            if (server.getBlockState(p).isAir()) {
                server.setBlock(p, Blocks.COBWEB.defaultBlockState(), 3);
                webs.add(new long[]{p.asLong(), server.getGameTime() + WEB_TICKS});
            }
        }
        server.sendParticles(ParticleTypes.WHITE_ASH, t.getX(), t.getY() + 1, t.getZ(), 40, 0.8, 0.8, 0.8, 0.02);
        server.playSound(null, t.getX(), t.getY(), t.getZ(), SoundEvents.SPIDER_STEP, SoundSource.HOSTILE, 1.5f, 0.5f);
    }

    private void sweepWebs(ServerLevel server) {
        long now = server.getGameTime();
        webs.removeIf(w -> {
            // Entries still before their expiry tick are kept; all others are removed from the
            // list.
            if (w[1] > now) return false;
            BlockPos p = BlockPos.of(w[0]);
            // Air is set only if the block is still a cobweb, so a block placed there since is
            // left alone.
            if (server.getBlockState(p).is(Blocks.COBWEB)) server.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            return true;
        });
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (Item talisman : new Item[]{ModItems.ENTOMA_TALISMAN_LIGHTNING.get(),
                ModItems.ENTOMA_TALISMAN_SLASH.get()}) {
            // Each of these two talismans is rolled independently with a 70% chance; a hit drops 1
            // to 3 copies, since nextInt(TALISMANS_MAX) yields 0 to 2.
            if (random.nextFloat() >= TALISMAN_DROP) {
                continue;
            }
            int n = 1 + random.nextInt(TALISMANS_MAX);
            for (int i = 0; i < n; i++) {
                drop(level, talisman);
            }
        }
        for (Item talisman : new Item[]{ModItems.ENTOMA_TALISMAN_BIRD.get(),
                ModItems.ENTOMA_TALISMAN_EXPLOSIVE.get(), ModItems.ENTOMA_TALISMAN_CUTTING.get(),
                ModItems.ENTOMA_TALISMAN_STRENGTHEN.get()}) {
            if (random.nextFloat() >= MAGIC_TALISMAN_DROP) {
                continue;
            }
            int n = 1 + random.nextInt(MAGIC_TALISMANS_MAX);
            for (int i = 0; i < n; i++) {
                drop(level, talisman);
            }
        }
        // Removes all her outstanding webs at death instead of waiting for their timers.
        sweepAll(level);
    }

    private void sweepAll(ServerLevel server) {
        for (long[] w : webs) {
            BlockPos p = BlockPos.of(w[0]);
            if (server.getBlockState(p).is(Blocks.COBWEB)) {
                server.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        // Emptied after the loop so a later remove call finds nothing to sweep again.
        webs.clear();
    }

    /**
     * Only the phase flag is saved; the web list is not stored.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("Spider", isSpider()); }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(SPIDER, tag.getBoolean("Spider"));
        // Restores the spider stat bonus after load; any modifier already present is skipped by
        // the check in spiderStats.
        if (isSpider()) spiderStats();
    }

    @Override public void remove(Entity.RemovalReason reason) {
        // Clears tracked webs before removal, since no ticks run afterwards to expire them.
        if (level() instanceof ServerLevel server) sweepAll(server);
        super.remove(reason);
    }
}
