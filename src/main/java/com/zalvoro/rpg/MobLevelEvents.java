package com.zalvoro.rpg;

import com.zalvoro.Config;
import com.zalvoro.ZalvoRo;
import com.zalvoro.cemetery.CultBoss;
import com.zalvoro.combat.CreatureRace;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.compat.VillageCompat;
import com.zalvoro.dragon.WhiteDragonKingEntity;
import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.human.HumanCommonerEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.item.gear.MobGearEquipper;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.monster.GorvakEntity;
import com.zalvoro.monster.GuuEntity;
import com.zalvoro.monster.TalpianEntity;
import com.zalvoro.network.payload.MobInfoPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.tomb.TombGuardian;
import com.zalvoro.tribe.TribesmanEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Assigns a level + rarity to every natural mob the first time it joins a level,
 * scaling its combat attributes and handing its level/rarity to the client via
 * payload. Also extends combat resolution to scale mob outgoing damage and
 * (re)send the info to clients tracking it.
 */
public final class MobLevelEvents {
    private MobLevelEvents() {}

    /** Fixed levels for the humanoid races. */
    public static final int LIZARD_LEVEL = 10;
    public static final int LIZARD_CHIEFTAIN_LEVEL = 15;
    public static final int HUMAN_GUARD_LEVEL = 5;
    public static final int HOLY_PALADIN_LEVEL = 20;
    public static final int DWARF_LEVEL = 10;
    public static final int DWARF_CHIEF_LEVEL = 15;
    public static final int ELF_LEVEL = 15;
    /** Tag marking a mob that was levelled past its spawn bounds (see {@link #relevel}). */
    public static final String UNBOUNDED = "zalvoro.level_unbounded";
    public static final int TRIBE_LEVEL = 10;
    public static final int CHIEF_BONUS = 5;
    /** Persistent-data key holding the scaling version a mob was last scaled with. */
    private static final String SCALING = "zalvoro.scaling";
    private static final int SCALING_VERSION = 2;

    /** True if this entity is a natural mob that should get a mob level. */
    public static boolean isLevelable(LivingEntity e) {
        if (!(e instanceof Mob) || e instanceof CustomNpcEntity) {
            return false; // CNPCs are never wild mobs, so never auto-levelled
        }
        if (e instanceof MerchantEntity && MobLevelBounds.exact(e.getType()) <= 0) {
            return false; // merchants without an exact level are never auto-levelled
        }
        // A mob carrying the beast mark is never levelled
        if (e.getPersistentData().contains("ogr_beast_until")) {
            return false;
        }
        if (e instanceof IOwnedMinion minion && minion.getOwnerUUID() != null) {
            return false; // summons take the summoner's level, not the random scaler
        }
        return true;
    }

    /** Assign a level + rarity, scaling the mob figure and its whole stat block to match. */
    public static void assign(Mob mob, int level, MobRarity rarity) {
        // Clamp to the mob's level bounds before applying.
        assignUnbounded(mob, MobLevelBounds.clamp(mob, level), rarity);
    }

    /** Apply {@code level} as-is, bypassing the level bounds. */
    public static void assignUnbounded(Mob mob, int level, MobRarity rarity) {
        MobLevelData data = mob.getData(ModAttachments.MOB_DATA);
        // Remember the uncapped level so the join hook doesn't clamp it back.
        if (MobLevelBounds.clamp(mob, level) != level) {
            mob.getPersistentData().putBoolean(UNBOUNDED, true);
        }
        // The level is held to the range 1 to Leveling.maxLevel() even on the unbounded path; only
        // the per-mob bounds are bypassed.
        data.setLevel(Math.max(1, Math.min(level, Leveling.maxLevel())));
        data.setRarity(rarity);
        // This records the max health as it is before applyScaling runs in the next step.
        data.setBaseMaxHealth(mob.getMaxHealth());
        applyScaling(mob, data);
    }

