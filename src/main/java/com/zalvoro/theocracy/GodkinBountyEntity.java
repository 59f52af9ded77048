/*
 * Defines a bounty champion mob whose level, class and skin live in synced entity data, so client
 * copies read the same values the server sets. `configure` fixes the level and party size, rolls a
 * class allowed for human Godkin, a skin and an artifact count, and adds a party health modifier.
 * `finalizeSpawn` calls `configure` with a random level only if nothing configured the mob first.
 * `equipGuardian` first fills curio slots with leveled artifacts and then, once per entity, picks
 * a weapon, an optional shield and armor through the shared level-based `best` pick. On death the
 * curios are emptied into a list, and each is dropped with a set chance when the death loot is
 * rolled.
 */
package com.zalvoro.theocracy;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.WeaponHandling;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.ShieldDef;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SacredArmor;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.TombGuardian;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Godkin bounty: a human champion of a random Godkin-allowed class and a fixed
 * level. Weapon and armor are picked from the gear its level has unlocked in
 * the class's style, it may wear level-appropriate curios artifacts, and its
 * appearance varies across four skins. Each player beyond the first adds to
 * its maximum health.
 */
public class GodkinBountyEntity extends KingdomChampion implements net.minecraft.world.entity.monster.RangedAttackMob {

	/** Appearance variants on the one model. */
	public static final int SKINS = 4;

	/** Level range rolled on a natural spawn. */
	public static final int EGG_MIN_LEVEL = 25;
	/**
	 * Upper bound is inclusive: `finalizeSpawn` rolls `EGG_MIN_LEVEL + nextInt(26)`, giving a
	 * level from 25 to 50.
	 */
	public static final int EGG_MAX_LEVEL = 50;

	/** Drop chances for the equipped gear. */
	public static final float ARMOR_DROP  = 0.15F;
	/**
	 * Passed to `setDropChance` through `gear`; a knight's or paladin's shield also uses
	 * `WEAPON_DROP`.
	 */
	public static final float WEAPON_DROP = 0.20F;
	/** Chance each worn artifact drops on death. */
	public static final float ARTIFACT_DROP = 0.30F;

	/** Health growth per additional player beyond the first. */
	public static final double HEALTH_PER_EXTRA = 0.5;

