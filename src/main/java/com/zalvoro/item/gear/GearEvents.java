package com.zalvoro.item.gear;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.combat.Evasion;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.rpg.EffectScaling;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgEvents;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Gear behaviour event handlers: weapon traits and hit effects, piece traits on
 * worn armour, and full-set bonuses.
 */
public final class GearEvents {

    private GearEvents() {
    }

    private static Boolean betterCombat;

    /** Whether Better Combat is loaded; looked up once and cached. */
    public static boolean betterCombat() {
        // The lookup is cached on first call; if ModList is not yet available, false is cached for
        // good.
        if (betterCombat == null) {
            ModList list = ModList.get();
            betterCombat = list != null && list.isLoaded("bettercombat");
        }
        return betterCombat;
    }

    /**
     * Two-handed weapons lock the off-hand: using a shield, projectile weapon or
     * trident from the off-hand is cancelled the moment use starts.
     */
    @SubscribeEvent
    public static void onUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (event.getHand() != InteractionHand.OFF_HAND) return;
        if (!(player.getMainHandItem().getItem() instanceof RpgWeaponItem w) || !w.getDef().twoHanded()) return;
        Item offItem = event.getItem().getItem();
        if (offItem instanceof ShieldItem || offItem instanceof ProjectileWeaponItem
                || offItem instanceof TridentItem) {
            event.setCanceled(true);
            if (!player.level().isClientSide) {
                player.displayClientMessage(Component.translatable("message.zalvoro.two_handed")
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }
    }

    // ---- Full-set bonuses ----

    private static ResourceLocation setId(ArmorSet set, int i) {
        return ZalvoRo.id("set." + set.id + "." + i);
    }

    /** Re-applies every set bonus from currently-worn pieces, and removes stale ones. */
    public static void refreshSetBonuses(Player player) {
        // Every set is walked every time, so pieces removed from a set lose their modifiers too.
        // Modifier ids are indexed by position in setStats, so reordering the stats changes the
        // ids.
        for (ArmorSet set : ArmorSet.values()) {
            // The Necromancer set only counts for necromancers.
            boolean full = RpgArmorItem.countPieces(player, set) >= set.requiredPieces(player)
                    && (set != ArmorSet.NECROMANCER || NecroGear.isNecromancer(player));
            int i = 0;
            for (ArmorSet.PieceStat stat : set.setStats()) {
                Holder<Attribute> attr = stat.attribute().get();
                AttributeInstance inst = player.getAttribute(attr);
                // The index advances even when the attribute is missing, which keeps the ids
                // stable for each stat.
                ResourceLocation id = setId(set, i++);
                if (inst == null) {
                    continue;
                }
                if (full) {
                    // Transient: re-derived from worn pieces, never persisted in NBT.
                    inst.addOrUpdateTransientModifier(new AttributeModifier(id, stat.amount(), stat.op()));
                } else {
                    inst.removeModifier(id);
                }
            }
        }
        // Clamps health after a max-health bonus is removed.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        refreshSetBonuses(player);
        if (event.getSlot().isArmor()) {
            // Max Mana includes gear bonuses; clamp the banked pool so swapping a
            // mana piece off can't leave an over-cap reservoir.
            double maxMana = com.zalvoro.rpg.StatsManager.maxMana(player);
            com.zalvoro.rpg.PlayerRpgData d = player.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA);
            if (d.getMana() > maxMana) {
                d.setMana((float) maxMana);
            }
        }
    }