    /**
     * Re-apply a new {@code level} to a mob that already has one. The uncapped flag is set so
     * the join hook doesn't clamp the new level back down, and the new info is sent to clients.
     */
    public static void relevel(Mob mob, int level) {
        MobLevelData data = mob.getData(ModAttachments.MOB_DATA);
        if (!data.isAssigned()) {
            return;
        }
        // The flag is set here even when the new level lies within bounds, so the exact-level
        // repair in onJoin never undoes a relevel.
        mob.getPersistentData().putBoolean(UNBOUNDED, true);
        data.setLevel(Math.max(1, Math.min(level, Leveling.maxLevel())));
        applyScaling(mob, data);
        // Tracking players already got the old level when tracking began, so they need the new one
        // sent now.
        resendInfo(mob);
    }

    /** Level of a summon: half its owner's level, never below 1. */
    public static int summonLevel(int ownerLevel) {
        // Integer division rounds down. For example, an owner at level 7 gives 3 and an owner at
        // level 1 gives 1.
        return Math.max(1, ownerLevel / 2);
    }

    /** Level a fresh summon from its owner's level, clamped to the mob's level bounds. */
    public static void assignSummon(Mob mob, int ownerLevel) {
        MobLevelData data = mob.getData(ModAttachments.MOB_DATA);
        // Unlike assign, the level is not raised to at least 1 here. summonLevel already returns
        // at least 1, and the bounds clamp decides the rest.
        data.setLevel(Math.min(MobLevelBounds.clamp(mob, summonLevel(ownerLevel)), Leveling.maxLevel()));
        data.setRarity(MobRarity.COMMON);
        data.setBaseMaxHealth(mob.getMaxHealth());
        applyScaling(mob, data);
    }

    /** Passive wildlife (animals / aquatic / ambient) that isn't an enemy: a flat level 1. */
    public static boolean isAnimal(LivingEntity e) {
        return (e instanceof Animal
                        || e instanceof WaterAnimal
                        || e instanceof AmbientCreature)
                && !(e instanceof Enemy);
    }

    /** Sacred demi-humans: capped at {@link #DEMI_HUMAN_MAX_LEVEL}. */
    public static final int DEMI_HUMAN_MAX_LEVEL = 25;

    public static boolean isDemiHuman(LivingEntity e) {
        Race race = CreatureRace.of(e);
        return race != null && race.isDemiHuman();
    }

    /** Mobs in the common bosses tag. */
    public static boolean isBoss(LivingEntity e) {
        return e.getType().is(Tags.EntityTypes.BOSSES);
    }