	/**
	 * Level, class and skin are kept in synced data rather than plain fields, so the client sees
	 * the values the server rolled; the class is stored as an enum ordinal.
	 */
	private static final EntityDataAccessor<Integer> DATA_LEVEL  = SynchedEntityData.defineId(GodkinBountyEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DATA_CLASS  = SynchedEntityData.defineId(GodkinBountyEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DATA_SKIN   = SynchedEntityData.defineId(GodkinBountyEntity.class, EntityDataSerializers.INT);
	/**
	 * A fixed modifier id lets `applyBonuses` remove its previous modifier before adding a new
	 * one, so reconfiguring never stacks the bonus.
	 */
	private static final ResourceLocation PARTY_HEALTH = ZalvoRo.id("godkin_bounty_party");

	/**
	 * Set by `configure` and saved with the entity. While it is false, `finalizeSpawn` rolls a
	 * random level, so a caller that configures before spawning keeps its own values.
	 */
	private boolean configured;
	/**
	 * Party size, never below 1; it only feeds the health modifier in `applyBonuses`.
	 */
	private int players = 1;
	/** Number of artifacts to wear (dropped by chance when it dies). */
	private int artifactCount;
	/**
	 * Lazily built cache for `profile()`, cleared by `configure` and on load so it is rebuilt from
	 * the current class and level.
	 */
	private @Nullable GreatTombMagic.Profile profile;

	public GodkinBountyEntity(EntityType<? extends Monster> type, Level level) {
		super(type, level, BossEvent.BossBarColor.YELLOW);
		// The constructor hands a yellow boss bar colour to the superclass and sets a fixed
		// experience reward of 200.
		this.xpReward = 200;
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Base stats before the party modifier: 120 health, with 6 damage and 4 armor before any
		// gear.
		return Monster.createMonsterAttributes()
			.add(Attributes.MAX_HEALTH, 120.0)
			.add(Attributes.ATTACK_DAMAGE, 6.0)
			.add(Attributes.ATTACK_SPEED, 1.6)
			.add(Attributes.ARMOR, 4.0)
			.add(Attributes.ARMOR_TOUGHNESS, 2.0)
			.add(Attributes.MOVEMENT_SPEED, 0.32)
			.add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
			.add(Attributes.FOLLOW_RANGE, 40.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// Defaults seen before `configure` runs: level 25, class `WARRIOR`, skin 0.
		builder.define(DATA_LEVEL, EGG_MIN_LEVEL);
		builder.define(DATA_CLASS, RpgClass.WARRIOR.ordinal());
		builder.define(DATA_SKIN, 0);
	}

	// ---- configuration ----

	/**
	 * Set the level and party size, roll a class, a skin and the artifact
	 * count, and apply the party health bonus.
	 */
	public void configure(int level, int players, RandomSource rnd) {
		// The flag is set first, so a later `finalizeSpawn` keeps these values instead of rolling
		// new ones.
		this.configured = true;
		this.players = Math.max(1, players);
		// The level is clamped to 1..`Leveling.maxLevel()`; for example, a requested level of 0
		// becomes 1.
		this.entityData.set(DATA_LEVEL, Math.max(1, Math.min(level, Leveling.maxLevel())));
		List<RpgClass> allowed = new ArrayList<>();
		// Only classes allowed for human Godkin can be rolled. At least one must exist, or the
		// bounded roll below has no range.
		for (RpgClass c : RpgClass.values()) if (c.allowedFor(Race.HUMAN, SubRace.GODKIN)) allowed.add(c);
		this.entityData.set(DATA_CLASS, allowed.get(rnd.nextInt(allowed.size())).ordinal());
		// The skin roll gives 0..3, matching the `floorMod` in `skin()`.
		this.entityData.set(DATA_SKIN, rnd.nextInt(SKINS));
		this.profile = null;
		// Uses `fixedLevel()`, so it must follow the level write above and sees the clamped value.
		this.artifactCount = artifactCount(fixedLevel(), rnd);
		// Runs after `players` is updated, so the modifier reflects the new party size.
		applyBonuses();
		// The display name is built from the class just rolled.
		setCustomName(net.minecraft.network.chat.Component.translatable("entity.zalvoro.godkin_bounty.titled", rpgClassOf().displayName()));
	}

	/** Appearance skin 0..SKINS-1. */
	public int skin() { return Math.floorMod(this.entityData.get(DATA_SKIN), SKINS); }

	public RpgClass rpgClassOf() {
		RpgClass[] all = RpgClass.values();
		int i = this.entityData.get(DATA_CLASS);
		// An ordinal outside the enum's range falls back to `WARRIOR` instead of throwing.
		return i >= 0 && i < all.length ? all[i] : RpgClass.WARRIOR;
	}

	/** Ranged classes keep their distance and fight with a bow. */
	private boolean ranged() { return rpgClassOf().ranged(); }

	@Override
	public int fixedLevel() { return this.entityData.get(DATA_LEVEL); }

	/** Rebuilt whenever the class or level no longer match. */
	@Override
	public GreatTombMagic.Profile profile() {
		// The cached profile is rebuilt if it is missing or its class or level differs from the
		// synced values, for example after a load changes the level.
		if (this.profile == null || this.profile.cls() != rpgClassOf() || this.profile.level() != fixedLevel())
			this.profile = new GreatTombMagic.Profile(Race.HUMAN, SubRace.GODKIN, rpgClassOf(), fixedLevel());
		return this.profile;
	}

	/**
	 * This entity supplies no art ids and no book arts to the superclass.
	 */
	@Override protected List<String> artIds()  { return List.of(); }
	@Override protected List<String> bookArts(){ return List.of(); }

	// ---- brains ----

	@Override
	protected void registerGoals() {
		// Goals at a lower priority number take precedence in the goal selector; floating in water
		// comes first.
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Ranged classes keep their distance; melee classes close in.
		this.goalSelector.addGoal(1, new TombGuardian.KeepDistanceGoal(8.0, 22.0) {
			@Override public boolean canUse() { return ranged() && super.canUse(); }
			@Override public boolean canContinueToUse() { return ranged() && super.canContinueToUse(); }
		});
		// The bow goal is not gated by `ranged()`. It shares priority 2 with the melee goal and
		// relies on the goal's own held-bow condition.
		this.goalSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.RangedBowAttackGoal(this, 1.0, 20, 24.0F));
		// The melee goal is switched off for ranged classes. Its `true` argument keeps it chasing
		// the target even when the target is out of sight.
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true) {
			@Override public boolean canUse() { return !ranged() && super.canUse(); }
			@Override public boolean canContinueToUse() { return !ranged() && super.canContinueToUse(); }
		});
		this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
		this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
		this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
		// Retaliation against an attacker outranks seeking the nearest player.
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	@Override
	protected double meleeReach() { return 4.5; }

	/** Fires an arrow at the target, aimed a little high to arc over the distance. */
	@Override
	public void performRangedAttack(LivingEntity target, float power) {
		// The arrow is built from the held weapon stack, so a ranger's bow affects it.
		AbstractArrow arrow = ProjectileUtil.getMobArrow(this, new ItemStack(Items.ARROW), power, getMainHandItem());
		// Vertical aim is taken from the arrow's own height to one third of the target's height,
		// not from the mob's feet.
		double dx = target.getX() - getX(), dy = target.getY(0.3333) - arrow.getY(), dz = target.getZ() - getZ();
		double dist = Math.sqrt(dx * dx + dz * dz);
		// Raises the aim by 20% of the horizontal distance to make the arc; a target 10 blocks
		// away adds 2 to `dy`. The arrow flies at speed 1.6 with an inaccuracy of 4.0.
		arrow.shoot(dx, dy + dist * 0.2, dz, 1.6F, 4.0F);
		// Pitch is 1 divided by a value in 0.8..1.2, so it ranges from about 0.83 to 1.25.
		level().playSound(null, getX(), getY(), getZ(), SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 1.0F, 1.0F / (getRandom().nextFloat() * 0.4F + 0.8F));
		level().addFreshEntity(arrow);
	}

	// ---- spawning & equipment ----

	@Override
	@Nullable
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData data) {
		// An unconfigured spawn, such as one from an egg, gets a level of 25..50 and a party of
		// one.
		if (!this.configured) configure(EGG_MIN_LEVEL + random.nextInt(EGG_MAX_LEVEL - EGG_MIN_LEVEL + 1), 1, random);
		return super.finalizeSpawn(level, difficulty, spawnType, data);
	}

