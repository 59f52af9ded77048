package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.noDodge;
import static com.zalvoro.GameBoot.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.GameBoot;
import com.zalvoro.cemetery.CultBoss;
import com.zalvoro.cemetery.Zurrernorn;
import com.zalvoro.entity.TroopGoblinEntity;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.monster.GorvakEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombSealBlockEntity;
import com.zalvoro.tomb.GreatTombStructure;
import com.zalvoro.tomb.LupusreginaEntity;
import com.zalvoro.tomb.SebastianEntity;
import com.zalvoro.tomb.TombGuardian;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The factions' mobs spawn, run their goals in the stand-in level and keep their faction's rules.
class FactionMobsJobsTest {
    private static MinecraftServer server;
    private final List<ServerPlayer> extras = new ArrayList<>();
    private final List<Entity> spawned = new ArrayList<>();

    @BeforeAll
    static void boot() {
        server = GameBoot.server();
    }

    @AfterEach
    void cleanUp() {
        for (Entity e : spawned) e.discard();
        spawned.clear();
        for (ServerPlayer p : extras) server.getPlayerList().remove(p);
        extras.clear();
    }

    private ServerPlayer join(String name, double x, double y, double z) {
        ServerPlayer p = GameBoot.join(name, x, y, z);
        extras.add(p);
        return p;
    }