    /** Warden and Elder Guardian — levels and rarity inflated, below the boss tier. */
    public static boolean isMiniBoss(LivingEntity e) {
        return e.getType() == EntityType.WARDEN || e.getType() == EntityType.ELDER_GUARDIAN;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (!isLevelable(mob)) {
            return;
        }
        MobLevelData data = mob.getData(ModAttachments.MOB_DATA);

        // A custom stat-block mob's VALUE column is the EXACT level it must be (-1 when none), held to
        // the level cap as a first join holds it.
        final int exact = isAnimal(mob) ? -1 : Math.min(MobLevelBounds.exact(mob), Leveling.maxLevel());

        // Vanilla mobs are those in the minecraft namespace.
        boolean vanilla = "minecraft".equals(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getNamespace());

        // Already levelled: repair stored levels that no longer fit their rules.
        if (data.isAssigned()) {
            // An animal is always level 1 / common: strip its stat modifiers.
            if (isAnimal(mob) && (data.getLevel() > 1 || data.getRarity() != MobRarity.COMMON)) {
                resetToLevelOne(mob, data);
            } else if (exact > 0 && data.getLevel() != exact
                    && !mob.getPersistentData().getBoolean(UNBOUNDED)) {
                // A custom mob whose stored level drifted from its exact value — but never one
                // levelled deliberately past its bounds.
                data.setLevel(exact);
                applyScaling(mob, data);
            } else if (exact < 0 && vanilla && data.getLevel() > 5) {
                // A vanilla mob without an exact level is pulled back to level 5.
                data.setLevel(5);
                applyScaling(mob, data);
            } else if (mob instanceof TalpianEntity tal && !tal.coat().fits(data.getLevel())
                    && data.getLevel() != Math.min(tal.coat().minLevel, Leveling.maxLevel())) {
                // A Talpian whose level doesn't fit its coat (or the cap below it) rerolls it.
                data.setLevel(Math.min(tal.coat().rollLevel(mob.getRandom()), Leveling.maxLevel()));
                data.setRarity(MobRarity.COMMON);
                applyScaling(mob, data);
            } else if (exact <= 0 && isDemiHuman(mob) && !(mob instanceof TalpianEntity) && data.getLevel() > DEMI_HUMAN_MAX_LEVEL) {
                // Demi-humans past the 25 cap are pulled back down. Talpians and pinned levels are exempt.
                data.setLevel(DEMI_HUMAN_MAX_LEVEL);
                applyScaling(mob, data);
            }
            // Mobs scaled by an older scaling version are re-scaled, preserving the
            // wounded fraction (re-applying attributes can change the cap mid-fight).
            if (mob.getPersistentData().getInt(SCALING) < SCALING_VERSION && !isAnimal(mob)) {
                // The ratio is taken before re-scaling because applyScaling ends by setting health
                // to the new maximum; without it a wounded mob would be fully healed on chunk
                // reload. A zero maximum counts as full health.
                float ratio = mob.getMaxHealth() > 0 ? mob.getHealth() / mob.getMaxHealth() : 1f;
                applyScaling(mob, data);
                // The floor of 1 keeps a mob that was nearly dead from being set to 0 health,
                // which would kill it on load.
                mob.setHealth(Math.max(1f, mob.getMaxHealth() * ratio));
            }
            // Mobs that were already levelled return here and never reach the rolling and gear
            // code below.
            return;
        }
        ServerLevel level = (ServerLevel) event.getLevel();
        int lvl = computeLevel(level, mob);
        // The rarity is rolled for every mob and then overwritten by the rules below; later
        // overrides win. For example, a cult boss ends up common even when it is also in the
        // bosses tag.
        MobRarity rarity = MobRarity.roll(mob.getRandom());

        // Race mobs, merchants and villagers are always common rank.
        if (mob instanceof LizardmanEntity || mob instanceof TribesmanEntity
                || mob instanceof HumanGuardEntity || mob instanceof HumanCommonerEntity
                || mob instanceof ElfEntity || mob instanceof DwarfEntity
                || mob instanceof MerchantEntity || mob instanceof LycanthropeEntity
                || mob.getType() == EntityType.VILLAGER
                || VillageCompat.isGvGuard(mob)) {
            rarity = MobRarity.COMMON;
        }
        // Talpians: common rank, and a level rolled from their coat.
        if (mob instanceof TalpianEntity tal) {
            rarity = MobRarity.COMMON;
            lvl = tal.coat().rollLevel(mob.getRandom());
        }
        // Commoners are capped at level 5.
        if (mob instanceof HumanCommonerEntity) {
            lvl = Math.max(1, Math.min(lvl, 5));
        }

        // Gorvaks and Guus never roll a higher rarity
        if (mob instanceof GorvakEntity || mob instanceof GuuEntity) {
            rarity = MobRarity.COMMON;
        }
        if (mob instanceof WhiteDragonKingEntity) {
            rarity = MobRarity.COMMON;
        }
        // Animals are a flat level 1; bosses and minibosses get raised levels and epic rarity.
        if (isAnimal(mob)) {
            lvl = 1;
            rarity = MobRarity.COMMON;
        } else if (isBoss(mob)) {
            lvl = Math.max(lvl, 60);
            rarity = MobRarity.EPIC;
        } else if (isMiniBoss(mob)) {
            lvl = Math.max(lvl, 40);
            // A legendary roll is kept for a mini boss; only lower rolls are raised to epic.
            if (rarity.ordinal() < MobRarity.EPIC.ordinal()) {
                rarity = MobRarity.EPIC;
            }
        }
        // Cult content carries an intended fixed level + common rarity, overriding the biome scaler.
        if (mob instanceof CultBoss cb) {
            lvl = cb.fixedLevel();
            rarity = MobRarity.COMMON;
        }
        // Tomb guardians: fixed level + common rarity.
        if (mob instanceof TombGuardian tg) {
            lvl = tg.fixedLevel();
            rarity = MobRarity.COMMON;
        }
        // The stat-block exact level overrides everything above; otherwise clamp to the bounds.
        lvl = exact > 0 ? exact : MobLevelBounds.clamp(mob, lvl);

        // Sacred demi-humans are capped at 25 (Talpians and pinned levels are exempt).
        if (exact <= 0 && isDemiHuman(mob) && !(mob instanceof TalpianEntity)) {
            lvl = Math.min(lvl, DEMI_HUMAN_MAX_LEVEL);
        }

        data.setLevel(Math.min(lvl, Leveling.maxLevel()));
        data.setRarity(rarity);
        data.setBaseMaxHealth(mob.getMaxHealth()); // snapshot before scaling
        applyScaling(mob, data);
        // Gear is chosen from the level as stored, after the Leveling.maxLevel() cap.
        MobGearEquipper.equip(mob, data.getLevel(), rarity);
    }