	/**
	 * Equips only once: the guard flags live in the persistent data
	 * ({@code ogb_equipped} for gear, {@code ogb_artifacts} for the worn
	 * artifacts).
	 */
	@Override
	protected void equipGuardian() {
		// Runs before the gear guard on every call, since it keeps its own `ogb_artifacts` flag
		// and exits early when nothing is to be worn.
		wearArtifacts();
		if (this.getPersistentData().getBoolean("ogb_equipped")) return;
		// The flag is written before any slot is filled, so gear is never re-rolled once this has
		// run, including after a reload.
		this.getPersistentData().putBoolean("ogb_equipped", true);
		RpgClass cls = rpgClassOf();
		int lvl = fixedLevel();

		// ---- weapon: one the level has unlocked ----
		Item weapon = weapon(cls, lvl);
		// A null weapon leaves the main hand untouched; monks and some casters end up unarmed this
		// way.
		if (weapon != null) gear(EquipmentSlot.MAINHAND, weapon, WEAPON_DROP);
		// knights and paladins with a one-handed weapon also carry a shield
		if ((cls == RpgClass.KNIGHT || cls == RpgClass.PALADIN) && weapon != null
				&& !WeaponHandling.isTwoHanded(new ItemStack(weapon))) {
			// The shield comes from the fixed `OLD_SHIELDS` pool, filtered by its level field.
			ShieldDef shield = best(OLD_SHIELDS, s -> s.level, lvl);
			if (shield != null) gear(EquipmentSlot.OFFHAND, ModItems.shield(shield), WEAPON_DROP);
		}

		// ---- armor: more pieces with level, in the class's style ----
		ArmorSet set = armorSet(cls, lvl);
		// The number of armor pieces grows with level: below 10 gives 2, below 25 gives 3,
		// otherwise 4. Level 25 gets a full set.
		int pieces = lvl < 10 ? 2 : lvl < 25 ? 3 : 4;
		// Slot order decides which pieces come first: chest, legs, feet, and the helmet only at
		// four pieces.
		List<EquipmentSlot> slots = new ArrayList<>(List.of(EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD));
		for (int i = 0; i < pieces && i < slots.size(); i++) {
			// With a mod set, a slot the set lacks stays empty. Without one, monks wear nothing
			// and other classes take vanilla armor.
			Item piece = set != null ? ModItems.armor(set, slots.get(i))
				: cls == RpgClass.MONK ? null : vanillaArmor(cls, lvl, slots.get(i));
			if (piece != null) gear(slots.get(i), piece, ARMOR_DROP);
		}
	}