    private <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        ServerLevel level = server.overworld();
        T e = type.create(level);
        assertNotNull(e, type.toString());
        e.moveTo(x, 65, z, 0, 0);
        level.addFreshEntity(e);
        spawned.add(e);
        return e;
    }

    // Every living type the mod registers has its attributes; one mob of each faction group spawns and runs
    // its goals for two seconds; a guard takes on a zombie near it; a slain doppelganger dies in its true form; a boss
    // beast leaves its own experience.
    @Test
    void everyTypeHasAttributesAndEachGroupActs() throws Exception {
        ServerLevel level = server.overworld();
        for (var holder : ModEntities.ENTITIES.getEntries()) {
            if (holder.get().create(level) instanceof LivingEntity) {
                assertNotNull(DefaultAttributes.getSupplier(holder.get()), holder.getId().toString());
            }
        }
        List<EntityType<? extends Mob>> groups = List.of(ModEntities.HUMAN_GUARD.get(), ModEntities.GOBLIN.get(),
                ModEntities.DEATH_KNIGHT.get(), ModEntities.IMP.get(), ModEntities.GRIFFIN.get(),
                ModEntities.SEBASTIAN.get(), ModEntities.CLIMB.get());
        List<Mob> mobs = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) mobs.add(spawn(groups.get(i), 500_000 + 200 * i, 0));
        Zombie zombie = spawn(EntityType.ZOMBIE, 500_004, 0);
        tick(40);
        for (Mob m : mobs) assertTrue(m.isAlive(), m.getType().toString());
        assertSame(zombie, mobs.get(0).getTarget());
        // Sukyu slings from range and Crusch keeps his distance, with the plain goals registered once.
        Mob sukyu = ModEntities.SUKYU.get().create(level), crusch = ModEntities.CRUSCH.get().create(level);
        assertEquals(1, sukyu.goalSelector.getAvailableGoals().stream().filter(g -> g.getGoal() instanceof RangedBowAttackGoal).count());
        assertEquals(1, crusch.goalSelector.getAvailableGoals().stream().filter(g -> g.getGoal().getClass().getSimpleName().equals("KeepDistanceGoal")).count());
        assertEquals(1, crusch.goalSelector.getAvailableGoals().stream().filter(g -> g.getGoal() instanceof MeleeAttackGoal).count());
        // A wild minor vampire pack holds together instead of turning on itself.
        List<Mob> pack = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pack.add(ModEntities.MINOR_VAMPIRE.get().spawn(level, new BlockPos(530_000 + 2 * i, 65, 0), MobSpawnType.NATURAL));
        }
        spawned.addAll(pack);
        tick(20);
        for (Mob v : pack) assertNull(v.getTarget());
        // Malmvist's landed charge adds its bonus hit on his next blow.
        Mob malmvist = spawn(ModEntities.MALMVIST.get(), 540_000, 0);
        Zombie dummy = spawn(EntityType.ZOMBIE, 540_001, 0);
        noDodge(dummy);
        malmvist.doHurtTarget(dummy);
        float plain = dummy.getMaxHealth() - dummy.getHealth();
        dummy.setHealth(dummy.getMaxHealth());
        dummy.invulnerableTime = 0;
        Field charged = malmvist.getClass().getDeclaredField("charged");
        charged.setAccessible(true);
        charged.setBoolean(malmvist, true);
        malmvist.doHurtTarget(dummy);
        assertTrue(dummy.getMaxHealth() - dummy.getHealth() > plain * 1.5, plain + " vs " + (dummy.getMaxHealth() - dummy.getHealth()));
        // A troop assassin striking from stealth adds its ambush bonus to the blow.
        TroopGoblinEntity assassin = spawn(ModEntities.TROOP_GOBLIN.get(), 540_010, 0);
        assassin.setupTroop(null, TroopGoblinEntity.Role.ASSASSIN, assassin.getRandom());
        Zombie mark = spawn(EntityType.ZOMBIE, 540_011, 0);
        noDodge(mark);
        tick(1);
        assassin.doHurtTarget(mark);
        tick(1);
        plain = mark.getMaxHealth() - mark.getHealth();
        mark.setHealth(mark.getMaxHealth());
        mark.invulnerableTime = 0;
        assassin.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60));
        assassin.doHurtTarget(mark);
        tick(1);
        assertTrue(mark.getMaxHealth() - mark.getHealth() > plain + 2, plain + " vs " + (mark.getMaxHealth() - mark.getHealth()));
        // A disguised doppelganger, slain, drops its disguise and stays dead.
        DoppelgangerEntity doppel = spawn(ModEntities.DOPPELGANGER.get(), 550_000, 0);
        doppel.disguiseAs(spawn(EntityType.ZOMBIE, 550_010, 0));
        assertTrue(doppel.disguised());
        noDodge(doppel);
        doppel.hurt(level.damageSources().generic(), 1000F);
        assertFalse(doppel.disguised());
        tick(25);
        assertTrue(doppel.isRemoved(), doppel.getHealth() + " health");
        // The White Dragon King, from his egg and slain by a player, leaves his own boss experience.
        ServerPlayer hunter = join("DragonHunter", 560_000, 65, 8);
        Mob king = ModEntities.WHITE_DRAGON_KING.get().spawn(level, new BlockPos(560_000, 65, 0), MobSpawnType.SPAWN_EGG);
        spawned.add(king);
        noDodge(king);
        for (int i = 0; i < 200 && king.isAlive(); i++) {
            king.invulnerableTime = 0;
            king.hurt(level.damageSources().source(DamageTypes.PLAYER_ATTACK, hunter), 1000F);
        }
        int xp = 0;
        for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, new AABB(king.blockPosition()).inflate(4), o -> true)) {
            xp += orb.saveWithoutId(new CompoundTag()).getShort("Value");
            spawned.add(orb);
        }
        assertEquals(400, xp);
        // A goblin, small as a baby, still leaves its own experience when a player slays it.
        Mob goblin = ModEntities.GOBLIN.get().spawn(level, new BlockPos(560_000, 65, 40), MobSpawnType.SPAWN_EGG);
        spawned.add(goblin);
        noDodge(goblin);
        for (int i = 0; i < 50 && goblin.isAlive(); i++) {
            goblin.invulnerableTime = 0;
            goblin.hurt(level.damageSources().source(DamageTypes.PLAYER_ATTACK, hunter), 1000F);
        }
        xp = 0;
        for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, new AABB(goblin.blockPosition()).inflate(4), o -> true)) {
            xp += orb.saveWithoutId(new CompoundTag()).getShort("Value");
            spawned.add(orb);
        }
        assertEquals(5, xp);
    }

    // Undead spawned in a cemetery serve its cult: they never turn on a fellow member, and when a player strikes
    // one, the members around take on the player.
    @Test
    void cultUndeadSpareCultistsAndRally() {
        StructureStart cemetery = WorldJobsTest.build("cemetery", new net.minecraft.world.level.ChunkPos(540_000 >> 4, 0), (x, z) -> 64);
        List<Entity> inside = WorldJobsTest.inside(cemetery.getBoundingBox());
        spawned.addAll(inside);
        List<Mob> cult = new ArrayList<>();
        for (Entity e : inside) {
            if (e instanceof Mob m && !(m instanceof CultBoss) && Zurrernorn.cultOf(m) != null) cult.add(m);
        }
        assertTrue(cult.size() >= 2);
        Mob a = cult.get(0);
        Mob b = cult.stream().filter(m -> m != a && Zurrernorn.sameCult(a, m) && m.distanceTo(a) < 12).findFirst().orElseThrow();
        a.setTarget(b);
        assertNull(a.getTarget());
        ServerPlayer p = join("GraveRobber", b.getX() + 2, b.getY(), b.getZ());
        noDodge(b);
        // The player strikes until a blow lands (a member's rolled talents may turn one away).
        for (int i = 0; i < 10 && a.getTarget() == null && b.isAlive(); i++) {
            b.invulnerableTime = 0;
            b.hurt(server.overworld().damageSources().source(DamageTypes.PLAYER_ATTACK, p), 1.0F);
        }
        assertSame(p, a.getTarget(), () -> a + " " + b);
        // Undead spare an Overlord until he strikes one of them.
        ServerPlayer lord = join("Overlord", 545_000, 65, 2);
        GameBoot.data(lord).setRace(Race.UNDEAD);
        GameBoot.data(lord).setSubRace(SubRace.OVERLORD);
        Mob skeleton = spawn(ModEntities.SKELETON_WARRIOR.get(), 545_000, 0);
        tick(20);
        assertNull(skeleton.getTarget());
        noDodge(skeleton);
        for (int i = 0; i < 10 && skeleton.getTarget() == null; i++) {
            skeleton.invulnerableTime = 0;
            skeleton.hurt(server.overworld().damageSources().source(DamageTypes.PLAYER_ATTACK, lord), 1.0F);
            tick(1);
        }
        assertSame(lord, skeleton.getTarget());
    }

    // A player coming near the Great Tomb's first seal wakes the exterior guardians, which spawn around it.
    @Test
    void wokenTombSpawnsItsGuardians() {
        ServerLevel level = server.overworld();
        StructureStart tomb = StructureStart.INVALID_START;
        for (int gx = (580_000 >> 4) / 12; !tomb.isValid() && gx < (580_000 >> 4) / 12 + 20; gx++) {
            tomb = WorldJobsTest.build("great_tomb", GreatTombStructure.candidate(level.getSeed(), gx, 0), (x, z) -> 64);
        }
        GreatTombSealBlockEntity first = WorldJobsTest.seals(tomb.getBoundingBox()).stream()
                .max(Comparator.comparingInt(s -> s.getBlockPos().getY())).orElseThrow();
        ServerPlayer p = join("TombRaider", first.getBlockPos().getX(), first.getBlockPos().getY() + 1, first.getBlockPos().getZ() + 10);
        tick(41);
        List<TombGuardian> guardians = level.getEntitiesOfClass(TombGuardian.class, new AABB(first.getBlockPos()).inflate(64), g -> true);
        spawned.addAll(guardians);
        spawned.addAll(WorldJobsTest.inside(tomb.getBoundingBox()));
        assertFalse(guardians.isEmpty());
        assertTrue(p.isAlive());
        // The six Pleiades falling clear floor 0, and the floor-1 seal then wakes Sebastian.
        List<TombGuardian> six = guardians.stream().filter(g -> g.floor() == 0).toList();
        assertEquals(6, six.size());
        // Lupusregina, a werewolf, keeps her own level over the demi-human cap.
        assertEquals(LupusreginaEntity.LEVEL, six.stream().filter(g -> g instanceof LupusreginaEntity).findFirst().orElseThrow()
                .getData(ModAttachments.MOB_DATA).getLevel());
        six.forEach(LivingEntity::kill);
        tick(40);
        List<SebastianEntity> sebastian = level.getEntitiesOfClass(SebastianEntity.class, new AABB(first.getBlockPos()).inflate(8), g -> g.isAlive());
        spawned.addAll(sebastian);
        assertEquals(1, sebastian.size());
        assertEquals(1, sebastian.get(0).floor());
    }

    // A wounded tomb guardian with a racial health bonus, saved and loaded again, keeps its wounds.
    @Test
    void tombGuardianKeepsItsWoundsOverASave() {
        TombGuardian g = spawn(ModEntities.SEBASTIAN.get(), 640_000, 0);
        tick(5);
        g.setHealth(g.getMaxHealth() / 2);
        CompoundTag tag = g.saveWithoutId(new CompoundTag());
        g.discard();
        TombGuardian back = ModEntities.SEBASTIAN.get().create(server.overworld());
        back.load(tag);
        server.overworld().addFreshEntity(back);
        spawned.add(back);
        tick(5);
        assertTrue(back.getHealth() < back.getMaxHealth() * 0.6F, back.getHealth() + " of " + back.getMaxHealth());
    }

    // A boss joins at his own level, shows its boss bar to a player that comes near, and no longer once the
    // player has left.
    @Test
    void bossShowsItsBarToNearPlayer() throws Exception {
        ServerPlayer p = join("Challenger", 620_000, 65, 10);
        Mob gorvak = spawn(ModEntities.GORVAK.get(), 620_000, 0);
        tick(2);
        assertEquals(GorvakEntity.LEVEL, gorvak.getData(ModAttachments.MOB_DATA).getLevel());
        ServerBossEvent bar = null;
        for (Field f : gorvak.getClass().getDeclaredFields()) {
            if (f.getType() == ServerBossEvent.class) {
                f.setAccessible(true);
                bar = (ServerBossEvent) f.get(gorvak);
            }
        }
        assertNotNull(bar);
        assertTrue(bar.getPlayers().contains(p));
        // Only physical wounds knit, at WOUND_REGEN a second: magic damage stays.
        noDodge(gorvak);
        gorvak.hurt(server.overworld().damageSources().magic(), 40F);
        float hurt = gorvak.getHealth();
        tick(40);
        assertTrue(hurt < gorvak.getMaxHealth());
        assertEquals(hurt, gorvak.getHealth());
        server.getPlayerList().remove(p);
        extras.remove(p);
        tick(1);
        assertEquals(0, bar.getPlayers().size());
    }
}