    /**
     * Distance-based level (from world spawn in the overworld, from the origin elsewhere),
     * plus dimension/depth gates and jitter; clamped to >=1.
     */
    private static int computeLevel(ServerLevel level, Mob mob) {
        int base;
        double dist;
        if (level.dimension() == Level.OVERWORLD) {
            base = 1;
            BlockPos spawn = level.getSharedSpawnPos();
            // Height is ignored, so the distance is horizontal only.
            dist = Math.sqrt(Math.pow(mob.getX() - spawn.getX(), 2) + Math.pow(mob.getZ() - spawn.getZ(), 2));
        } else if (level.dimension() == Level.NETHER) {
            base = 20;
            // In the Nether the distance counts four times; this reads as an overworld-equivalent
            // distance.
            dist = Math.sqrt(mob.getX() * mob.getX() + mob.getZ() * mob.getZ()) * 4.0;
        } else if (level.dimension() == Level.END) {
            base = 40;
            dist = Math.sqrt(mob.getX() * mob.getX() + mob.getZ() * mob.getZ());
        } else {
            base = 10;
            dist = Math.sqrt(mob.getX() * mob.getX() + mob.getZ() * mob.getZ());
        }

        // Integer truncation applies here. For example, in the overworld at 950 blocks from spawn
        // with 100 blocks per level, the level is 1 + 9 = 10 before the depth bonus and jitter.
        int lvl = base + (int) (dist / Config.BLOCKS_PER_MOB_LEVEL.get());
        if (level.dimension() == Level.OVERWORLD && mob.getY() < 0) {
            lvl += 5; // deep down is dangerous
        }
        lvl += mob.getRandom().nextInt(5) - 2; // -2..+2 jitter
        // The floor of 1 matters near spawn, where base 1 plus a jitter of -2 would give -1.
        return Math.max(1, lvl);
    }

