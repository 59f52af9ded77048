package com.zalvoro.magic;

import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.entity.ArchangelFlameEntity;
import com.zalvoro.entity.DominionAuthorityEntity;
import com.zalvoro.entity.GatePortalEntity;
import com.zalvoro.entity.PrinceObservationEntity;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.tomb.UltimateNecroArmorItem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Ainz Ooal Gown's spells.
 *
 * <ul>
 *   <li><b>Wall of Skeleton</b> (Lvl 7): raises a temporary bone block wall,
 *       seven wide and four high, a few blocks in front of the caster. Its
 *       blocks cannot be broken and crumble once the wall expires.</li>
 *   <li><b>True Death</b> (Lvl 9): an undead target dies outright. Players,
 *       bosses and anything wearing a full Ultimate Necro Armor set only take
 *       damage. Living targets take negative elemental damage and are
 *       weakened.</li>
 *   <li><b>Area of Effect: Black Hole</b> (Lvl 10): every enemy around the aim
 *       point is pulled toward its centre, magic-damaged, slowed and left in
 *       darkness.</li>
 *   <li><b>Fallen Down</b> (Lvl 11, class only): a column striking the aim
 *       point; every enemy within the radius takes heavy magic damage, burns
 *       and is thrown outward.</li>
 *   <li><b>Pantheon</b> (Lvl 11, class only): summons the Dominion Authority,
 *       the Prince of Observation and a group of Archangels.</li>
 *   <li><b>Gate</b> (Lvl 10, Mages and Necromancers): a sneaking cast marks
 *       the current spot, a plain cast offers the travel menu, and a cast with
 *       a chosen destination opens a portal pair to it.</li>
 *   <li><b>Dimensional Lock</b> (Lvl 8): for a while, no teleport may start or
 *       end near the caster.</li>
 * </ul>
 */
public final class AinzSpells {

	private AinzSpells() {
	}

	public static final String WALL_OF_SKELETON = "wall_of_skeleton";
	public static final String TRUE_DEATH = "true_death";
	public static final String BLACK_HOLE = "black_hole";
	public static final String FALLEN_DOWN = "fallen_down";
	public static final String PANTHEON = "pantheon";
	public static final String GATE = "gate";
	public static final String DIMENSIONAL_LOCK = "dimensional_lock";

	static void register() {
		Spells.reg(WALL_OF_SKELETON, 7, Spell.School.DEATH, 600, EnumSet.of(RpgClass.NECROMANCER), AinzSpells::wallOfSkeleton);
		Spells.reg(TRUE_DEATH, 9, Spell.School.DEATH, 900, EnumSet.of(RpgClass.NECROMANCER), AinzSpells::trueDeath);
		Spells.reg(BLACK_HOLE, 10, Spell.School.DEATH, 1200, EnumSet.of(RpgClass.NECROMANCER), AinzSpells::blackHole);
		Spells.regClassOnly(FALLEN_DOWN, 11, Spell.School.ARCANE, 12000, EnumSet.of(RpgClass.NECROMANCER), AinzSpells::fallenDown);
		Spells.regClassOnly(PANTHEON, 11, Spell.School.DIVINE, 12000, EnumSet.of(RpgClass.NECROMANCER), AinzSpells::pantheon);
		Spells.reg(GATE, 10, Spell.School.ARCANE, 600, EnumSet.of(RpgClass.MAGE, RpgClass.NECROMANCER), AinzSpells::gate);
		Spells.reg(DIMENSIONAL_LOCK, 8, Spell.School.ARCANE, 1200,
				EnumSet.of(RpgClass.MAGE, RpgClass.NECROMANCER, RpgClass.ILLUSIONIST), AinzSpells::dimensionalLock);
	}

	private static void sound(ServerPlayer p, SoundEvent s, float vol, float pitch) {
		p.level().playSound(null, p.getX(), p.getY(), p.getZ(), s, SoundSource.PLAYERS, vol, pitch);
	}

	private static void tell(ServerPlayer p, String key, Object... args) {
		p.displayClientMessage(Component.translatable(key, args), true);
	}

	private static void fail(ServerPlayer p, String key) {
		p.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
	}

	private static Vec3 aim(ServerPlayer p, double range) {
		LivingEntity aimed = SpellHelper.lookTarget(p, range, true);
		return aimed != null ? aimed.position() : SpellHelper.lookEnd(p, range);
	}

	// Wall of Skeleton (bone block wall, seven across, four high) -----------

