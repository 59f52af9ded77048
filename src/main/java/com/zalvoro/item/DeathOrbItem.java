package com.zalvoro.item;

import com.zalvoro.ZalvoRo;
import com.zalvoro.cemetery.Zurrernorn;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.NecroGear;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModDataComponents;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.MobLevelEvents;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Orb of Darkness — dark mana stored on the stack itself (data components
 * ORB_MODE / ORB_MANA), spent on the dead.
 *
 *   Right-click      — per mode: summon a dragon ({@value #DRAGON_COST} mana)
 *                      or loose a negative bolt ({@value #BOLT_COST}). The
 *                      dragon's summoner level is fixed at summon time
 *                      ({@link MobLevelEvents#assignSummon}).
 *   Sneak+click      — switch mode
 *
 * Robe (full Khajiit set, orb in hand): cost 0.75×, bolt 1.25×.
 */
public class DeathOrbItem extends Item {
    public static final int MAX_MANA = 1000;
    public static final int DRAGON_COST = 500;
    /** Permanent dragons a player may own, counted across all dimensions. */
    public static final int MAX_DRAGONS = 2;
    public static final int BOLT_COST = 25;
    public static final int BOLT_COOLDOWN = 15;
    public static final float BOLT_DAMAGE = 12f;
    public static final int MODE_SUMMON = 0, MODE_DARKNESS = 1;

    /** Bolt damage multiplier while a necromancer holds the orb. */
    public static final float DEATH_SPELL_BONUS = 1.3f;
    /** Multiplier added to an orb summon's max health and attack damage. */
    public static final double SUMMON_BONUS = 0.30;
    public static final float DURATION_BONUS = 1.5f;

    // ---- Charge tuning ----
    public static final int BASE_CHARGE = 20;
    public static final int CHARGE_PER_LEVEL = 4;
    public static final int MAX_CHARGE = 200;

    /** Persistent flag on a minion or dragon summoned through the orb. */
    public static final String ORB_SUMMON = "ogr_orb_summon";
    /** Game time of the player's last orb cast. */
    public static final String ORB_CAST_AT = "ogr_orb_cast";
    public static final int ORB_CAST_WINDOW = 100;

    /** Dragon level shown in the tooltip. */
    public static final int DRAGON_LEVEL = 40;

    // ---- Robe set bonuses ----
    public static final float ROBE_COST       = 0.75f;
    public static final float ROBE_BOLT       = 1.25f;
    public static final float ROBE_RECHARGE   = 1.50f;

    public DeathOrbItem(Properties props) {
        super(props.stacksTo(1).rarity(Rarity.EPIC));
    }

    // ---- Data-component accessors (the whole storage story, in one place) ----
    public static int mode(ItemStack stack) {
        // Any stored value other than MODE_DARKNESS reads as summon mode, so an unknown value
        // falls back to summon.
        return stack.getOrDefault(ModDataComponents.ORB_MODE.get(), 0) == MODE_DARKNESS
                ? MODE_DARKNESS : MODE_SUMMON;
    }

    public static Component modeName(ItemStack stack) {
        return Component.translatable("item.zalvoro.death_orb.mode."
                + (mode(stack) == MODE_DARKNESS ? "darkness" : "summon"));
    }

    public static int mana(ItemStack stack) {
        // A stack without the component reads as full, so a fresh orb starts at 1000 mana. Stored
        // values outside 0..1000 are clamped on read as well as on write.
        return Mth.clamp(stack.getOrDefault(ModDataComponents.ORB_MANA.get(), MAX_MANA), 0, MAX_MANA);
    }

    public static void setMana(ItemStack stack, int amount) {
        stack.set(ModDataComponents.ORB_MANA.get(), Mth.clamp(amount, 0, MAX_MANA));
    }

    /** Spend the amount — all-or-nothing. */
    public static boolean spend(ItemStack stack, int amount) {
        // All-or-nothing: with too little mana nothing is taken. A creative player skips this call
        // entirely.
        if (mana(stack) < amount) return false;
        setMana(stack, mana(stack) - amount);
        return true;
    }

    /** Add dark mana; returns how much actually landed. */
    public static int charge(ItemStack stack, int amount) {
        // Returns the amount actually added after clamping. For example, 950 + 100 stores 1000 and
        // returns 50. A negative amount drains the orb and returns a negative number.
        int before = mana(stack);
        setMana(stack, before + amount);
        return mana(stack) - before;
    }

    /** The held orb in EITHER hand. */
    @Nullable
    public static ItemStack held(LivingEntity entity) {
        // The main hand is checked first, so with an orb in each hand the main-hand one is used.
        if (entity.getMainHandItem().getItem() instanceof DeathOrbItem) return entity.getMainHandItem();
        if (entity.getOffhandItem().getItem() instanceof DeathOrbItem) return entity.getOffhandItem();
        return null;
    }

    /** ANY orb this player owns — hand first, else the first found in the
     *  main inventory. */
    @Nullable
    public static ItemStack carried(Player p) {
        ItemStack held = held(p);
        if (held != null) return held;
        // Only the main inventory list is searched, not armour or offhand slots. The offhand is
        // already covered by held().
        for (ItemStack s : p.getInventory().items) {
            if (s.getItem() instanceof DeathOrbItem) return s;
        }
        return null;
    }

    /** Khajiit robes fully on and an orb in hand. */
    public static boolean robeBound(Player p) {
        return held(p) != null
                && RpgArmorItem.fullSet(p) == ArmorSet.KHAJIIT;
    }

    /** Robe-scaled cost of an orb action. */
    public static int cost(Player p, int base) {
        // Rounded to the nearest integer, so 500 becomes 375 and 25 becomes 19 (from 18.75).
        return robeBound(p) ? Math.round(base * ROBE_COST) : base;
    }

    /** A necromancer with an orb in hand. */
    public static boolean necromancerHolding(Player p) {
        return held(p) != null
                && NecroGear.isNecromancer(p);
    }

    /** Does the held orb's charge cover this death spell for a necromancer? */
    public static boolean paysFor(Player p, Spell spell, float cost) {
        ItemStack orb = held(p);
        // This only checks whether the mana covers the cost and spends nothing. The int mana is
        // compared against a float cost.
        return orb != null
                && spell.school() == Spell.School.DEATH
                && NecroGear.isNecromancer(p)
                && mana(orb) >= cost;
    }

    /** Stamp the cast time and flag the player's minions that spawned this
     *  tick (within 24 blocks) as orb summons. */
    public static void markFreshSummons(ServerPlayer p) {
        p.getPersistentData().putLong(ORB_CAST_AT, p.level().getGameTime());
        // tickCount <= 1 catches minions spawned this tick or the one before, which are taken as
        // the ones this cast produced.
        for (Mob m : p.level().getEntitiesOfClass(Mob.class,
                p.getBoundingBox().inflate(24.0),
                m -> m.tickCount <= 1 && m instanceof IOwnedMinion im
                        && p.getUUID().equals(im.getOwnerUUID()))) {
            m.getPersistentData().putBoolean(ORB_SUMMON, true);
        }
    }

    /** The orb's gift at summon time: a 30% lift to max health and attack
     *  damage, then a full heal. */
    public static void empowerSummon(LivingEntity minion) {
        for (Holder<Attribute> ref : List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE)) {
            AttributeInstance inst = minion.getAttribute(ref);
            if (inst != null) {
                // A fixed modifier id means repeat calls replace the bonus instead of stacking it.
                // ADD_MULTIPLIED_TOTAL with 0.30 scales the final value by 1.3, so 20 max health
                // becomes 26.
                inst.addOrReplacePermanentModifier(new AttributeModifier(
                        ZalvoRo.id("death_orb"), SUMMON_BONUS,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        // The heal comes after the modifier so the minion fills its raised maximum rather than the
        // old one.
        minion.setHealth(minion.getMaxHealth());
    }

    /** Live skeleton dragons owned by the player that are not class summons,
     *  across every loaded level — the count the cap reads. */
    public static int permanentDragons(ServerPlayer p) {
        int n = 0;
        // Only loaded levels are scanned, so dragons in unloaded chunks are not counted. Class
        // summons are left out of the cap.
        for (ServerLevel level : p.server.getAllLevels()) {
            n += level.getEntities(ModEntities.SKELETON_DRAGON.get(),
                    b -> b.isAlive() && b.isOwnedBy(p) && !ClassSummons.isSummoned(b)).size();
        }
        return n;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success so the hand swings; all state changes happen on the
        // server.
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.sidedSuccess(stack, true);

        // Switching mode comes first and costs no mana or cooldown.
        if (sp.isShiftKeyDown()) {
            int next = mode(stack) == MODE_DARKNESS ? MODE_SUMMON : MODE_DARKNESS;
            stack.set(ModDataComponents.ORB_MODE.get(), next);
            sp.displayClientMessage(Component.translatable("message.zalvoro.orb.mode",
                    modeName(stack)).withStyle(ChatFormatting.LIGHT_PURPLE), true);
            sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.8f, next == MODE_DARKNESS ? 0.6f : 1.2f);
            return InteractionResultHolder.sidedSuccess(stack, false);
        }

        if (mode(stack) == MODE_DARKNESS) return darkBolt(sp, stack);

        // the global dragon cap
        if (permanentDragons(sp) >= MAX_DRAGONS) {
            sp.displayClientMessage(Component.translatable(
                    "message.zalvoro.orb.too_many_dragons", MAX_DRAGONS)
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }

        // summon mode — the flat cost gate (robe-scaled), then the call
        int dragonCost = cost(sp, DRAGON_COST);
        if (mana(stack) < dragonCost) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.orb.no_mana",
                    mana(stack), dragonCost).withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // The dragon is summoned before mana is spent, so a failed summon costs nothing.
        if (!summonDragon(sp)) return InteractionResultHolder.fail(stack);
        if (!sp.getAbilities().instabuild) spend(stack, dragonCost);
        // A fixed 40-tick cooldown after a dragon, separate from the bolt cooldown.
        sp.getCooldowns().addCooldown(this, 40);
        sp.displayClientMessage(Component.translatable("message.zalvoro.orb.dragon",
                mana(stack), MAX_MANA).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    private InteractionResultHolder<ItemStack> darkBolt(ServerPlayer sp, ItemStack stack) {
        int boltCost = cost(sp, BOLT_COST);
        if (mana(stack) < boltCost) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.orb.no_mana",
                    mana(stack), boltCost).withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // Mana is spent before the shot, so a bolt that misses still costs its price.
        if (!sp.getAbilities().instabuild) spend(stack, boltCost);
        // base damage, raised for a necromancer holder and for the robe set
        float damage = BOLT_DAMAGE * (necromancerHolding(sp) ? DEATH_SPELL_BONUS : 1f)
                * (robeBound(sp) ? ROBE_BOLT : 1f);
        SpellProjectile.shoot(sp, SpellProjectile.Kind.NEGATIVE,
                damage, sp.getLookAngle(), 1.4f, null);
        // record the cast time, whether the bolt lands or not
        sp.getPersistentData().putLong(ORB_CAST_AT, sp.level().getGameTime());
        sp.getCooldowns().addCooldown(this, BOLT_COOLDOWN);
        sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.WITHER_SHOOT,
                SoundSource.PLAYERS, 0.6f, 1.3f);
        sp.serverLevel().sendParticles(ParticleTypes.SCULK_SOUL, sp.getX(), sp.getEyeY() - 0.2, sp.getZ(),
                6, 0.2, 0.2, 0.2, 0.02);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    // ---- Dragon summon ----

    /** Orb use: the player's own level anchors the dragon, which spawns in
     *  front of them. */
    public static boolean summonDragon(ServerPlayer p) {
        return summonDragon(p, p, p.getData(ModAttachments.PLAYER_DATA).getLevel());
    }

    /**
     * Spawns a skeleton dragon four blocks in front of {@code anchor}, bound to
     * {@code p}, flagged as an orb summon, empowered, and fixed at
     * {@code summonerLevel}.
     */
    public static boolean summonDragon(ServerPlayer p, LivingEntity anchor, int summonerLevel) {
        ServerLevel level = (ServerLevel) anchor.level();
        BeastEntity dragon = new BeastEntity(
                ModEntities.SKELETON_DRAGON.get(), level);
        // Only the horizontal look is used. When looking straight up or down it is near zero, so
        // +X is used instead to avoid normalizing a zero vector.
        Vec3 look = anchor.getLookAngle().multiply(1, 0, 1);
        if (look.lengthSqr() < 1.0E-4) look = new Vec3(1, 0, 0);
        look = look.normalize().scale(4.0);
        Vec3 at = anchor.position().add(look);
        // The dragon is placed at the anchor's feet height, and yaw + 180 turns it to face the
        // anchor.
        dragon.moveTo(at.x, anchor.getY(), at.z, anchor.getYRot() + 180f, 0f);
        dragon.setupSummon(p);
        dragon.getPersistentData().putBoolean(ORB_SUMMON, true);
        // The entity is added to the level before empowering, so the attribute changes and the
        // level assignment apply to the live entity.
        level.addFreshEntity(dragon);

        ClassSummons.empower(p, dragon, true, false);
        // This runs after ClassSummons.empower so the final full heal covers every boost given
        // before it.
        empowerSummon(dragon);
        // The level is fixed here, from the player's level on a normal orb use.
        MobLevelEvents.assignSummon(dragon, summonerLevel);

        dragonFx(level, at, anchor.getY());
        return true;
    }

    /** A persistent skeleton dragon in front of {@code summoner}, enlisted to
     *  {@code cultLeader} when given. The caller adds it to the level. */
    public static BeastEntity dragonFor(Mob summoner,
                                        int levelFloor, @Nullable UUID cultLeader) {
        // Unlike summonDragon, this never calls addFreshEntity; the caller must add the returned
        // dragon to the level.
        ServerLevel level = (ServerLevel) summoner.level();
        BeastEntity dragon = new BeastEntity(
                ModEntities.SKELETON_DRAGON.get(), level);
        Vec3 look = summoner.getLookAngle().multiply(1, 0, 1);
        if (look.lengthSqr() < 1.0E-4) look = new Vec3(1, 0, 0);
        look = look.normalize().scale(4.0);
        Vec3 at = summoner.position().add(look);
        dragon.moveTo(at.x, summoner.getY(), at.z, summoner.getYRot() + 180f, 0f);
        // Persistence keeps the dragon from despawning like an ordinary mob.
        dragon.setPersistenceRequired();   // permanent once taken
        if (cultLeader != null) Zurrernorn.enlist(dragon, cultLeader);
        MobLevelEvents.assignSummon(dragon, levelFloor);

        dragonFx(level, at, summoner.getY());
        return dragon;
    }

    private static void dragonFx(ServerLevel level, Vec3 at, double baseY) {
        level.sendParticles(ParticleTypes.SOUL, at.x, baseY + 1.5, at.z,
                60, 1.5, 1.2, 1.5, 0.04);
        SpellFx.circle(level, new Vec3(at.x, baseY, at.z),
                Spell.School.DEATH, 2.5f, 50);
        level.playSound(null, at.x, baseY, at.z, SoundEvents.WITHER_SPAWN,
                SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) { return true; }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Maps 0..1000 mana onto the 13-pixel bar. For example, 500 gives round(6.5) = 7.
        return Math.round(13f * mana(stack) / (float) MAX_MANA);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // the orb's violet
        return 0xB048FF;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint tracks the base dragon cost, not the robe-reduced cost.
        return mana(stack) >= DRAGON_COST;   // "dragon ready"
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.death_orb.mana", mana(stack), MAX_MANA)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("item.zalvoro.death_orb.mode_line", modeName(stack))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("item.zalvoro.death_orb.desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.zalvoro.death_orb.desc_bolt", BOLT_COST, Math.round(BOLT_DAMAGE))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.zalvoro.death_orb.desc2").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.zalvoro.death_orb.desc3").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.zalvoro.death_orb.desc_level", DRAGON_LEVEL)
                .withStyle(ChatFormatting.DARK_GRAY));
        // robe bonuses as percentages
        tooltip.add(Component.translatable("item.zalvoro.death_orb.desc_robe",
                Math.round((1f - ROBE_COST) * 100), Math.round((ROBE_BOLT - 1f) * 100),
                Math.round((ROBE_RECHARGE - 1f) * 100)).withStyle(ChatFormatting.DARK_RED));
    }
}