	/**
	 * Five fixed shield choices, picked between by `best` using each shield's level.
	 */
	private static final List<ShieldDef> OLD_SHIELDS = List.of(
		ShieldDef.LIZARD_SCALE, ShieldDef.TRIBAL_BONE, ShieldDef.DWARVEN_PLATE,
		ShieldDef.BULWARK, ShieldDef.DARK_KNIGHT);

	/**
	 * Replaces whatever is in the slot and gives it its own drop chance.
	 */
	private void gear(EquipmentSlot slot, Item item, float drop) {
		setItemSlot(slot, new ItemStack(item));
		setDropChance(slot, drop);
	}

	// ---- selection tables ----

	/** A random pick among what the level has unlocked, or null if nothing is. */
	@Nullable private <T> T best(List<T> pool, java.util.function.ToIntFunction<T> level, int lvl) {
		// Only entries whose required level is at most `lvl` qualify; an empty result returns
		// null.
		List<T> ok = new ArrayList<>();
		for (T t : pool) if (level.applyAsInt(t) <= lvl) ok.add(t);
		if (ok.isEmpty()) return null;
		// prefer picks within 15 levels, otherwise one of the three highest
		List<T> near = new ArrayList<>();
		// Prefers entries within 15 levels. At level 40 with pool levels {5, 20, 30, 38}, the pick
		// is random between 30 and 38.
		for (T t : ok) if (level.applyAsInt(t) >= lvl - 15) near.add(t);
		if (!near.isEmpty()) return near.get(random.nextInt(near.size()));
		// With nothing near, entries are sorted highest level first. At level 40 with {5, 10, 20},
		// the pick is random among those three; with more entries, among the top three.
		ok.sort((a, b) -> Integer.compare(level.applyAsInt(b), level.applyAsInt(a)));
		return ok.get(random.nextInt(Math.min(3, ok.size())));
	}