	public static final int WALL_HALF_WIDTH = 3;
	public static final int WALL_HEIGHT = 4;
	public static final int WALL_DISTANCE = 3;
	public static final int WALL_DURATION = 400;
	public static final int WALL_GRACE = 12000;

	private record Wall(ResourceKey<Level> dim, List<BlockPos> blocks, long until) {
	}

	private static final List<Wall> WALLS = new ArrayList<>();

	private static boolean wallOfSkeleton(ServerPlayer p, float power) {
		ServerLevel level = p.serverLevel();
		// Pitch is passed as zero so the wall is placed level in front of the caster regardless of
		// looking up or down.
		Vec3 dir = Vec3.directionFromRotation(0, p.getYRot());
		// Perpendicular to dir in the horizontal plane; i from -3 to 3 gives seven columns.
		Vec3 side = new Vec3(-dir.z, 0, dir.x);
		Vec3 base = p.position().add(dir.scale(WALL_DISTANCE));
		List<BlockPos> placed = new ArrayList<>();

		for (int i = -WALL_HALF_WIDTH; i <= WALL_HALF_WIDTH; i++) {
			BlockPos g = BlockPos.containing(base.add(side.scale(i)));
			// ground finding: step down (up to three blocks) while there is
			// nothing solid below, then step up (up to three blocks) out of
			// any solid block
			int k = 0;
			// Both searches stop after three steps, so over a deep drop or inside a tall solid
			// mass the wall starts wherever the search gave up.
			while (k < 3 && level.getBlockState(g.below()).getCollisionShape(level, g.below()).isEmpty()) {
				g = g.below();
				k++;
			}
			k = 0;
			while (k < 3 && !level.getBlockState(g).getCollisionShape(level, g).isEmpty()) {
				g = g.above();
				k++;
			}
			for (int h = 0; h < WALL_HEIGHT; h++) {
				BlockPos pos = g.above(h);
				BlockState st = level.getBlockState(pos);
				// Occupied or non-replaceable spots are skipped rather than aborting, so the wall
				// may have gaps and entities are never sealed inside a block.
				if (!(st.isAir() || st.canBeReplaced()) || !level.getEntitiesOfClass(LivingEntity.class, new AABB(pos)).isEmpty())
					continue;
				level.setBlock(pos, Blocks.BONE_BLOCK.defaultBlockState(), 3);
				placed.add(pos);
				level.sendParticles(ParticleTypes.SOUL, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 3, 0.3, 0.3, 0.3, 0.02);
			}
		}
		if (placed.isEmpty()) {
			fail(p, "message.zalvoro.wall_no_room");
			return false;
		}
		// Expiry is stored as absolute game time of the caster's dimension, which is what the tick
		// sweep compares against.
		WALLS.add(new Wall(level.dimension(), placed, level.getGameTime() + WALL_DURATION));
		SpellFx.circle(level, base, Spell.School.DEATH, 4f, 30);
		sound(p, SoundEvents.BONE_BLOCK_PLACE, 1.5f, 0.6f);
		sound(p, SoundEvents.SKELETON_AMBIENT, 1.0f, 0.5f);
		return true;
	}

	/**
	 * Matches on dimension and exact position; a linear scan over every live wall and its blocks.
	 */
	private static boolean wallBlock(Level level, BlockPos pos) {
		for (Wall w : WALLS) {
			if (w.dim() == level.dimension() && w.blocks().contains(pos))
				return true;
		}
		return false;
	}

	private static void crumble(ServerLevel level, Wall w) {
		for (BlockPos pos : w.blocks()) {
			// Only positions still holding bone block are cleared, so anything that replaced a
			// wall block in the meantime is left alone.
			if (level.getBlockState(pos).is(Blocks.BONE_BLOCK)) {
				level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
				level.sendParticles(ParticleTypes.ASH, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4, 0.3, 0.3, 0.3, 0.01);
			}
		}
	}

	// True Death -----------------------------------------------------------

	public static final double TRUE_DEATH_RANGE = 30;

	public static final float TRUE_DEATH_DAMAGE = 40f;