    // ---- Per-second upkeep: full-set passives ----

    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isAlive()) return;
        com.zalvoro.furniture.MirrorViewing.tick(player);

        // Feather Step: slow falling while sneaking mid-fall.
        if (player.tickCount % 5 == 0 && !player.onGround() && player.isShiftKeyDown()
                && player.getDeltaMovement().y < -0.1
                && RpgArmorItem.hasTrait(player, PieceTrait.FEATHER_STEP)) {
            quiet(player, net.minecraft.world.effect.MobEffects.SLOW_FALLING, 10, 0);
        }

        // Everything below runs once every 20 ticks.
        if (player.tickCount % 20 != 0) return;   // upkeep once a second

        tickPieceTraits(player);
        // A full refresh every 5 seconds catches set changes that fired no equipment event.
        if (player.tickCount % 100 == 0) {
            refreshSetBonuses(player);
        }
        var data = player.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA);
        Race race = data.passiveRace();
        boolean impious = race != null && race.weakToHoly();
        ArmorSet full = RpgArmorItem.fullSet(player);

        // Holy set: slow healing for most wearers; weakness and harm for races weak to holy.
        if (full == ArmorSet.HOLY) {
            if (impious) {
                quiet(player, net.minecraft.world.effect.MobEffects.WEAKNESS, 60, 0);
                // Deals 1 magic damage every 10 seconds to impious wearers.
                if (player.tickCount % 200 == 0) {
                    player.hurt(player.damageSources().magic(), 1f);
                }
            } else if (player.tickCount % 60 == 0 && player.getHealth() < player.getMaxHealth()) {
                player.heal(1f);
            }
        }
        // Shadow and Ijaniya sets: invisibility while sneaking.
        if ((full == ArmorSet.SHADOW || full == ArmorSet.IJANIYA) && player.isShiftKeyDown()) {
            quiet(player, net.minecraft.world.effect.MobEffects.INVISIBILITY, 30, 0);
        }
        // Lizard Scale: amphibious in water, slowed in the Nether or hot biomes.
        if (full == ArmorSet.LIZARD_SCALE) {
            if (player.isInWater()) {
                quiet(player, net.minecraft.world.effect.MobEffects.WATER_BREATHING, 60, 0);
                quiet(player, net.minecraft.world.effect.MobEffects.DOLPHINS_GRACE, 60, 0);
                quiet(player, net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 60, 0);
            }
            boolean hot = player.level().dimension() == net.minecraft.world.level.Level.NETHER
                    || player.level().getBiome(player.blockPosition()).value().getBaseTemperature() >= 1.5f;
            if (hot) {
                quiet(player, net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 60, 0);
            }
        }
        // Tribal Bone: strength and speed below half health.
        if (full == ArmorSet.TRIBAL_BONE && player.getHealth() < player.getMaxHealth() * 0.5f) {
            quiet(player, net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, 60, 0);
            quiet(player, net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 60, 0);
        }
        // Wild Warrior: strength and speed below half health.
        if (full == ArmorSet.WILD_WARRIOR && player.getHealth() < player.getMaxHealth() * 0.5f) {
            quiet(player, net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, 60, 0);
            quiet(player, net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 60, 0);
        }
        // Powered suit upkeep.
        if (full == ArmorSet.POWERED_SUIT) {
            PoweredSuit.tick(player);
        }
        // Dwarven Plate: resistance for dwarves. Dwarven Miner: haste underground.
        if (full == ArmorSet.DWARVEN_PLATE && race == Race.DWARF) {
            quiet(player, net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 60, 0);
        }
        if (full == ArmorSet.DWARVEN_MINER && underground(player)) {
            quiet(player, net.minecraft.world.effect.MobEffects.DIG_SPEED, 60, 0);
        }
        // Royal Guard: resistance with a shield in the off-hand.
        if (full == ArmorSet.ROYAL_GUARD && player.getOffhandItem().getItem() instanceof ShieldItem) {
            quiet(player, net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 60, 0);
        }
        // Hungering weapons: holding one drains food every second.
        ItemStack main = player.getMainHandItem();
        if (main.getItem() instanceof RpgWeaponItem weapon
                && weapon.getDef().traits().contains(WeaponDef.Trait.HUNGER)) {
            player.causeFoodExhaustion(0.6f);
        }
    }

    /** Roughly "below the roof": under sea level with the sky blocked overhead. */
    public static boolean underground(Player player) {
        return player.getY() < player.level().getSeaLevel()
                && !player.level().canSeeSky(player.blockPosition());
    }

    /** Piece traits best handled as light per-second passives. */
    private static void tickPieceTraits(ServerPlayer player) {
        // Dragon Crown: freezing is cleared every second.
        if (player.getTicksFrozen() > 0 && RpgArmorItem.hasTrait(player, PieceTrait.DRAGON_CROWN)) {
            player.setTicksFrozen(0);
        }
        // Lantern Helm (underground) / Arcane Sight: night vision.
        if ((RpgArmorItem.hasTrait(player, PieceTrait.LANTERN_HELM) && underground(player))
                || RpgArmorItem.hasTrait(player, PieceTrait.ARCANE_SIGHT)) {
            var cur = player.getEffect(net.minecraft.world.effect.MobEffects.NIGHT_VISION);
            // Topped up only when the effect is missing or under 15 s remaining, so night vision
            // never drops into its end-of-effect flicker.
            if (cur == null || cur.getDuration() < 300) {
                quiet(player, net.minecraft.world.effect.MobEffects.NIGHT_VISION, 400, 0);
            }
        }
        // Dread Aura: weakens nearby hostile mobs that aren't allies.
        if (player.tickCount % 40 == 0 && RpgArmorItem.hasTrait(player, PieceTrait.DREAD_AURA)) {
            for (Mob mob : player.level().getEntitiesOfClass(Mob.class,
                    player.getBoundingBox().inflate(5), m -> m instanceof net.minecraft.world.entity.monster.Enemy && m.isAlive()
                            && !com.zalvoro.entity.AllyUtil.isAlly(player, m))) {
                mob.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.WEAKNESS, 60, 0), player);
            }
        }
        // Sentinel Eye: mobs targeting the wearer glow.
        if (RpgArmorItem.hasTrait(player, PieceTrait.SENTINEL_EYE)) {
            for (Mob mob : player.level().getEntitiesOfClass(Mob.class,
                    player.getBoundingBox().inflate(16), m -> m.isAlive() && m.getTarget() == player)) {
                mob.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.GLOWING, 40, 0), player);
            }
        }
        // Keen Ears: invisible entities nearby glow.
        if (RpgArmorItem.hasTrait(player, PieceTrait.KEEN_EARS)) {
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(12), e -> e != player && e.isAlive() && e.isInvisible())) {
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.GLOWING, 40, 0), player);
            }
        }
        // Banner March: speed for the wearer and nearby allied players.
        if (player.tickCount % 40 == 0 && RpgArmorItem.hasTrait(player, PieceTrait.BANNER_MARCH)) {
            for (var who : player.level().getEntitiesOfClass(net.minecraft.world.entity.player.Player.class,
                    player.getBoundingBox().inflate(6), o -> o.isAlive()
                            && (o == player || com.zalvoro.entity.AllyUtil.isAlly(player, o)))) {
                quiet(who, net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 60, 0);
            }
        }
        // Grave Sight: nearby undead that aren't allies glow.
        if (RpgArmorItem.hasTrait(player, PieceTrait.GRAVE_SIGHT)) {
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(16), e -> e != player && e.isAlive()
                            && e.isInvertedHealAndHarm() && !com.zalvoro.entity.AllyUtil.isAlly(player, e))) {
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.GLOWING, 40, 0), player);
            }
        }
        // Bone Ward: resistance for the wearer's own minions nearby.
        if (player.tickCount % 40 == 0 && RpgArmorItem.hasTrait(player, PieceTrait.BONE_WARD)) {
            for (var mob : player.level().getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                    player.getBoundingBox().inflate(12), m -> m.isAlive()
                            && m instanceof com.zalvoro.entity.IOwnedMinion om
                            && player.getUUID().equals(om.getOwnerUUID()))) {
                quiet(mob, net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 60, 0);
            }
        }
        // Predator Eye (while sneaking): nearby foes glow.
        if (player.isShiftKeyDown() && RpgArmorItem.hasTrait(player, PieceTrait.PREDATOR_EYE)) {
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(10), e -> e != player && e.isAlive()
                            && com.zalvoro.entity.AllyUtil.isFoe(player, e))) {
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.GLOWING, 40, 0), player);
            }
        }
    }

    /**
     * Ambient effect with no particles but with an icon. Refreshed passive effects stay visually
     * quiet.
     */
    private static void quiet(LivingEntity e, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect,
                              int duration, int amp) {
        e.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect, duration, amp, true, false, true));
    }

    // ---- Pre-application negation (armour traits that cancel a known effect) ----

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity wearer = event.getEntity();
        var applied = event.getEffectInstance().getEffect();
        boolean blocked = (RpgArmorItem.hasTrait(wearer, PieceTrait.IRON_STRIDE)
                && applied.equals(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN))
                || (RpgArmorItem.hasTrait(wearer, PieceTrait.PURE_MIND) && (applied.equals(net.minecraft.world.effect.MobEffects.BLINDNESS)
                || applied.equals(net.minecraft.world.effect.MobEffects.DARKNESS)
                || applied.equals(net.minecraft.world.effect.MobEffects.CONFUSION)))
                || (RpgArmorItem.hasTrait(wearer, PieceTrait.TOXIN_WARD)
                && (applied.equals(net.minecraft.world.effect.MobEffects.POISON)
                || applied.equals(com.zalvoro.registry.ModEffects.SWAMP_VENOM)))
                || (RpgArmorItem.hasTrait(wearer, PieceTrait.CRYPT_WALK)
                && applied.equals(net.minecraft.world.effect.MobEffects.WITHER))
                || (RpgArmorItem.hasTrait(wearer, PieceTrait.HOLLOW_GAZE) && (applied.equals(
                        net.minecraft.world.effect.MobEffects.BLINDNESS)
                        || applied.equals(net.minecraft.world.effect.MobEffects.DARKNESS)))
                || (RpgArmorItem.hasTrait(wearer, PieceTrait.STEADFAST)
                && (applied.equals(net.minecraft.world.effect.MobEffects.CONFUSION)
                || applied.equals(net.minecraft.world.effect.MobEffects.DIG_SLOWDOWN)));
        // A blocked effect returns at once; the Holy check below only runs for effects that got
        // through.
        if (blocked) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        // Full sets are only checked on players.
        if (!(event.getEntity() instanceof Player player)) return;
        // Full Holy set: wither doesn't land, unless the wearer's race is weak to holy.
        if (RpgArmorItem.fullSet(player) == ArmorSet.HOLY
                && event.getEffectInstance().getEffect().equals(net.minecraft.world.effect.MobEffects.WITHER)) {
            Race race = player.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA).passiveRace();
            // A player with no passive race still gets the Holy wither immunity.
            if (race == null || !race.weakToHoly()) {
                event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            }
        }
    }

    // ---- Incoming damage: evasion / resistances / role bonuses ----

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();

        // Frost Ward negates freeze damage.
        if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.FREEZE)
                && target.hasEffect(com.zalvoro.registry.ModEffects.FROST_WARD)) {
            event.setCanceled(true);
            return;
        }
        if (target.hasEffect(com.zalvoro.registry.ModEffects.CORROSION)
                && RpgArmorItem.fullSet(target) == ArmorSet.PLATINUM) {
            // Applied before the boss and kingdom checks, so BossArts.defend sees the amount
            // already raised.
            event.setAmount(event.getAmount() * 1.5f);   // corroded platinum takes 50% more
        }
        // Boss arts may negate the hit outright; strong strikes scale it.
        if (com.zalvoro.combat.BossArts.defend(target, event.getSource(), event.getAmount())) {
            event.setCanceled(true);
            return;
        }
        // Kingdom arts may negate the hit outright.
        if (com.zalvoro.kingdom.KingdomArts.defend(target, event.getSource())) {
            event.setCanceled(true);
            return;
        }
        // Applied after the negation checks, so only hits that were not negated are scaled.
        event.setAmount(event.getAmount() * com.zalvoro.combat.BossArts.strongStrike(target, event.getSource()));

        // Soul Mark: +20% incoming damage per level.
        MobEffectInstance mark = target.getEffect(com.zalvoro.registry.ModEffects.SOUL_MARK);
        // Amplifier 0 gives x1.2 and amplifier 2 gives x1.6.
        if (mark != null) event.setAmount(event.getAmount() * (1f + 0.20f * (mark.getAmplifier() + 1)));

        // A direct hit from a living attacker.
        boolean melee = event.getSource().getEntity() instanceof LivingEntity
                && event.getSource().getDirectEntity() == event.getSource().getEntity();

        if (melee && RpgArmorItem.hasTrait(target, PieceTrait.EVASION)
                && !com.zalvoro.kingdom.KingdomArts.unerring(event.getSource(), target)
                && target.getRandom().nextFloat() < 0.12f) {
            event.setCanceled(true);
            if (target.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                        target.getX(), target.getY() + 1, target.getZ(), 6, 0.3, 0.4, 0.3, 0.02);
            }
            target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_NODAMAGE,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.4f);
            return;
        }

        // Clementine set: chance to dodge, higher for assassins.
        if (RpgArmorItem.fullSet(target) == ArmorSet.CLEMENTINE && Evasion.dodgeable(event.getSource(), target)) {
            boolean assassin = target instanceof Player p
                    && p.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA)
                    .passiveClass() == com.zalvoro.rpg.RpgClass.ASSASSIN;
            // Dodge chance is 25% for assassins and 15% otherwise.
            if (target.getRandom().nextFloat() < (assassin ? TROPHY_EVASION_ASSASSIN : TROPHY_EVASION)) {
                event.setCanceled(true);
                Evasion.fx(target);
                return;
            }
        }

        boolean pierce = com.zalvoro.combat.RazorEdge.pierces(event.getSource());

        // Mana Ward: absorbs up to 20% of a hit, paying 4 mana per point absorbed.
        if (target instanceof ServerPlayer sp && RpgArmorItem.hasTrait(sp, PieceTrait.MANA_WARD)
                && !pierce && !event.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            com.zalvoro.rpg.PlayerRpgData d = sp.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA);
            // Absorbs 20% of the hit, but never more than a quarter of the current mana. Example:
            // a 10-damage hit with 6 mana absorbs min(2, 1.5) = 1.5 and spends 6 mana.
            float absorbed = Math.min(event.getAmount() * 0.20f, d.getMana() / 4f);
            // Tiny absorptions are skipped so near-empty mana pools don't send a sync every hit.
            if (absorbed > 0.05f) {
                d.setMana(d.getMana() - absorbed * 4f);
                event.setAmount(event.getAmount() - absorbed);
                com.zalvoro.rpg.RpgSync.syncMana(sp);
            }
        }
        // Cold resistance halves freeze damage.
        if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.FREEZE)
                && ElementalDamage.holds(target, WeaponDef.Trait.COLD_RESISTANCE)) {
            event.setAmount(event.getAmount() * 0.5f);
        }
        // Oath Guard: projectile damage reduced by a quarter (bypassed by piercing sources).
        if (RpgArmorItem.hasTrait(target, PieceTrait.OATH_GUARD)
                && event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE) && !pierce) {
            event.setAmount(event.getAmount() * 0.75f);
        }
        // Guard Stance: a held Guard Stance weapon softens melee blows by 15%.
        if (melee && !pierce && target.getMainHandItem().getItem() instanceof RpgWeaponItem held
                && held.getDef().traits().contains(WeaponDef.Trait.GUARD_STANCE)
                && (!(target instanceof Player tp)
                || com.zalvoro.item.ItemLevels.meetsRequirement(tp, target.getMainHandItem()))) {
            event.setAmount(event.getAmount() * 0.85f);
        }
        // Dragon Slayer ammunition: +50% against dragons.
        if (event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow
                && arrow.getPersistentData().getBoolean("ogr_dragon_slayer")
                && isDragon(target)) {
            event.setAmount(event.getAmount() * 1.5f);
        }

        // Being hit by a living attacker while holding a Wrath weapon adds a charge.
        if (event.getSource().getEntity() instanceof LivingEntity && heldWrath(target)) {
            stokeWrath(target);
        }

        // Outgoing melee trait bonuses.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && event.getSource().getDirectEntity() == attacker) {
            // Envy Necklace: 20% chance to steal a buff from the target.
            if (!attacker.level().isClientSide
                    && RpgEvents.hasCurio(attacker, com.zalvoro.registry.ModItems.ENVY_NECKLACE.get())
                    && attacker.getRandom().nextFloat() < com.zalvoro.item.ArtifactItem.ENVY_STEAL_CHANCE) {
                com.zalvoro.entity.EnvyEntity.stealBuffs(attacker, target, 1);
            }
            float mult = 1f;
            ItemStack weapon = attacker.getMainHandItem();
            if (weapon.getItem() instanceof RpgWeaponItem w
                    && (!(attacker instanceof Player p)
                    || com.zalvoro.item.ItemLevels.meetsRequirement(p, weapon))) {
                Set<WeaponDef.Trait> traits = w.getDef().traits();
                // Unbalanced: a 20% chance the swing misses entirely.
                if (traits.contains(WeaponDef.Trait.UNBALANCED)
                        && !com.zalvoro.kingdom.KingdomArts.unerring(event.getSource(), target)
                        && attacker.getRandom().nextFloat() < UNBALANCED_MISS) {
                    // A cancelled miss returns before Wrath is stoked, so missed swings build no
                    // charge.
                    event.setCanceled(true);
                    attacker.level().playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(),
                            net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_NODAMAGE,
                            net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.7f);
                    if (attacker instanceof Player p) {
                        p.displayClientMessage(Component.translatable("message.zalvoro.unbalanced_miss")
                                .withStyle(ChatFormatting.GRAY), true);
                    }
                    return;
                }
                if (traits.contains(WeaponDef.Trait.BACKSTAB) && fromBehind(attacker, target)
                        && !SpellHelper.guardedBack(target)) mult *= 1.6f;
                if (traits.contains(WeaponDef.Trait.UNDEAD_BANE) && SpellHelper.isUndead(target)) mult *= 1.5f;
                if (traits.contains(WeaponDef.Trait.DRAGON_SLAYER) && isDragon(target)) mult *= 1.5f;
                if (traits.contains(WeaponDef.Trait.TWIN_BLADES)
                        && attacker.getOffhandItem().is(weapon.getItem())) mult *= TWIN_BLADES_BONUS;
                if (traits.contains(WeaponDef.Trait.WET_BONUS) && attacker.isInWaterOrRain()) mult *= 1.25f;
                // Armor Crusher ignores worn armour; God Slayer ignores all armour and enchantment reduction.
                if (traits.contains(WeaponDef.Trait.ARMOR_CRUSHER)) {
                    ignoreWornArmor(event, target);
                }
                if (traits.contains(WeaponDef.Trait.GOD_SLAYER)) {
                    // Both reductions are forced to 0, so armour and enchantments absorb nothing.
                    // This also overrides any Armor Crusher modifier added just before.
                    event.getContainer().addModifier(DamageContainer.Reduction.ARMOR, (c, p2) -> 0f);
                    event.getContainer().addModifier(DamageContainer.Reduction.ENCHANTMENTS, (c, p2) -> 0f);
                }
                // Brace: bonus against riders, mounts and wide targets.
                if (traits.contains(WeaponDef.Trait.BRACE)
                        && (target.isPassenger() || target.isVehicle() || target.getBbWidth() > 1.2f)) {
                    mult *= 1.3f;
                }
                // Rejects Impious: halved damage for wielders whose race is weak to holy.
                if (traits.contains(WeaponDef.Trait.REJECTS_IMPIOUS) && attacker instanceof Player p) {
                    Race race = p.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA).passiveRace();
                    if (race != null && race.weakToHoly()) mult *= 0.5f;
                }
                // Wrath: each charge adds to the strike, and the strike adds a charge.
                if (traits.contains(WeaponDef.Trait.WRATH)) {
                    // Reads the charges before this strike adds one. At 10 charges the strike
                    // gains +40%; the first strike after a lapse gains nothing.
                    mult *= 1f + WRATH_PER_CHARGE * wrathCharges(attacker);
                    stokeWrath(attacker);
                }
            }
            // Shadow set: bonus when striking from behind.
            if (RpgArmorItem.fullSet(attacker) == ArmorSet.SHADOW && fromBehind(attacker, target)
                    && !SpellHelper.guardedBack(target)) mult *= 1.25f;
            if (mult != 1f) {
                event.setAmount(event.getAmount() * mult);
            }
        }
    }

    /** Is the attacker behind the target, judged horizontally? */
    private static boolean fromBehind(LivingEntity attacker, LivingEntity target) {
        Vec3 look = target.getViewVector(1f).multiply(1, 0, 1).normalize();
        Vec3 toAttacker = attacker.position().subtract(target.position()).multiply(1, 0, 1).normalize();
        // A dot product below -0.3 means the attacker sits in roughly the rear arc of the target's
        // horizontal facing. If the two are vertically aligned, the normalised zero vector gives
        // 0, which is not counted as behind.
        return look.dot(toAttacker) < -0.3;
    }

    /** Wrath charges build with each hit and lapse when none comes for a while. */
    public static final float WRATH_PER_CHARGE = 0.04f;   // each charge: +4% damage
    public static final int WRATH_MAX_CHARGES = 10;
    public static final int WRATH_FADE_TICKS = 100;       // charges lapse after 5 s without a new one
    private static final String WRATH_CHARGES = "ogr_wrath_charges";
    private static final String WRATH_TIME = "ogr_wrath_time";

    private static boolean heldWrath(LivingEntity e) {
        return e.getMainHandItem().getItem() instanceof RpgWeaponItem w
                && w.getDef().traits().contains(WeaponDef.Trait.WRATH)
                && (!(e instanceof Player p)
                || com.zalvoro.item.ItemLevels.meetsRequirement(p, e.getMainHandItem()));
    }

    public static int wrathCharges(LivingEntity e) {
        net.minecraft.nbt.CompoundTag tag = e.getPersistentData();
        // More than WRATH_FADE_TICKS since the last charge counts as 0 charges without clearing
        // the tag. A missing tag reads as time 0, so a fresh entity also gets 0.
        if (e.level().getGameTime() - tag.getLong(WRATH_TIME) > WRATH_FADE_TICKS) return 0;
        return tag.getInt(WRATH_CHARGES);
    }

    private static void stokeWrath(LivingEntity e) {
        // Caps at WRATH_MAX_CHARGES. A lapsed count restarts at 1, because wrathCharges returned
        // 0.
        int charges = Math.min(WRATH_MAX_CHARGES, wrathCharges(e) + 1);
        e.getPersistentData().putInt(WRATH_CHARGES, charges);
        e.getPersistentData().putLong(WRATH_TIME, e.level().getGameTime());
        // Flames show only at the cap and on every 10th tick of the entity, which throttles the
        // particles.
        if (charges == WRATH_MAX_CHARGES && e.level() instanceof ServerLevel server
                && e.tickCount % 10 == 0) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                    e.getX(), e.getY() + e.getBbHeight() * 0.6, e.getZ(), 6, 0.3, 0.4, 0.3, 0.02);
        }
    }

    /**
     * Recomputes the armour reduction of this hit as if the flat armour and
     * toughness granted by the target's worn armour pieces were not there.
     */
    private static void ignoreWornArmor(LivingIncomingDamageEvent event, LivingEntity target) {
        // Sum the worn pieces' ARMOR/TOUGHNESS ADD_VALUE modifiers.
        final double[] ignore = {0, 0};  // [armor, toughness]
        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            if (slot.getType() != net.minecraft.world.entity.EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            ItemStack piece = target.getItemBySlot(slot);
            if (piece.isEmpty()) continue;
            piece.forEachModifier(slot, (attribute, modifier) -> {
                // Only flat ADD_VALUE bonuses are subtracted; multiplied armour from other
                // operations stays in place.
                if (modifier.operation() != net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE) return;
                if (attribute.is(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR)) ignore[0] += modifier.amount();
                else if (attribute.is(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS)) ignore[1] += modifier.amount();
            });
        }
        // Nothing to strip; adding the modifier would only repeat the vanilla reduction.
        if (ignore[0] <= 0 && ignore[1] <= 0) return;
        // The reduction is what the remaining armour and toughness would absorb.
        event.getContainer().addModifier(DamageContainer.Reduction.ARMOR, (c2, p2) -> {
            float dmg = c2.getNewDamage();
            float kept = (float) Math.max(0, target.getArmorValue() - ignore[0]);
            float tough = (float) Math.max(0, target.getAttributeValue(
                    net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS) - ignore[1]);
            return dmg - net.minecraft.world.damagesource.CombatRules.getDamageAfterAbsorb(
                    target, dmg, c2.getSource(), kept, tough);
        });
    }

    public static boolean isDragon(LivingEntity e) {
        return (e instanceof com.zalvoro.entity.BeastEntity b && b.kind().dragon())
                || e instanceof net.minecraft.world.entity.boss.enderdragon.EnderDragon;
    }

    // ---- Recursion guards ----

    /** Re-entrancy guard: a cleave hit fires hurt() again, which re-fires onDamageDealt. */
    private static boolean cleaving = false;

    // ---- Outgoing damage: lifesteal / cleave / effects ----

    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent.Post event) {
        // Thorns damage is skipped so reprisals like Iron Reprisal don't chain back into hit
        // effects.
        if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.THORNS)) return;
        // Elemental side-strikes are not blows: no lifesteal, no cleave, no hit effects.
        if (ElementalDamage.isElemental(event.getSource())) return;
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        // Projectile and indirect damage are excluded.
        if (event.getSource().getDirectEntity() != attacker) return;   // melee only
        float dealt = event.getNewDamage();
        // Fully absorbed hits trigger nothing.
        if (dealt <= 0) return;
        LivingEntity target = event.getEntity();

        // Powered suit: hits trigger its auto-cast.
        if (attacker instanceof ServerPlayer suited && PoweredSuit.worn(suited)) {
            PoweredSuit.autoCast(suited);
        }

        ItemStack weapon = attacker.getMainHandItem();
        if (weapon.getItem() instanceof RpgWeaponItem w
                && (!(attacker instanceof Player p)
                || com.zalvoro.item.ItemLevels.meetsRequirement(p, weapon))) {
            // Hit effects scale with the weapon's item level.
            if (target.isAlive()) {
                // The hit effects are applied inside the weapon's item level, so their strength
                // scales with it.
                EffectScaling.withLevel(EffectScaling.itemLevel(weapon, attacker), () -> {
                    for (WeaponDef.HitEffect hit : w.getDef().hitEffects()) {
                        target.addEffect(new MobEffectInstance(hit.effect().get(), hit.duration(), hit.amplifier()), attacker);
                    }
                });
            }
            if (w.getDef().traits().contains(WeaponDef.Trait.LIFESTEAL)) {
                // Heals 15% of the damage dealt, e.g. 2 health for a 13.3-damage hit.
                attacker.heal(dealt * 0.15f);
            }
            // Purifying Drain: heals part of the damage dealt, only when not at full health.
            if (w.getDef().traits().contains(WeaponDef.Trait.PURIFYING_DRAIN)
                    && attacker.getHealth() < attacker.getMaxHealth()) {
                attacker.heal(dealt * PURIFYING_DRAIN);
                if (attacker.level() instanceof ServerLevel sl) {
                    sl.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART, attacker.getX(),
                            attacker.getY() + attacker.getBbHeight() + 0.2, attacker.getZ(), 1, 0.2, 0.1, 0.2, 0d);
                }
            }
            // The cleaving flag stops each cleave hurt() from re-entering this handler and
            // cleaving again. The finally block clears it even if a hurt() throws, so later hits
            // can still cleave.
            if (w.getDef().traits().contains(WeaponDef.Trait.CLEAVE) && !cleaving
                    && !betterCombat()) {   // skipped when Better Combat is loaded
                cleaving = true;
                try {
                    for (LivingEntity other : target.level().getEntitiesOfClass(LivingEntity.class,
                            target.getBoundingBox().inflate(1.5),
                            e -> e != target && e != attacker && e.isAlive()
                                    && com.zalvoro.entity.AllyUtil.isAreaEnemy(attacker, e))) {
                        // Each cleave hit deals 40% of the damage that actually landed, so a
                        // 10-damage blow does 4 to every area enemy within 1.5 blocks of the
                        // target.
                        other.hurt(attacker instanceof Player p
                                        ? attacker.damageSources().playerAttack(p)
                                        : attacker.damageSources().mobAttack(attacker),
                                dealt * 0.4f);
                    }
                } finally {
                    cleaving = false;
                }
            }
        }

        // Dark Knight set: hits inflict wither, scaled by the set pieces' level.
        if (RpgArmorItem.fullSet(attacker) == ArmorSet.DARK_KNIGHT && target.isAlive()) {
            EffectScaling.withLevel(EffectScaling.armorLevel(attacker,
                            s -> s.getItem() instanceof RpgArmorItem a && a.getSet() == ArmorSet.DARK_KNIGHT),
                    () -> target.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 0), attacker));
        }
        // Reprisals from the target's armour traits.
        if (attacker.isAlive()) {
            if (RpgArmorItem.hasTrait(target, PieceTrait.IRON_REPRISAL)) {
                // Reflects 15% of the damage taken as thorns damage, which this handler ignores
                // when it fires again.
                attacker.hurt(target.damageSources().thorns(target), dealt * 0.15f);
            }
            // Righteous Ward: undead attackers take magic damage.
            if (RpgArmorItem.hasTrait(target, PieceTrait.RIGHTEOUS_WARD) && SpellHelper.isUndead(attacker)) {
                attacker.hurt(target.damageSources().magic(), 2f);
            }
            // Bone Spikes: a 30% chance to make the attacker bleed.
            if (RpgArmorItem.hasTrait(target, PieceTrait.BONE_SPIKES)
                    && target.getRandom().nextFloat() < 0.30f) {
                EffectScaling.withLevel(EffectScaling.armorLevel(target,
                                s -> s.getItem() instanceof RpgArmorItem a && a.getTrait() == PieceTrait.BONE_SPIKES),
                        () -> attacker.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 60, 0), target));
            }
        }
    }

    // ---- Final damage: trait reductions and the Death Knight last stand ----

    /** How long after a last stand the set wearer can save themselves again. */
    public static final long LAST_STAND_COOLDOWN = 6000L;   // 5 minutes

    @SubscribeEvent
    public static void onLethalDamage(LivingDamageEvent.Pre event) {
        LivingEntity target = event.getEntity();
        boolean pierce = com.zalvoro.combat.RazorEdge.pierces(event.getSource());
        // Death Pact: damage from undead attackers reduced by 20%.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && attacker != target && !pierce && SpellHelper.isUndead(attacker)
                && RpgArmorItem.hasTrait(target, PieceTrait.DEATH_PACT)) {
            // This and the Stoneheart reduction stack by multiplying: 0.8 × 0.9 = 0.72 of the
            // damage for an undead melee hit.
            event.setNewDamage(event.getNewDamage() * 0.8f);
        }
        // Stoneheart: melee damage reduced by 10%.
        if (event.getSource().getEntity() instanceof LivingEntity melee && event.getSource().getDirectEntity() == melee
                && melee != target && !pierce && RpgArmorItem.hasTrait(target, PieceTrait.STONEHEART)) {
            event.setNewDamage(event.getNewDamage() * 0.9f);
        }

        // Full Death Knight set: survive a lethal hit at 1 health, once per cooldown.
        if (!(target instanceof ServerPlayer player)) return;
        // Only hits that would bring health to 0 or below reach the last stand; non-lethal hits
        // return here.
        if (event.getNewDamage() < player.getHealth()) return;
        // Damage that bypasses invulnerability, such as the void or a kill command, is never
        // survived.
        if (event.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        if (RpgArmorItem.fullSet(player) != ArmorSet.DEATH_KNIGHT) return;

        long now = player.level().getGameTime();
        long last = player.getPersistentData().getLong("zalvoro_last_stand");
        // A stored time of 0 means no last stand yet. The now >= last check lets a stored time
        // from the future (a game-time rollback) count as expired rather than blocking the save
        // indefinitely. Example: last=1000, now=4000 gives 3000 < 6000, so no save; at now=7000
        // the gap is 6000 and the save fires again.
        if (last > 0 && now - last < LAST_STAND_COOLDOWN && now >= last) return;

        player.getPersistentData().putLong("zalvoro_last_stand", now);
        // Leaves exactly 1 health. Health 7 against a 30 damage hit becomes 6 damage; health below
        // 1 clamps to 0 damage rather than healing.
        event.setNewDamage(Math.max(0f, player.getHealth() - 1));

        player.level().playSound(null, player.blockPosition(),
                SoundEvents.WITHER_SKELETON_AMBIENT, SoundSource.PLAYERS, 1.2f, 0.5f);
        ((ServerLevel) player.level()).sendParticles(
                net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                player.getX(), player.getY() + 1, player.getZ(), 30, 0.4, 0.8, 0.4, 0.04);
        player.displayClientMessage(Component.translatable("message.zalvoro.last_stand")
                .withStyle(ChatFormatting.DARK_AQUA), true);
    }

    // ---- Healing modifiers ----

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // Blessed Healing: +25% healing.
        if (RpgArmorItem.hasTrait(event.getEntity(), PieceTrait.BLESSED_HEALING)) {
            event.setAmount(event.getAmount() * 1.25f);
        }
        // Necromancer set: healing reduced by a quarter.
        if (RpgArmorItem.fullSet(event.getEntity()) == ArmorSet.NECROMANCER) {
            event.setAmount(event.getAmount() * NecroGear.HEALING_MALUS);
        }
    }

    // ---- Falls: Angel Step halves fall damage ----

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (RpgArmorItem.hasTrait(event.getEntity(), PieceTrait.ANGEL_STEP)) {
            // Halves the damage multiplier; several Angel Step pieces still halve only once.
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.5f);
        }
    }

    // ---- Kills: on-kill traits and set bonuses ----

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (event.getSource().getEntity() instanceof LivingEntity killer
                && RpgArmorItem.hasTrait(killer, PieceTrait.WAR_CRY)) {
            killer.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 100, 0));
        }
        // Death Warrior set: speed after a kill.
        if (event.getSource().getEntity() instanceof LivingEntity frenzied
                && event.getEntity() != frenzied
                && RpgArmorItem.fullSet(frenzied) == ArmorSet.DEATH_WARRIOR) {
            frenzied.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 0));
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // Soul Harvest: a kill restores mana and a little health.
        if (RpgArmorItem.hasTrait(player, PieceTrait.SOUL_HARVEST) && event.getEntity() != player) {
            var d = player.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA);
            // Mana is capped at max mana, so a 6-point gain at 98/100 gives 100.
            d.setMana((float) Math.min(com.zalvoro.rpg.StatsManager.maxMana(player),
                    d.getMana() + 6f));
            com.zalvoro.rpg.RpgSync.syncMana(player);
            player.heal(1f);
        }
        ItemStack weapon = player.getMainHandItem();
        // Soul Reap: a kill heals the wielder.
        if (weapon.getItem() instanceof RpgWeaponItem reaper
                && reaper.getDef().traits().contains(WeaponDef.Trait.SOUL_REAP)
                && event.getEntity() != player
                && com.zalvoro.item.ItemLevels.meetsRequirement(player, weapon)) {
            player.heal(4f);
        }
        // Unlike Soul Reap, this has no item-level requirement check.
        if (weapon.getItem() instanceof RpgWeaponItem w
                && w.getDef().traits().contains(WeaponDef.Trait.MANA_ON_KILL)) {
            var data = player.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA);
            data.setMana((float) Math.min(com.zalvoro.rpg.StatsManager.maxMana(player),
                    data.getMana() + 15f));
            com.zalvoro.rpg.RpgSync.syncMana(player);
        }
    }

    /** Share of damage dealt that Purifying Drain heals. */
    public static final float PURIFYING_DRAIN = 0.30f;

    public static final float TWIN_BLADES_BONUS = 1.35f;

    public static final float UNBALANCED_MISS = 0.20f;

    public static final float TROPHY_EVASION = 0.15f;

    public static final float TROPHY_EVASION_ASSASSIN = 0.25f;
}