    /** Reset a mob to level 1 / common, stripping the modifiers this class writes. */
    private static void resetToLevelOne(Mob mob, MobLevelData data) {
        // Strip mob stat/level modifiers by their shared ids so the old scaling deltas are wiped.
        for (Holder<Attribute> attr : List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE,
                Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.MOVEMENT_SPEED,
                ModAttributes.DODGE_CHANCE, ModAttributes.PHYSICAL_RESISTANCE,
                ModAttributes.MAGIC_RESISTANCE, ModAttributes.STATUS_RESISTANCE,
                ModAttributes.SPELL_POWER, ModAttributes.SPECIAL_POWER)) {
            var inst = mob.getAttribute(attr);
            if (inst == null) {
                continue;
            }
            for (String id : List.of("mob_level_health", "mob_level_damage", "mob_level_armor",
                    "mob_stat_toughness", "mob_stat_speed", "mob_stat_dodge", "mob_stat_phy_def",
                    "mob_stat_mag_def", "mob_stat_resist", "mob_stat_mag_atk", "mob_stat_special")) {
                // These ids must match the names used in applyScaling, or old modifiers would
                // survive the reset.
                inst.removeModifier(ZalvoRo.id(id));
            }
        }
        data.setLevel(1);
        data.setRarity(MobRarity.COMMON);
        data.setBaseMaxHealth(mob.getMaxHealth());
        // Health is lowered to fit the reduced maximum; a mob that was already below it keeps its
        // current health.
        if (mob.getHealth() > mob.getMaxHealth()) {
            mob.setHealth(mob.getMaxHealth());
        }
    }

    /** This mob's skill stat block ({@link MobStats}) at its assigned level (1 when unassigned). */
    public static int[] stats(Mob mob) {
        MobLevelData data = mob.getData(ModAttachments.MOB_DATA);
        return MobStats.stats(mob, data.isAssigned() ? data.getLevel() : 1);
    }

    /** A level- and stat-scaled outgoing-damage multiplier for a mob (1.0 when unassigned). */
    public static double damageMultiplier(Mob mob) {
        MobLevelData data = mob.getData(ModAttachments.MOB_DATA);
        if (!data.isAssigned()) {
            return 1.0;
        }
        return MobStats.damageMultiplier(data.getLevel(), stats(mob), data.getRarity());
    }

    /** Outgoing magic-damage multiplier for a mob (1.0 when unassigned). */
    public static double magicMultiplier(Mob mob) {
        MobLevelData data = mob.getData(ModAttachments.MOB_DATA);
        if (!data.isAssigned()) {
            return 1.0;
        }
        return MobStats.magicMultiplier(data.getLevel(), stats(mob), data.getRarity());
    }

    /**
     * Scale the mob's WHOLE stat block from its skill row + level + rarity
     * ({@link MobStats}) — health, and for fighting mobs damage/armor, plus the movement,
     * dodge, the defence secondaries, and spell/special power.
     */
    private static void applyScaling(Mob mob, MobLevelData data) {
        mob.getPersistentData().putInt(SCALING, SCALING_VERSION);
        int level = data.getLevel();
        int[] s = MobStats.stats(mob, level);

        // Health: skill-row curve x the rarity multiplier.
        mobStat(mob, Attributes.MAX_HEALTH, "mob_level_health",
                MobStats.healthMultiplier(s, data.getRarity()) - 1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        mobStat(mob, Attributes.ARMOR_TOUGHNESS, "mob_stat_toughness",
                MobStats.get(s, Skill.HP) * 0.1, AttributeModifier.Operation.ADD_VALUE);

        // Any mob with an attack-damage attribute counts as a fighter, not only those that
        // implement Enemy.
        boolean fighter = mob instanceof Enemy || mob.getAttribute(Attributes.ATTACK_DAMAGE) != null;
        if (fighter) {
            // Damage carries the rarity multiplier
            mobStat(mob, Attributes.ATTACK_DAMAGE, "mob_level_damage",
                    MobStats.damageMultiplier(level, s, data.getRarity()) - 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            mobStat(mob, Attributes.ARMOR, "mob_level_armor", level * MobStats.ARMOR_PER_LEVEL,
                    AttributeModifier.Operation.ADD_VALUE);
        }

        // AGILITY: speed + dodge
        int agi = MobStats.get(s, Skill.AGILITY);
        mobStat(mob, Attributes.MOVEMENT_SPEED, "mob_stat_speed",
                agi * Skill.AGILITY.perPoint, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        mobStat(mob, ModAttributes.DODGE_CHANCE, "mob_stat_dodge",
                agi * 0.0025, AttributeModifier.Operation.ADD_VALUE);
        // Defence secondaries ride their skill rows.
        mobStat(mob, ModAttributes.PHYSICAL_RESISTANCE, "mob_stat_phy_def",
                MobStats.get(s, Skill.PHY_DEF) * Skill.PHY_DEF.perPoint, AttributeModifier.Operation.ADD_VALUE);
        mobStat(mob, ModAttributes.MAGIC_RESISTANCE, "mob_stat_mag_def",
                MobStats.get(s, Skill.MAG_DEF) * Skill.MAG_DEF.perPoint, AttributeModifier.Operation.ADD_VALUE);
        mobStat(mob, ModAttributes.STATUS_RESISTANCE, "mob_stat_resist",
                MobStats.get(s, Skill.RESIST) * Skill.RESIST.perPoint, AttributeModifier.Operation.ADD_VALUE);

        // MAG ATK / SPECIAL: base level growth plus the skill row.
        double levelPower = Math.max(0, level - 1) * 0.01;
        mobStat(mob, ModAttributes.SPELL_POWER, "mob_stat_mag_atk",
                levelPower + MobStats.get(s, Skill.MAG_ATK) * Skill.MAG_ATK.perPoint,
                AttributeModifier.Operation.ADD_VALUE);
        mobStat(mob, ModAttributes.SPECIAL_POWER, "mob_stat_special",
                levelPower + MobStats.get(s, Skill.SPECIAL) * Skill.SPECIAL.perPoint,
                AttributeModifier.Operation.ADD_VALUE);

        // Every scaling pass refills health to the new maximum, so callers that must keep damage
        // taken (see the version re-scale in onJoin) save and restore the health fraction
        // themselves.
        mob.setHealth(mob.getMaxHealth());
    }

    private static void mobStat(Mob mob, Holder<Attribute> attr, String name, double amount,
                                AttributeModifier.Operation op) {
        AttributeInstance inst = mob.getAttribute(attr);
        if (inst == null) {
            return;
        }
        // The old modifier is removed by id first so repeated scaling replaces the value instead
        // of stacking on top of it.
        inst.removeModifier(ZalvoRo.id(name));
        // A near-zero amount adds no modifier at all, so a stat at 0 leaves the attribute exactly
        // at its base value.
        if (Math.abs(amount) > 1e-6) {
            inst.addPermanentModifier(new AttributeModifier(ZalvoRo.id(name), amount, op));
        }
    }

    /** Send the mob's rarity/level to a player when tracking begins (not just at spawn). */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getTarget() instanceof Mob mob)) {
            return;
        }
        // Owned minions fail isLevelable but still get their level sent to trackers.
        if (!isLevelable(mob) && !(mob instanceof IOwnedMinion)) {
            return;
        }
        MobLevelData data = mob.getData(ModAttachments.MOB_DATA);
        if (!data.isAssigned()) {
            return;
        }
        PacketDistributor.sendToPlayer(player, info(mob, data));
    }

    /**
     * The level/rarity payload for a mob — a disguised doppelganger reports its borrowed
     * form's level/rarity.
     */
    private static MobInfoPayload info(Mob mob, MobLevelData data) {
        // Only a minion with an owner counts as a summon.
        boolean summon = mob instanceof IOwnedMinion minion && minion.getOwnerUUID() != null;
        if (mob instanceof DoppelgangerEntity d && d.disguised()) {
            return new MobInfoPayload(mob.getId(),
                    d.shownLevel(data.getLevel()), d.shownRarity(data.getRarity().ordinal()), summon);
        }
        return new MobInfoPayload(mob.getId(),
                data.getLevel(), data.getRarity().ordinal(), summon);
    }

    /** Re-send a mob's level/rarity to everyone tracking it. */
    public static void resendInfo(Mob mob) {
        if (mob.level().isClientSide) {
            return;
        }
        MobLevelData data = mob.getData(ModAttachments.MOB_DATA);
        if (!data.isAssigned()) {
            return;
        }
        PacketDistributor.sendToPlayersTrackingEntity(mob, info(mob, data));
    }

    /** Scale a levelled mob's outgoing damage by its level + rarity. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Summons and other non-levelable attackers keep their damage unchanged.
        if (!(event.getSource().getEntity() instanceof Mob attacker) || !isLevelable(attacker)) {
            return;
        }
        // Elemental damage is left unscaled here.
        if (ElementalDamage.isElemental(event.getSource())) {
            return;
        }
        // Tomb guardians' witch-resistant (magic) damage is left unscaled.
        if (attacker instanceof TombGuardian && event.getSource().is(DamageTypeTags.WITCH_RESISTANT_TO)) {
            return;
        }
        // Direct hits already use the scaled attack damage attribute; only indirect and
        // explosion damage is scaled here.
        boolean indirect = event.getSource().getDirectEntity() != attacker
                || event.getSource().is(DamageTypeTags.IS_EXPLOSION);
        if (!indirect) {
            return;
        }
        MobLevelData data = attacker.getData(ModAttachments.MOB_DATA);
        if (!data.isAssigned()) {
            return; // not levelled yet -> vanilla damage
        }
        // Magic damage uses the spell multiplier; all other damage uses the melee multiplier.
        double mult = ClassEvents.isMagicDamage(event.getSource())
                ? magicMultiplier(attacker) : damageMultiplier(attacker);
        event.setAmount((float) (event.getAmount() * mult));
    }
}