	private static boolean trueDeath(ServerPlayer p, float power) {
		LivingEntity t = SpellHelper.lookTarget(p, TRUE_DEATH_RANGE, true);
		if (t == null) {
			fail(p, "message.zalvoro.no_target");
			return false;
		}
		ServerLevel level = p.serverLevel();
		Vec3 c = t.getBoundingBox().getCenter();
		boolean undead = SpellHelper.isUndead(t);
		// players, bosses and full Ultimate Necro Armor wearers never die outright
		boolean spared =
			t instanceof Player || t.getType().is(Tags.EntityTypes.BOSSES) || UltimateNecroArmorItem.fullSet(t);

		if (undead && !spared) {
			// clear the damage immunity first so the killing hit is not swallowed
			t.invulnerableTime = 0;
			// Float.MAX_VALUE is used so armour or resistance reductions cannot leave the target
			// alive.
			t.hurt(p.damageSources().indirectMagic(p, p), Float.MAX_VALUE);
			level.sendParticles(ParticleTypes.SCULK_SOUL, c.x, c.y, c.z, 30, 0.4, 0.6, 0.4, 0.05);
			tell(p, "message.zalvoro.true_death_undead", t.getDisplayName());
		} else if (undead) {
			// spared undead only take ordinary magic damage
			SpellHelper.magicDamage(p, null, t, TRUE_DEATH_DAMAGE * power, false);
		} else {
			ElementalDamage.deal(p, t, TRUE_DEATH_DAMAGE * power, Element.NEGATIVE);
			t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1, false, true, true));
			tell(p, "message.zalvoro.true_death_living", t.getDisplayName());
		}
		level.sendParticles(ParticleTypes.SQUID_INK, c.x, c.y, c.z, 25, 0.4, 0.6, 0.4, 0.05);
		SpellFx.beam(level, p.getEyePosition().add(0, -0.3, 0), c, Spell.School.DEATH, 0.5f, 12);
		SpellFx.circle(level, t.position(), Spell.School.DEATH, 1.8f, 30);
		sound(p, SoundEvents.WITHER_SPAWN, 0.8f, 0.6f);
		return true;
	}

	// Area of Effect: Black Hole -------------------------------------------

	public static final double HOLE_RANGE = 24;
	public static final double HOLE_RADIUS = 10;
	public static final double HOLE_PULL = 1.6;
	public static final float HOLE_DAMAGE = 45f;

	private static boolean blackHole(ServerPlayer p, float power) {
		// Lifted one block so the pull centre sits around body height rather than at the feet.
		Vec3 at = aim(p, HOLE_RANGE).add(0, 1, 0);
		List<LivingEntity> foes = SpellHelper.enemiesAround(p, at, HOLE_RADIUS);
		if (foes.isEmpty()) {
			fail(p, "message.zalvoro.no_target");
			return false;
		}
		ServerLevel level = p.serverLevel();
		for (LivingEntity e : foes) {
			// pulled toward the centre, the pull capped at HOLE_PULL
			Vec3 pull = at.subtract(e.getBoundingBox().getCenter());
			double d = pull.length();
			// Very close targets are not rescaled, avoiding a division by a near-zero length.
			if (d > 0.01)
				pull = pull.scale(Math.min(HOLE_PULL, d) / d);
			// Vertical motion is at least 0.2 so every target is lifted slightly, even one above
			// the centre.
			e.setDeltaMovement(pull.x, Math.max(0.2, pull.y), pull.z);
			// Marks the entity so the new velocity is sent to clients, which matters for players.
			e.hurtMarked = true;
			SpellHelper.magicDamage(p, null, e, HOLE_DAMAGE * power, false);
			e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2, false, true, true));
			e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, true, true));
			level.sendParticles(ParticleTypes.SQUID_INK, e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(), 8, 0.3, 0.4, 0.3, 0.02);
		}
		// the event horizon: five concentric rings out to the full radius
		for (double r = 2; r <= HOLE_RADIUS; r += 2) {
			SpellHelper.particleRing(level, ParticleTypes.SQUID_INK, at, r, (int) (r * 6));
		}
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y, at.z, 150, 2.5, 2.5, 2.5, 0.2);
		level.sendParticles(ParticleTypes.SCULK_SOUL, at.x, at.y, at.z, 30, 0.6, 0.6, 0.6, 0.05);
		SpellFx.circle(level, at.subtract(0, 1, 0), Spell.School.DEATH, (float) HOLE_RADIUS, 40);
		sound(p, SoundEvents.WARDEN_SONIC_BOOM, 1.2f, 0.4f);
		sound(p, SoundEvents.ENDERMAN_TELEPORT, 1.5f, 0.4f);
		return true;
	}

	// Fallen Down ------------------------------------------------------------

	public static final double FALL_RANGE = 32;
	public static final double FALL_RADIUS = 8;
	public static final float FALL_DAMAGE = 120f;

	private static boolean fallenDown(ServerPlayer p, float power) {
		Vec3 at = aim(p, FALL_RANGE);
		List<LivingEntity> foes = SpellHelper.enemiesAround(p, at, FALL_RADIUS);
		if (foes.isEmpty()) {
			fail(p, "message.zalvoro.no_target");
			return false;
		}
		ServerLevel level = p.serverLevel();
		for (LivingEntity e : foes) {
			SpellHelper.magicDamage(p, null, e, FALL_DAMAGE * power, false);
			// Keeps any longer existing burn instead of shortening it to 160 ticks.
			e.setRemainingFireTicks(Math.max(e.getRemainingFireTicks(), 160));
			// The y component is zeroed so the knockback is purely horizontal before the fixed 0.7
			// lift.
			Vec3 away = e.position().subtract(at).multiply(1, 0, 1);
			// A target standing on the aim point keeps a near-zero push rather than normalising a
			// zero vector.
			if (away.lengthSqr() > 0.01)
				away = away.normalize().scale(0.9);
			e.setDeltaMovement(away.x, 0.7, away.z);
			e.hurtMarked = true;
		}
		// the column itself: an arcane and a divine beam falling from 80 blocks up
		SpellFx.beam(level, at.add(0, 80, 0), at, Spell.School.ARCANE, 3f, 24);
		SpellFx.beam(level, at.add(0, 80, 0), at, Spell.School.DIVINE, 1.2f, 24);
		level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 0.5, at.z, 3, 1.5, 0.5, 1.5, 0);
		level.sendParticles(ParticleTypes.FLASH, at.x, at.y + 1, at.z, 4, 2, 1, 2, 0);
		level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1, at.z, 120, 1.5, 6, 1.5, 0.15);
		for (double r = 2; r <= FALL_RADIUS; r += 2) {
			SpellHelper.particleRing(level, ParticleTypes.FLAME, at.add(0, 0.3, 0), r, (int) (r * 8));
		}
		SpellFx.circle(level, at, Spell.School.ARCANE, (float) FALL_RADIUS, 50);
		sound(p, SoundEvents.LIGHTNING_BOLT_IMPACT, 2f, 0.5f);
		sound(p, SoundEvents.GENERIC_EXPLODE.value(), 2f, 0.6f);
		sound(p, SoundEvents.BEACON_POWER_SELECT, 1.5f, 0.5f);
		return true;
	}

	// Pantheon ---------------------------------------------------------------

	public static final int PANTHEON_DURATION = 6000;
	public static final int PANTHEON_ARCHANGELS = 5;
	public static final int PANTHEON_ARCHANGELS_MAX = 8;

	private static boolean pantheon(ServerPlayer p, float power) {
		boolean dominion = false;
		// A Dominion Authority is only summoned when the caster has none; an existing one is not
		// counted as a success.
		if (DominionAuthorityEntity.of(p) == null && DominionAuthorityEntity.summon(p)) {
			dominion = true;
			DominionAuthorityEntity d = DominionAuthorityEntity.of(p);
			if (d != null)
				d.setLifeTicks(PANTHEON_DURATION);
		}
		boolean prince = PrinceObservationEntity.summon(p);
		boolean archangels = ArchangelFlameEntity.summon(p, PANTHEON_ARCHANGELS, PANTHEON_ARCHANGELS_MAX, PANTHEON_DURATION);
		// The spell fails, and is treated as not cast, only when none of the three summons
		// succeeded.
		if (!dominion && !prince && !archangels)
			return false;
		ServerLevel level = p.serverLevel();
		SpellFx.circle(level, p.position(), Spell.School.DIVINE, 7f, 60);
		SpellHelper.particleRing(level, ModParticles.HOLY_SPARK.get(), p.position().add(0, 2, 0), 5, 56);
		level.sendParticles(ParticleTypes.END_ROD, p.getX(), p.getY() + 6, p.getZ(), 80, 4, 3, 4, 0.03);
		sound(p, SoundEvents.BEACON_ACTIVATE, 1.5f, 0.6f);
		sound(p, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.5f, 0.5f);
		tell(p, "message.zalvoro.pantheon_answer");
		return true;
	}

	// Gate -------------------------------------------------------------------

	public static final double GATE_DISTANCE = 2.5;

	private static CompoundTag persisted(ServerPlayer p) {
		return p.getPersistentData().getCompound("PlayerPersisted");
	}

	private static final String GATE_DIM = "ogr_gate_dim";
	private static final String GATE_POS = "ogr_gate_pos";

	/** The marked gate anchor, if there is one in the player's dimension. */
	public static @Nullable BlockPos gateAnchor(ServerPlayer p) {
		CompoundTag tag = persisted(p);
		// An anchor marked in another dimension is reported as absent, not translated.
		if (!tag.contains(GATE_POS) || !tag.getString(GATE_DIM).equals(p.level().dimension().location().toString()))
			return null;
		return BlockPos.of(tag.getLong(GATE_POS));
	}

	private static boolean gate(ServerPlayer p, float power) {
		ServerLevel level = p.serverLevel();
		CompoundTag tag = persisted(p);
		String here = level.dimension().location().toString();
		// a destination picked from the travel menu opens the portal; without
		// one, sneaking marks the current spot and a plain cast offers the menu
		BlockPos chosen = GateTravel.takeChosen(p);
		// A chosen destination takes priority: sneaking only marks the spot when no destination is
		// waiting.
		if (chosen == null && p.isShiftKeyDown()) {
			tag.putString(GATE_DIM, here);
			tag.putLong(GATE_POS, p.blockPosition().asLong());
			// The compound is written back so a newly created, empty PlayerPersisted tag is kept.
			p.getPersistentData().put("PlayerPersisted", tag);
			level.sendParticles(ParticleTypes.PORTAL, p.getX(), p.getY() + 1, p.getZ(), 30, 0.5, 0.8, 0.5, 0.3);
			SpellFx.circle(level, p.position(), Spell.School.ARCANE, 1.5f, 30);
			sound(p, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, 1f, 1.2f);
			tell(p, "message.zalvoro.gate_marked", p.getBlockX(), p.getBlockY(), p.getBlockZ());
			// Marking and offering the menu return false, so neither counts as a completed cast.
			return false;
		}
		if (chosen == null) {
			GateTravel.offer(p);
			return false;
		}
		// load the destination's chunks before looking for a place to stand there
		level.getChunkSource().addRegionTicket(TicketType.PORTAL, new ChunkPos(chosen), 3, chosen);
		BlockPos anchor = GateTravel.safeStand(level, chosen);
		Vec3 to = Vec3.atBottomCenterOf(anchor);
		// the Dimensional Lock guards the destination as well as the origin
		if (refuses(p, to))
			return false;
		// the near portal opens a short way ahead, facing back at its caster
		float yaw = p.getYRot();
		// Unit vector straight ahead in the horizontal plane from the caster's yaw, e.g. yaw 0
		// gives (0, 0, 1).
		Vec3 ahead = new Vec3(-Mth.sin(yaw * ((float) Math.PI / 180f)), 0, Mth.cos(yaw * ((float) Math.PI / 180f)));
		Vec3 from = p.position().add(ahead.scale(GATE_DISTANCE));
		// The near portal faces yaw + 180 to look back at the caster, while the far portal keeps
		// the caster's yaw.
		GatePortalEntity.openPair(level, p, from, yaw + 180f, to, yaw);
		SpellFx.circle(level, from, Spell.School.ARCANE, 2f, 40);
		level.playSound(null, from.x, from.y, from.z, SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 0.35f, 1.6f);
		level.playSound(null, to.x, to.y, to.z, SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.5f, 1.4f);
		tell(p, "message.zalvoro.gate_portal_open", anchor.getX(), anchor.getY(), anchor.getZ(), 15);
		return true;
	}

	// Dimensional Lock -------------------------------------------------------

	public static final double LOCK_RADIUS = 24;
	public static final int LOCK_DURATION = 1200;

	private record Lock(ResourceKey<Level> dim, Vec3 center, long until) {
	}

	private static final List<Lock> LOCKS = new ArrayList<>();

	private static boolean dimensionalLock(ServerPlayer p, float power) {
		ServerLevel level = p.serverLevel();
		LOCKS.add(new Lock(level.dimension(), p.position(), level.getGameTime() + LOCK_DURATION));
		SpellFx.circle(level, p.position(), Spell.School.ARCANE, (float) LOCK_RADIUS, 60);
		SpellHelper.particleRing(level, ParticleTypes.END_ROD, p.position(), LOCK_RADIUS, 96);
		level.sendParticles(ModParticles.ARCANE_SPARK.get(), p.getX(), p.getY() + 1, p.getZ(), 40, 2, 1, 2, 0.05);
		sound(p, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 1.2f, 0.7f);
		sound(p, SoundEvents.BEACON_DEACTIVATE, 1f, 0.8f);
		tell(p, "message.zalvoro.lock_set");
		return true;
	}

	/** Whether travel to or from {@code pos} is currently blocked here. */
	public static boolean locked(Level level, Vec3 pos) {
		long now = level.getGameTime();
		for (Lock l : LOCKS) {
			if (l.until() > now && l.dim() == level.dimension()
					&& l.center().distanceToSqr(pos) <= LOCK_RADIUS * LOCK_RADIUS)
				return true;
		}
		return false;
	}

	/** True (and the caller should abort the move) when the Dimensional Lock forbids it. */
	public static boolean refuses(ServerPlayer p, @Nullable Vec3 dest) {
		// Checks both the current spot and, when given, the destination, so a lock at either end
		// refuses travel.
		if (locked(p.level(), p.position()) || (dest != null && locked(p.level(), dest))) {
			fail(p, "message.zalvoro.teleport_locked");
			return true;
		}
		return false;
	}

	@SubscribeEvent
	public static void onTeleport(EntityTeleportEvent event) {
		// The early return on an empty list keeps ordinary teleports cheap when no lock exists.
		if (LOCKS.isEmpty() || event.getEntity().level().isClientSide())
			return;
		Level level = event.getEntity().level();
		// Cancels the teleport if either its start or its target lies inside an active lock.
		if (locked(level, event.getEntity().position()) || locked(level, event.getTarget())) {
			event.setCanceled(true);
			if (event.getEntity() instanceof ServerPlayer p)
				fail(p, "message.zalvoro.teleport_locked");
		}
	}

	// upkeep ---------------------------------------------------------------

	@SubscribeEvent
	public static void onBreak(BlockEvent.BreakEvent event) {
		// Cancelling the break keeps wall blocks intact for every breaker, including creative
		// players.
		if (!WALLS.isEmpty() && event.getLevel() instanceof ServerLevel level
				&& wallBlock(level, event.getPos()))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		if (WALLS.isEmpty() && LOCKS.isEmpty())
			return;
		MinecraftServer server = event.getServer();
		long tick = server.getTickCount();
		// Walls are checked every 10 server ticks, so a wall can outlast WALL_DURATION by up to 9
		// ticks; expiry itself uses the level's game time, not the server tick count.
		if (tick % 10 == 0 && !WALLS.isEmpty()) {
			Iterator<Wall> it = WALLS.iterator();
			while (it.hasNext()) {
				Wall w = it.next();
				ServerLevel level = server.getLevel(w.dim());
				if (level == null) {
					// The dimension's level is gone, so the wall can never crumble through it; it
					// is dropped rather than kept forever.
					it.remove();
					continue;
				}
				long now = level.getGameTime();
				if (now < w.until())
					continue;
				// an unloaded wall waits to crumble, but is forgotten after the grace period
				if (!level.isLoaded(w.blocks().get(0))) {
					// A wall past its end but unloaded keeps protecting its blocks from breaking;
					// after WALL_GRACE more ticks (12000) it is forgotten and its bone blocks stay
					// as ordinary blocks.
					if (now > w.until() + WALL_GRACE)
						it.remove();
					continue;
				}
				crumble(level, w);
				it.remove();
			}
		}
		// Locks expire on a 20-tick sweep, but locked() also compares game time, so an expired
		// lock stops blocking at once even before it is removed here.
		if (tick % 20 == 0 && !LOCKS.isEmpty()) {
			Iterator<Lock> it = LOCKS.iterator();
			while (it.hasNext()) {
				Lock l = it.next();
				ServerLevel level = server.getLevel(l.dim());
				if (level == null || level.getGameTime() >= l.until()) {
					it.remove();
					continue;
				}
				SpellHelper.particleRing(level, ParticleTypes.END_ROD, l.center(), LOCK_RADIUS, 48);
			}
		}
	}

	/** Loaded walls crumble when the server stops, so they are not kept after a restart. */
	@SubscribeEvent
	public static void onStopping(ServerStoppingEvent event) {
		for (Wall w : WALLS) {
			ServerLevel level = event.getServer().getLevel(w.dim());
			// Unloaded walls cannot be cleared here and remain as plain bone blocks once the list
			// is emptied.
			if (level != null && level.isLoaded(w.blocks().get(0)))
				crumble(level, w);
		}
		WALLS.clear();
		// Locks live only in memory, so all of them end when the server stops.
		LOCKS.clear();
	}
}