	/** Weapon styles a class fights with. */
	private static Set<WeaponDef.Style> styles(RpgClass cls) {
		return switch (cls) {
			case WARRIOR -> EnumSet.of(WeaponDef.Style.CLAYMORE, WeaponDef.Style.DOUBLE_AXE, WeaponDef.Style.HAMMER,
				WeaponDef.Style.MACE, WeaponDef.Style.SCYTHE, WeaponDef.Style.HALBERD, WeaponDef.Style.KATANA, WeaponDef.Style.SPEAR);
			case KNIGHT -> EnumSet.of(WeaponDef.Style.SWORD, WeaponDef.Style.CLAYMORE, WeaponDef.Style.SPEAR,
				WeaponDef.Style.HALBERD, WeaponDef.Style.WAR_MACE, WeaponDef.Style.KATANA);
			case PALADIN -> EnumSet.of(WeaponDef.Style.SWORD, WeaponDef.Style.MACE, WeaponDef.Style.WAR_MACE,
				WeaponDef.Style.HAMMER, WeaponDef.Style.CLAYMORE);
			case ASSASSIN -> EnumSet.of(WeaponDef.Style.DAGGER, WeaponDef.Style.SWORD, WeaponDef.Style.CUTLASS, WeaponDef.Style.KATANA);
			case COMMANDER -> EnumSet.of(WeaponDef.Style.SWORD, WeaponDef.Style.SPEAR, WeaponDef.Style.CUTLASS,
				WeaponDef.Style.HALBERD, WeaponDef.Style.WAR_MACE);
			// Mage and illusionist fight only with staves.
			case MAGE, ILLUSIONIST -> EnumSet.of(WeaponDef.Style.STAFF);
			case PRIEST -> EnumSet.of(WeaponDef.Style.STAFF, WeaponDef.Style.MACE, WeaponDef.Style.WAR_MACE);
			// Classes not listed get no styles, so their weapon pool is empty and they take the
			// fallback in `weapon`.
			default -> EnumSet.noneOf(WeaponDef.Style.class);
		};
	}

	/** A weapon of the class's styles that the level has unlocked; rangers get
	 *  a bow, monks and casters without a pick fight bare, the rest fall back
	 *  to a vanilla sword or axe. */
	@Nullable
	private Item weapon(RpgClass cls, int lvl) {
		if (cls == RpgClass.MONK) return null;
		if (cls == RpgClass.RANGER) {
			List<Item> bows = new ArrayList<>();
			// Rangers choose among every registered `BowItem`. Items that are not leveled count as
			// level 0, so unleveled bows are always eligible.
			for (Item item : net.minecraft.core.registries.BuiltInRegistries.ITEM)
				if (item instanceof BowItem) bows.add(item);
			Item bow = best(bows, GodkinBountyEntity::itemLevel, lvl);
			// `Items.BOW` is the fallback when no registered bow qualifies.
			return bow != null ? bow : Items.BOW;
		}
		Set<WeaponDef.Style> ok = styles(cls);
		List<WeaponDef> pool = new ArrayList<>();
		// Two specific defs are excluded. A weapon must match one of the class's styles and be
		// either melee or a staff.
		for (WeaponDef w : WeaponDef.values())
			if (w != WeaponDef.IMP_PITCHFORK && w != WeaponDef.KHAJIIT_STAFF && ok.contains(w.style())
					&& (w.melee() || w.style() == WeaponDef.Style.STAFF)) pool.add(w);
		WeaponDef w = best(pool, d -> itemLevel(ModItems.weapon(d)), lvl);
		if (w != null) return ModItems.weapon(w);
		// casters other than priests go unarmed
		if (cls.caster && cls != RpgClass.PRIEST) return null;
		boolean axe = cls == RpgClass.WARRIOR;
		// The vanilla fallback tier rises with level: iron below 10, diamond below 20, netherite
		// otherwise. Warriors get axes, others swords; a level 25 warrior gets a netherite axe.
		return lvl < 10 ? (axe ? Items.IRON_AXE : Items.IRON_SWORD)
			: lvl < 20 ? (axe ? Items.DIAMOND_AXE : Items.DIAMOND_SWORD)
			: (axe ? Items.NETHERITE_AXE : Items.NETHERITE_SWORD);
	}

	/** A set's required level: the highest of the set's own level and its pieces' levels. */
	private static int setLevel(ArmorSet s) {
		// Starts from the set's own level and raises it to the highest requirement among its
		// existing pieces, so a set is only chosen once all of its pieces are unlocked.
		int max = s.level;
		for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
			Item piece = ModItems.armor(s, slot);
			if (piece != null) max = Math.max(max, itemLevel(piece));
		}
		return max;
	}

	/**
	 * Anything that is not a `LeveledItem` has a required level of 0.
	 */
	private static int itemLevel(Item item) { return item instanceof com.zalvoro.item.LeveledItem l ? l.requiredLevel() : 0; }

	private enum Weight { ROBE, HEAVY, LIGHT, MONK }

	private static Weight weight(ArmorSet s) {
		return switch (s) {
			// These named sets count as robes and these two as monk wear. All other sets are heavy
			// only if metal with a second defense value of at least 8, otherwise light.
			case ARCHMAGE, NECROMANCER, WARDING_ROBE, KHAJIIT, UNDYING_ROBE, FLUDER_ROBE, VERMIAN_NACRE, LAKYUS, HOLY -> Weight.ROBE;
			case MONK_GARB, CORPSE_BANDAGES -> Weight.MONK;
			default -> (s.metal() && s.defense[1] >= 8) ? Weight.HEAVY : Weight.LIGHT;
		};
	}

	@Nullable
	private ArmorSet armorSet(RpgClass cls, int lvl) {
		// Each class wants one weight: heavy for warrior, knight and paladin, robe for the three
		// casters, monk wear for monks, and light for everyone else.
		Weight want = switch (cls) {
			case WARRIOR, KNIGHT, PALADIN -> Weight.HEAVY;
			case MAGE, ILLUSIONIST, PRIEST -> Weight.ROBE;
			case MONK -> Weight.MONK;
			default -> Weight.LIGHT;
		};
		List<ArmorSet> pool = new ArrayList<>();
		for (ArmorSet s : ArmorSet.values()) {
			// `NECROMANCER` is never chosen, even though it counts as a robe.
			if (s == ArmorSet.NECROMANCER || weight(s) != want) continue;
			Item chest = ModItems.armor(s, EquipmentSlot.CHEST);
			// A set is skipped when it has no chest piece, or when `SacredArmor.refuses` rejects
			// its chest piece for this entity.
			if (chest == null || SacredArmor.refuses(this, new ItemStack(chest))) continue;
			// holy vestments only for priests and paladins
			if (s == ArmorSet.HOLY && cls != RpgClass.PRIEST && cls != RpgClass.PALADIN) continue;
			pool.add(s);
		}
		// paladins that have reached its level wear HOLY half of the time
		if (cls == RpgClass.PALADIN && lvl >= setLevel(ArmorSet.HOLY) && random.nextBoolean()) return ArmorSet.HOLY;
		return best(pool, GodkinBountyEntity::setLevel, lvl);
	}

	/** Vanilla armor piece used when no mod set is available. */
	private static Item vanillaArmor(RpgClass cls, int lvl, EquipmentSlot slot) {
		// Heavy classes get chainmail below level 10, iron below 20, then diamond. Other classes
		// get leather below 20, then chainmail.
		boolean heavy = cls == RpgClass.WARRIOR || cls == RpgClass.KNIGHT || cls == RpgClass.PALADIN;
		String material = !heavy ? (lvl < 20 ? "leather" : "chainmail")
			: (lvl < 10 ? "chainmail" : lvl < 20 ? "iron" : "diamond");
		return switch (material) {
			case "leather" -> switch (slot) { case HEAD -> Items.LEATHER_HELMET; case CHEST -> Items.LEATHER_CHESTPLATE;
				// The `default` branch covers `FEET`, so boots are the fallback piece for each
				// material.
				case LEGS -> Items.LEATHER_LEGGINGS; default -> Items.LEATHER_BOOTS; };
			case "chainmail" -> switch (slot) { case HEAD -> Items.CHAINMAIL_HELMET; case CHEST -> Items.CHAINMAIL_CHESTPLATE;
				case LEGS -> Items.CHAINMAIL_LEGGINGS; default -> Items.CHAINMAIL_BOOTS; };
			case "iron" -> switch (slot) { case HEAD -> Items.IRON_HELMET; case CHEST -> Items.IRON_CHESTPLATE;
				case LEGS -> Items.IRON_LEGGINGS; default -> Items.IRON_BOOTS; };
			default -> switch (slot) { case HEAD -> Items.DIAMOND_HELMET; case CHEST -> Items.DIAMOND_CHESTPLATE;
				case LEGS -> Items.DIAMOND_LEGGINGS; default -> Items.DIAMOND_BOOTS; };
		};
	}

	// ---- curios ----

	private static int artifactCount(int lvl, RandomSource rnd) {
		// The artifact count grows with level: below 15 gives 0–1, below 30 gives 1–2, below 50
		// gives 2–3, below 75 gives 3–4, and otherwise 4–6. A level 40 bounty wears 2 or 3.
		return lvl < 15 ? rnd.nextInt(2)
			: lvl < 30 ? 1 + rnd.nextInt(2)
			: lvl < 50 ? 2 + rnd.nextInt(2)
			: lvl < 75 ? 3 + rnd.nextInt(2) : 4 + rnd.nextInt(3);
	}

	/** Wear level-appropriate zalvoro curios in free slots. Done once,
	 *  guarded by {@code ogb_artifacts}. */
	private void wearArtifacts() {
		// Skipped when there is nothing to wear or artifacts were already placed.
		if (this.artifactCount <= 0 || this.getPersistentData().getBoolean("ogb_artifacts")) return;
		top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(this).ifPresent(inv -> {
			// The flag is only set when a curios inventory exists, so an entity without one is
			// retried on the next call.
			this.getPersistentData().putBoolean("ogb_artifacts", true);
			int lvl = fixedLevel();
			List<Item> pool = new ArrayList<>();
			for (Item item : net.minecraft.core.registries.BuiltInRegistries.ITEM) {
				if (!(item instanceof com.zalvoro.item.LeveledItem leveled)) continue;
				if (leveled.requiredLevel() > lvl) continue;
				// Only items registered under the zalvoro namespace qualify.
				if (!"zalvoro".equals(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).getNamespace())) continue;
				// These three items are left out of the pool even when they qualify by level.
				if (item == com.zalvoro.registry.ModItems.GUILD_RING.get() || item == com.zalvoro.registry.ModItems.BACKPACK.get()
						|| item == com.zalvoro.registry.ModItems.DOWNFALL_ROBE.get()) continue;
				ItemStack probe = new ItemStack(item);
				boolean curio = false;
				for (String slot : inv.getCurios().keySet())
					if (probe.is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("curios", slot)))) curio = true;
				if (curio) pool.add(item);
			}
			int worn = 0;
			while (worn < this.artifactCount && !pool.isEmpty()) {
				// `best` applies the same level-window pick as the gear. Every pool item is
				// already at or below the level, so the null check only guards the loop.
				Item pickItem = best(pool, GodkinBountyEntity::itemLevel, lvl);
				if (pickItem == null) break;
				// Each pick is removed from the pool even if placing it fails. This prevents
				// duplicates and ends the loop once the pool is exhausted.
				pool.remove(pickItem);
				if (put(inv.getCurios(), new ItemStack(pickItem))) worn++;
			}
		});
	}

	private static boolean put(Map<String, top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler> curios, ItemStack stack) {
		for (Map.Entry<String, top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler> e : curios.entrySet()) {
			net.minecraft.resources.ResourceLocation tag = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("curios", e.getKey());
			// The first slot type whose `curios:<name>` tag the stack carries wins, in map
			// iteration order.
			if (!stack.is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, tag))) continue;
			top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler stacks = e.getValue().getStacks();
			for (int i = 0; i < stacks.getSlots(); i++) {
				// Uses the first empty slot of that type. The method returns false if no matching
				// type has room.
				if (stacks.getStackInSlot(i).isEmpty()) { stacks.setStackInSlot(i, stack); return true; }
			}
		}
		return false;
	}

	// ---- the party bonus: more health per extra player ----

	private void applyBonuses() {
		var hp = getAttribute(Attributes.MAX_HEALTH);
		if (hp == null) return;
		// Removing first makes the method safe to call repeatedly.
		hp.removeModifier(PARTY_HEALTH);
		// Uses `ADD_MULTIPLIED_TOTAL`, so 3 players give 0.5 × 2 = 1.0 and double the 120 base
		// health to 240.
		if (players > 1)
			hp.addPermanentModifier(new AttributeModifier(PARTY_HEALTH, HEALTH_PER_EXTRA * (players - 1), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	}

	// ---- death: take the curios off so they can drop ----

	private final List<ItemStack> fallenArtifacts = new ArrayList<>();

	@Override
	public void die(DamageSource source) {
		// Runs on the server only. Curio slots are emptied into `fallenArtifacts` before
		// `super.die`, so the list is filled when the death loot is rolled.
		if (!level().isClientSide) top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(this).ifPresent(inv ->
			inv.getCurios().values().forEach(handler -> {
				top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler stacks = handler.getStacks();
				for (int i = 0; i < stacks.getSlots(); i++) {
					ItemStack item = stacks.getStackInSlot(i);
					if (!item.isEmpty()) {
						stacks.setStackInSlot(i, ItemStack.EMPTY);
						fallenArtifacts.add(item);
					}
				}
			}));
		super.die(source);
	}

	@Override
	protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean recentlyHit) {
		super.dropCustomDeathLoot(level, source, recentlyHit);
		// Each collected artifact drops independently with a 30% chance. The list is then cleared,
		// so nothing drops twice.
		for (ItemStack item : fallenArtifacts) if (random.nextFloat() < ARTIFACT_DROP) spawnAtLocation(item);
		fallenArtifacts.clear();
	}

	// ---- persistence ----

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putBoolean("BountyConfigured", configured);
		tag.putInt("BountyLevel", fixedLevel());
		// The class is saved by its id rather than its ordinal, and read back with
		// `RpgClass.byId`.
		tag.putString("BountyClass", rpgClassOf().id);
		tag.putInt("BountySkin", skin());
		tag.putInt("BountyPlayers", players);
		tag.putInt("BountyArtifacts", artifactCount);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		this.configured = tag.getBoolean("BountyConfigured");
		// The level is only read when present and is floored at 1 here, not capped at the max
		// level.
		if (tag.contains("BountyLevel")) this.entityData.set(DATA_LEVEL, Math.max(1, tag.getInt("BountyLevel")));
		RpgClass cls = RpgClass.byId(tag.getString("BountyClass"));
		// A missing, unknown or no-longer-allowed class keeps the current synced value.
		if (cls != null && cls.allowedFor(Race.HUMAN, SubRace.GODKIN)) this.entityData.set(DATA_CLASS, cls.ordinal());
		// Skin is wrapped into 0..3; a missing tag reads as 0.
		this.entityData.set(DATA_SKIN, Math.floorMod(tag.getInt("BountySkin"), SKINS));
		// Player count and artifact count are clamped the same way as in `configure`: at least 1
		// player and no negative artifacts.
		this.players = Math.max(1, tag.getInt("BountyPlayers"));
		this.artifactCount = Math.max(0, tag.getInt("BountyArtifacts"));
		// Cleared so the next `profile()` call rebuilds from the loaded class and level.
		this.profile = null;
	}
}
