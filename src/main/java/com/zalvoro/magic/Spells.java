/*
 * Keeps the spell registry: three insertion-ordered maps (general, racial, common) hold Spell
 * objects, and several id sets tag spells as book-only, scroll-only, class-only or melee-book. The
 * static block fills the maps and then hands off to other registrars. Query methods combine the
 * tags with PlayerRpgData to decide which spells a player knows, which count as physical (no
 * mana), which may become scrolls or books, and which are unlocked at the caster's level. Each
 * spell's action is a lambda taking the server player and a power multiplier pw, and returns true
 * when the cast went through. Private helpers at the end handle buffs, detection, teleporting
 * behind a target and capped necromancer summons.
 */
package com.zalvoro.magic;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.CorpseCollectorEntity;
import com.zalvoro.entity.DeathKnightEntity;
import com.zalvoro.entity.DeathWarriorEntity;
import com.zalvoro.entity.DoomLordEntity;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.entity.JackTheRipperEntity;
import com.zalvoro.entity.MagicMineEntity;
import com.zalvoro.entity.SkeletonServantEntity;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.item.CrownOfWisdomItem;
import com.zalvoro.item.gear.NecroGear;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.DoppelgangerForms;
import com.zalvoro.rpg.Flight;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Every member is static and filled during class initialization, so the first lookup of any kind
 * runs the whole registration block, including the registrars it calls at its end.
 */
public final class Spells {
    private Spells() {}

    /**
     * Main id-to-spell map; LinkedHashMap keeps registration order, which is the order scrolls()
     * and all() report. Registering an id a second time replaces the spell but keeps the slot of
     * the first registration.
     */
    private static final Map<String, Spell> SPELLS = new LinkedHashMap<>();
    /**
     * Racial and common spells live in their own maps so that scrolls(), forClass() and the
     * learned/copied loops, which walk only SPELLS, never pick them up.
     */
    private static final Map<String, Spell> RACIAL = new LinkedHashMap<>(); // 종족 고유
    private static final Map<String, Spell> COMMON = new LinkedHashMap<>(); // 공용 (클래스 무관)
    /**
     * Dark-red dust, used for the blood burst of grasp_heart and the drain line of life_drain.
     */
    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.75f, 0.05f, 0.05f), 1.4f);
    /**
     * Purple dust, used for the cutting line of reality_slash.
     */
    private static final DustParticleOptions VOID = new DustParticleOptions(new Vector3f(0.35f, 0f, 0.55f), 1.6f);

    /** 마법서에서만 나오는 주문 — 스크롤 풀에서 제외된다. */
    private static final Set<String> BOOK_ONLY = new HashSet<>();

    /** 물리 기술로 취급되는 SHADOW 학파 스펠. */
    private static final Set<String> PHYSICAL_SHADOW =
            Set.of("shadow_step", "venom_blades", "assassinate", "shadow_dance", "deadly_trap", "smoke_bomb", "shadow_sight");

    // 물리 기술: MARTIAL 학파 전부 + PHYSICAL_SHADOW. 마나 비용은 항상 0.
    public static boolean isPhysical(@Nullable Spell spell) {
        // Null gives false. Example: shadow_step is SHADOW but listed, so it is physical;
        // invisibility is SHADOW and not listed, so it is magic and costs mana.
        return spell != null && (spell.school() == Spell.School.MARTIAL || PHYSICAL_SHADOW.contains(spell.id()));
    }

    /**
     * 이 종족이 해당 스펠을 쓸 수 있는가. 마법 계열(canUseMagic) 종족은 모두,
     * 그 외 종족은 물리 기술만.
     */
    public static boolean allowedForRace(@Nullable Race race, @Nullable Spell spell) {
        // A null race passes every spell, even a null one; a race without magic passes only spells
        // that isPhysical accepts, so a null spell fails for it.
        return race == null || race.canUseMagic() || isPhysical(spell);
    }

    /** 마법서 전용으로 등록. 등록 자체는 reg 와 동일. */
    static Spell regBookOnly(String id, int tier, Spell.School school, int cooldownTicks, Spell.Action action) {
        // The id is tagged before reg runs, and the spell is stored with an empty class set in the
        // main map.
        BOOK_ONLY.add(id);
        return reg(id, tier, school, cooldownTicks, java.util.EnumSet.noneOf(RpgClass.class), action);
    }

    /** 마법서에서만 나오는 주문인가 — true 면 스크롤엔 안 나옴. */
    public static boolean bookOnly(Spell spell) {
        // Null-safe even though the parameter carries no @Nullable mark.
        return spell != null && BOOK_ONLY.contains(spell.id());
    }

    /** 전용 스크롤로만 배우는 스펠. */
    private static final Set<String> SCROLL_ONLY = new HashSet<>();

    /** 전용 스크롤로만 얻는 스펠 등록. */
    static Spell regScrollOnly(String id, int tier, Spell.School school, int cooldownTicks, Spell.Action action) {
        // Same pattern as regBookOnly: tag the id, then register it with no classes.
        SCROLL_ONLY.add(id);
        return reg(id, tier, school, cooldownTicks, java.util.EnumSet.noneOf(RpgClass.class), action);
    }

    /** 전용 스크롤로만 얻는 스펠인가. */
    public static boolean scrollOnly(@Nullable Spell spell) {
        return spell != null && SCROLL_ONLY.contains(spell.id());
    }

    /** 클래스 전용 스펠 — 스크롤 풀에서 제외된다. */
    private static final Set<String> CLASS_ONLY = new HashSet<>();

    /** 클래스 전용 스펠 등록. */
    static Spell regClassOnly(String id, int tier, Spell.School school, int cooldownTicks,
                              java.util.Set<RpgClass> classes, Spell.Action action) {
        // Unlike the other tagged registrars, the caller supplies the class set here.
        CLASS_ONLY.add(id);
        return reg(id, tier, school, cooldownTicks, classes, action);
    }

    /** 클래스 전용 스펠인가. */
    public static boolean classOnly(@Nullable Spell spell) {
        return spell != null && CLASS_ONLY.contains(spell.id());
    }

    /** 마법서 추출에서 제외되는 스펠 — 전용 스크롤, 클래스 전용, DEATH 학파. */
    public static boolean noBook(@Nullable Spell spell) {
        // Example: negative_touch is neither scroll-only nor class-only, but its DEATH school
        // alone keeps it out of book extraction.
        return spell != null && (scrollOnly(spell) || classOnly(spell) || spell.school() == Spell.School.DEATH);
    }

    /** 근접 기술서(meleeArt)로 등록된 스펠. */
    private static final Set<String> MELEE_BOOK = new HashSet<>();

    /** 근접 기술서 소속인가. */
    public static boolean meleeBook(@Nullable Spell spell) {
        // Filled only by meleeArt, so only ids registered through it return true.
        return spell != null && MELEE_BOOK.contains(spell.id());
    }

    /** 근접(비원거리) 직업인가. */
    public static boolean melee(@Nullable RpgClass cls) {
        // Null gives false; any non-null class whose ranged() is false counts as melee.
        return cls != null && !cls.ranged();
    }

    /** 마법 계열 직업(마법사/네크로맨서/환술사/사제)인가. */
    public static boolean mageClass(@Nullable RpgClass cls) {
        // Compares by identity against four constants; any other class or null gives false.
        return cls == RpgClass.MAGE || cls == RpgClass.NECROMANCER
                || cls == RpgClass.ILLUSIONIST || cls == RpgClass.PRIEST;
    }

    /** 공격용 기술인가 — 물리 기술 또는 근접 기술서 스펠 중 버프가 아닌 것. */
    public static boolean damagingTechnique(@Nullable Spell spell) {
        // Example: strong_strike is in MELEE_BOOK and not a buff, so true; fortress is MARTIAL but
        // in PHYSICAL_BUFFS, so false; evasion is a melee-book id and also a buff, so false.
        return spell != null && (isPhysical(spell) || meleeBook(spell)) && !physicalBuff(spell);
    }

    /** 물리/근접 기술 중 자신·아군에게 거는 버프 계열. */
    private static final Set<String> PHYSICAL_BUFFS = Set.of(
            "fortress", "ability_boost", "battle_spirit", "war_cry", "berserk", "taunt",
            "energy_shield", "interception", "bastion", "order_charge", "order_hold",
            "war_banner", "elemental_arrows", "venom_blades", "ki_healing", "iron_skin",
            "massive_resistance", "wind_step", "diamond_body",
            "ki_awakening", "flow_acceleration", "super_ability_boost", "greater_evasion",
            "impenetrable_fortress", "evasion", "strengthen_perception", "limit_breaker_mind",
            "physical_amplification", "resistance_amplification", "special_amplification",
            "shadow_sight");

    /**
     * Pure membership test on the fixed list above. That list mixes MARTIAL ids, melee-book ids
     * and the SHADOW id shadow_sight; Set.of throws at class initialization if the same id is ever
     * listed twice.
     */
    public static boolean physicalBuff(@Nullable Spell spell) {
        return spell != null && PHYSICAL_BUFFS.contains(spell.id());
    }

    /** BossArts 의 기술을 근접 기술서 스펠로 등록. 시전 = 그 기술 발동. */
    private static void meleeArt(String id, int tier, int cooldownTicks) {
        // Tagging before reg makes meleeBook true, and the MARTIAL school makes isPhysical true,
        // so these spells cost no mana.
        MELEE_BOOK.add(id);
        reg(id, tier, Spell.School.MARTIAL, cooldownTicks, java.util.EnumSet.noneOf(RpgClass.class),
                (p, pw) -> {
                    // The spell id doubles as the BossArts technique id, so the two names must
                    // match.
                    if (com.zalvoro.combat.BossArts.perform(p, id)) return true;
                    // 발동 실패 시 시전 취소
                    noTarget(p);
                    // Returning false after the no-target message reports the cast as not
                    // performed.
                    return false;
                });
    }

    /** 스크롤로 만들 수 있는 스펠 목록. */
    public static List<Spell> scrolls() {
        // Walks only SPELLS, so racial and common spells never become scrolls; the result keeps
        // registration order.
        List<Spell> out = new ArrayList<>();
        for (Spell s : SPELLS.values()) {
            if (scrollable(s)) out.add(s);
        }
        return out;
    }

    /** 스크롤화 가능 여부 — 마법서 전용·클래스 전용·소원·물리 스크롤 금지 스펠 제외. */
    public static boolean scrollable(@Nullable Spell s) {
        // Example: fireball passes every test; summon_bicorn fails on BOOK_ONLY; strong_strike
        // fails through physicalScrollBanned; fortress is physical but a buff, so it stays
        // scrollable.
        return s != null && !BOOK_ONLY.contains(s.id()) && !CLASS_ONLY.contains(s.id())
                && !WishUponAStar.isWish(s) && !physicalScrollBanned(s);
    }

    /** 스크롤로 만들 수 없는 소환 스펠. */
    private static final Set<String> NO_SCROLL_SUMMONS = Set.of("einherjar");

    /** 스크롤화 금지 — 공격용 기술 또는 NO_SCROLL_SUMMONS. */
    public static boolean physicalScrollBanned(@Nullable Spell s) {
        // Buff-type techniques are not banned here; only damaging ones and the listed summon ids
        // are.
        return s != null && (damagingTechnique(s) || NO_SCROLL_SUMMONS.contains(s.id()));
    }

    /**
     * The class set decides usableBy and therefore what forClass lists; put replaces any earlier
     * spell with the same id.
     */
    static Spell reg(String id, int tier, Spell.School school, int cooldownTicks,
                     java.util.Set<RpgClass> classes, Spell.Action action) {
        Spell s = new Spell(id, tier, school, cooldownTicks, classes, action);
        SPELLS.put(id, s);
        return s;
    }

    /**
     * Goes only into RACIAL, so the spell is reached through get, knows and the racial loops of
     * forPlayer, never through forClass.
     */
    static Spell regRacial(String id, int tier, Spell.School school, int cooldownTicks, Spell.Action action) {
        Spell s = new Spell(id, tier, school, cooldownTicks,
                java.util.EnumSet.noneOf(RpgClass.class), action);
        RACIAL.put(id, s);
        return s;
    }

    /**
     * Goes only into COMMON, which forPlayer prepends for every player and knows accepts before
     * any class check.
     */
    static Spell regCommon(String id, int tier, Spell.School school, int cooldownTicks, Spell.Action action) {
        Spell s = new Spell(id, tier, school, cooldownTicks,
                java.util.EnumSet.noneOf(RpgClass.class), action);
        COMMON.put(id, s);
        return s;
    }

    /** 클래스와 무관한 공용 스펠인가. */
    public static boolean isCommon(Spell spell) {
        // The spell must not be null, since id() is called directly.
        return COMMON.containsKey(spell.id());
    }

    @Nullable
    public static Spell get(String id) {
        // Lookup order is SPELLS, then RACIAL, then COMMON, so an id present in more than one map
        // resolves to the first one found; an id in none gives null.
        Spell s = SPELLS.get(id);
        if (s == null) s = RACIAL.get(id);
        return s != null ? s : COMMON.get(id);
    }

    /**
     * Like isCommon, this needs a non-null spell.
     */
    public static boolean isRacial(Spell spell) {
        return RACIAL.containsKey(spell.id());
    }

    /** 물리 기술은 항상 0. */
    public static int manaCost(Spell spell) {
        // Non-physical costs come from RacialAbilities.manaCost, which may vary by spell; physical
        // ones short-circuit to 0 before it is asked.
        return isPhysical(spell) ? 0 : RacialAbilities.manaCost(spell);
    }

    /**
     * Each of these returns a fresh list, so callers may sort or edit it without touching the
     * registry.
     */
    public static List<Spell> all() {
        return new ArrayList<>(SPELLS.values());
    }

    public static List<Spell> racial() {
        return new ArrayList<>(RACIAL.values());
    }

    public static List<Spell> common() {
        return new ArrayList<>(COMMON.values());
    }

    /**
     * A null class yields an empty list. Sorting is by tier ascending, then id alphabetically;
     * among tier 3 mage spells, fireball comes before lightning, which comes before magic_mine.
     */
    public static List<Spell> forClass(@Nullable RpgClass cls) {
        List<Spell> out = new ArrayList<>();
        if (cls == null) return out;
        for (Spell s : SPELLS.values()) {
            if (s.usableBy(cls)) out.add(s);
        }
        out.sort((a, b) -> a.tier() != b.tier() ? Integer.compare(a.tier(), b.tier()) : a.id().compareTo(b.id()));
        return out;
    }

    /** 날개 있는 종족에게는 비행 스펠을 숨긴다. */
    public static boolean hiddenForRace(PlayerRpgData data, @Nullable Spell spell) {
        // Only the id fly is ever hidden, and only when Flight reports the race and subrace as
        // winged.
        return spell != null && spell.id().equals("fly")
                && Flight.wingedRace(data.getRace(), data.getSubRace());
    }

    /**
     * 플레이어가 해당 스펠을 알고 있는가 — 종족 허용, 공용, 종족 고유(도펠갱어 복사 종족 포함),
     * 클래스 스펠, 배운·복사한 스펠 순으로 판정.
     */
    public static boolean knows(PlayerRpgData data, Spell spell) {
        // The race check comes first, so a spell the race may not use is rejected even if it was
        // learned or is common.
        if (!allowedForRace(data.getRace(), spell)) return false;
        if (hiddenForRace(data, spell)) return false;
        if (isCommon(spell)) return true;
        // Racial spells are decided only by RacialAbilities for the own subrace or for the subrace
        // a doppelganger copied; learned or copied lists do not apply to them.
        if (isRacial(spell)) {
            return RacialAbilities.has(data.getSubRace(), data.getRpgClass(), spell.id())
                    || (data.getDoppelSubRace() != null
                    && RacialAbilities.has(data.getDoppelSubRace(), data.getRpgClass(), spell.id()));
        }
        // Learned, copied and doppel spells only count when the player has a class or is a
        // doppelganger. Otherwise only usableBy applies.
        return spell.usableBy(data.getRpgClass())
                || ((data.getRpgClass() != null || data.getRace() == Race.DOPPELGANGER)
                    && (data.hasLearned(spell.id())
                        || data.getCopiedSpells().contains(spell.id())
                        || data.getDoppelSpells().contains(spell.id())));
    }

    /** 공용 + 클래스 스펠 + 배운/복사한 스펠 + 종족 고유 스펠. */
    public static List<Spell> forPlayer(PlayerRpgData data) {
        // Starts from the class list (empty for a null class) and puts every common spell in front
        // of it.
        List<Spell> out = forClass(data.getRpgClass());
        out.addAll(0, COMMON.values());
        // 클래스가 없으면 도펠갱어만 이후 목록을 병합한다.
        if (data.getRpgClass() == null && data.getRace() != Race.DOPPELGANGER) return out;
        // Ids missing from SPELLS are skipped, and contains() prevents listing a spell the class
        // list already holds.
        for (String id : data.getLearnedSpells()) {
            Spell s = SPELLS.get(id);
            if (s != null && !out.contains(s)) out.add(s);
        }
        for (String id : data.getCopiedSpells()) {
            Spell s = SPELLS.get(id);
            if (s != null && !out.contains(s)) out.add(s);
        }
        for (String id : data.getDoppelSpells()) {
            Spell s = SPELLS.get(id);
            if (s != null && !out.contains(s)) out.add(s);
        }
        // Own-subrace racial spells are added when RacialAbilities.has confirms them for this
        // subrace and class.
        for (String id : RacialAbilities.of(data.getSubRace())) {
            Spell s = RACIAL.get(id);
            if (s != null && RacialAbilities.has(data.getSubRace(), data.getRpgClass(), id)) out.add(s);
        }
        // For a doppelganger that copied a subrace, its racial spells are merged too, skipping any
        // already listed.
        SubRace copied = data.getDoppelSubRace();
        if (copied != null) {
            for (String id : RacialAbilities.of(copied)) {
                Spell s = RACIAL.get(id);
                if (s != null && !out.contains(s) && RacialAbilities.has(copied, data.getRpgClass(), id)) out.add(s);
            }
        }
        // 종족이 쓸 수 없는 스펠 제거
        out.removeIf(s -> !allowedForRace(data.getRace(), s));
        // Same tier-then-id order as forClass; this also moves the prepended common spells into
        // tier order.
        out.sort((a, b) -> a.tier() != b.tier() ? Integer.compare(a.tier(), b.tier()) : a.id().compareTo(b.id()));
        return out;
    }

    /**
     * Caster level for spell unlocks. A doppelganger's copied level is scaled by
     * {@link DoppelgangerForms#copy} and the higher of the two is used; the Crown of Wisdom adds +10.
     */
    public static int magicLevel(Player p, PlayerRpgData data) {
        // Example: level 20, doppel level 30 and a copy factor of 0.5 give round(15) = 15, so 20
        // is kept; wearing the crown then gives 30.
        int level = data.getLevel();
        if (data.getDoppelLevel() > 0) {
            level = Math.max(level, Math.round(data.getDoppelLevel() * DoppelgangerForms.copy(p)));
        }
        if (CrownOfWisdomItem.worn(p)) level += 10;
        return level;
    }

    /** 레벨에 맞춰 해금된 스펠만. */
    public static List<Spell> unlocked(Player p, PlayerRpgData data) {
        // Keeps forPlayer's order and drops spells whose requiredLevel is above the magic level,
        // so the crown and a copied doppel level can unlock more.
        List<Spell> out = new ArrayList<>();
        int level = magicLevel(p, data);
        for (Spell s : forPlayer(data)) {
            if (level >= s.requiredLevel() && !hiddenForRace(data, s)) out.add(s);
        }
        return out;
    }

    /**
     * A null player argument makes the server send the sound to every nearby player, the caster
     * included, at the caster's position.
     */
    private static void sound(ServerPlayer p, SoundEvent sound, float volume, float pitch) {
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static ServerLevel lvl(ServerPlayer p) {
        return p.serverLevel();
    }

    /**
     * Shown in the action bar (overlay flag true), not in chat.
     */
    private static void noTarget(ServerPlayer p) {
        p.displayClientMessage(Component.translatable("message.zalvoro.no_target"), true);
    }

    static {
        // ===== Arcane =====
        reg("magic_arrow", 1, Spell.School.ARCANE, 20,
                EnumSet.of(RpgClass.MAGE, RpgClass.NECROMANCER), (p, pw) -> {
                    // Three projectiles fan out around the look vector: i = 0 adds (-0.15, 0,
                    // 0.15), i = 1 adds (0, 0.05, 0) and i = 2 adds (0.15, 0.1, -0.15); each deals
                    // 4 × pw and all get the same looked-at target, which may be null.
                    LivingEntity target = SpellHelper.lookTarget(p, 32, true);
                    Vec3 look = p.getLookAngle();
                    for (int i = 0; i < 3; i++) {
                        Vec3 dir = look.add((i - 1) * 0.15, 0.05 * i, (1 - i) * 0.15);
                        SpellProjectile.shoot(p, SpellProjectile.Kind.MAGIC_ARROW, 4f * pw, dir, 1.0f, target);
                    }
                    sound(p, SoundEvents.ILLUSIONER_CAST_SPELL, 0.8f, 1.5f);
                    return true;
                });

        // 비행: 만료 없이 비행 허용.
        reg("fly", 3, Spell.School.ARCANE, 600, EnumSet.of(RpgClass.MAGE), (p, pw) -> {
            // flyUntil is set to Long.MAX_VALUE so the flight never expires by time;
            // onUpdateAbilities pushes the changed mayfly flag to the client.
            com.zalvoro.rpg.PlayerRpgData data = p.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA);
            data.setFlyUntil(Long.MAX_VALUE);
            p.getAbilities().mayfly = true;
            p.onUpdateAbilities();
            lvl(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY(), p.getZ(), 20, 0.4, 0.1, 0.4, 0.05);
            sound(p, SoundEvents.PHANTOM_FLAP, 1.0f, 1.2f);
            p.displayClientMessage(Component.translatable("message.zalvoro.fly_start"), true);
            return true;
        });

        // 탈것 소환 스펠(마법서 전용).
        regBookOnly("summon_bicorn", 3, Spell.School.ARCANE, 600,
                (p, pw) -> com.zalvoro.entity.ClassSummons.summonMount(p,
                        com.zalvoro.registry.ModEntities.BICORN.get(), 24000 / 2));
        // Book-only mounts are kept out of scrolls; each passes 24000 / 2 = 12000 as the last
        // argument of summonMount.
        regBookOnly("summon_fenrir", 8, Spell.School.SHADOW, 1200,
                (p, pw) -> com.zalvoro.entity.ClassSummons.summonMount(p,
                        com.zalvoro.registry.ModEntities.FENRIR.get(), 24000 / 2));
        regBookOnly("summon_itzamna", 8, Spell.School.SWAMP, 1200,
                (p, pw) -> com.zalvoro.entity.ClassSummons.summonMount(p,
                        com.zalvoro.registry.ModEntities.ITZAMNA.get(), 24000 / 2));

        // A single projectile with no homing target, dealing 10 × pw.
        reg("fireball", 3, Spell.School.ARCANE, 60, EnumSet.of(RpgClass.MAGE), (p, pw) -> {
            SpellProjectile.shoot(p, SpellProjectile.Kind.FIREBALL, 10f * pw, p.getLookAngle(), 1.2f, null);
            sound(p, SoundEvents.BLAZE_SHOOT, 1.0f, 0.8f);
            return true;
        });

        // 바라보는 위치에 마법 지뢰 설치.
        reg("magic_mine", 3, Spell.School.ARCANE, 100, EnumSet.of(RpgClass.MAGE), (p, pw) -> {
            // A miss drops the mine at the caster's feet; a hit on a block's top face uses the
            // exact hit point.
            BlockHitResult hit = SpellHelper.lookBlock(p, 12);
            Vec3 at = hit.getType() == HitResult.Type.MISS ? p.position() : hit.getLocation();
            // For a side or bottom face, start in the open cell in front of the face and step down
            // while the block below has no collision shape, stopping at the world's minimum build
            // height. Example: a wall hit at y 70 with air down to a floor whose top solid block
            // is at y 64 places the mine at the block center at y 65.
            if (hit.getType() != HitResult.Type.MISS && hit.getDirection() != Direction.UP) {
                // 벽·천장에 맞으면 그 앞 칸에서 바닥까지 내린다
                BlockPos ground = hit.getBlockPos().relative(hit.getDirection());
                while (ground.getY() > p.level().getMinBuildHeight()
                        && p.level().getBlockState(ground.below()).getCollisionShape(p.level(), ground.below()).isEmpty()) {
                    ground = ground.below();
                }
                at = new Vec3(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5);
            }
            // Mine damage scales as 14 × pw; ownership and triggering are handled by
            // MagicMineEntity.
            MagicMineEntity.place(p, at, 14f * pw);
            return true;
        });
        // 지뢰 감지: 주변의 남의 지뢰·투명 대상·변신한 도펠갱어를 드러낸다.
        reg("mine_detection", 2, Spell.School.ARCANE, 400, EnumSet.of(RpgClass.MAGE), (p, pw) -> {
            // Uses the 48-block radius; the notify sound is heard only by the caster.
            detect(p, Spells.DETECTION_RADIUS, Spell.School.ARCANE);
            p.playNotifySound(SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 1.4f);
            return true;
        });

        reg("lightning", 3, Spell.School.ARCANE, 60, EnumSet.of(RpgClass.MAGE), (p, pw) -> {
            Vec3 end = SpellHelper.lookEnd(p, 25);
            // Every enemy in the 25-block line of width 0.6 takes 12 × pw; visuals start just
            // below eye level to look hand-cast.
            for (LivingEntity e : SpellHelper.enemiesInLine(p, 25, 0.6)) {
                SpellHelper.magicDamage(p, null, e, 12f * pw, false);
            }
            SpellFx.beam(lvl(p), p.getEyePosition().add(0, -0.3, 0), end, Spell.School.ARCANE, 0.35f, 8);
            SpellHelper.particleLine(lvl(p), ParticleTypes.ELECTRIC_SPARK, p.getEyePosition().add(0, -0.3, 0), end, 0.6);
            sound(p, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.6f, 1.6f);
            return true;
        });

        // 연쇄 번개: 조준한 대상에서 시작해 최대 5명까지 튕긴다.
        reg("dragon_lightning", 5, Spell.School.ARCANE, 160, EnumSet.of(RpgClass.MAGE), (p, pw) -> {
            // Without an aimed target the cast fails and nothing is struck.
            LivingEntity first = SpellHelper.lookTarget(p, 30, true);
            if (first == null) {
                noTarget(p);
                return false;
            }
            java.util.List<LivingEntity> hit = new ArrayList<>();
            Vec3 from = p.getEyePosition().add(0, -0.3, 0);
            LivingEntity current = first;
            // Up to five jumps; the loop ends early once no new target is found.
            for (int i = 0; i < 5 && current != null; i++) {
                hit.add(current);
                Vec3 to = current.getBoundingBox().getCenter();
                SpellFx.beam(lvl(p), from, to, Spell.School.ARCANE, 0.45f, 10);
                SpellHelper.particleLine(lvl(p), ParticleTypes.ELECTRIC_SPARK, from, to, 0.5);
                SpellHelper.magicDamage(p, null, current, 18f * pw, false);
                from = to;
                // 다음 대상: 방금 맞은 지점에서 가장 가까운 미감전 적(8블록 안).
                LivingEntity next = null;
                // 64 is 8 squared, so only foes within 8 blocks of the last hit point qualify, and
                // the closest one wins. Example: B at 5 blocks (25) beats C at 7 blocks (49);
                // anyone already hit is skipped, so the chain never returns to a target.
                double best = 64;
                for (LivingEntity e : SpellHelper.foesAround(p, to, 8)) {
                    if (hit.contains(e)) continue;
                    double d = e.position().distanceToSqr(to);
                    if (d < best) { best = d; next = e; }
                }
                current = next;
            }
            sound(p, SoundEvents.LIGHTNING_BOLT_THUNDER, 1.0f, 1.2f);
            return true;
        });
        reg("fire_storm", 7, Spell.School.ARCANE, 400, EnumSet.of(RpgClass.MAGE), (p, pw) -> {
            // The blast centers on an aimed entity when there is one, otherwise on the end of the
            // 24-block look ray.
            Vec3 at = SpellHelper.lookEnd(p, 24);
            LivingEntity aimed = SpellHelper.lookTarget(p, 24, true);
            if (aimed != null) {
                at = aimed.position();
            }
            ServerLevel level = lvl(p);
            for (LivingEntity e : SpellHelper.enemiesAround(p, at, 6)) {
                SpellHelper.magicDamage(p, null, e, 20f * pw, false);
                // Max keeps a longer existing burn and otherwise sets at least 100 ticks of fire.
                e.setRemainingFireTicks(Math.max(e.getRemainingFireTicks(), 100));
            }
            for (int i = 0; i < 40; i++) {
                // Random points inside the 6-block disk: flame above, lava at ground level.
                double a = p.getRandom().nextDouble() * Math.PI * 2;
                double r = p.getRandom().nextDouble() * 6;
                level.sendParticles(ParticleTypes.FLAME, at.x + Math.cos(a) * r, at.y + 4 + p.getRandom().nextDouble() * 3, at.z + Math.sin(a) * r, 3, 0.1, 0.2, 0.1, 0.02);
                level.sendParticles(ParticleTypes.LAVA, at.x + Math.cos(a) * r, at.y + 0.5, at.z + Math.sin(a) * r, 1, 0, 0, 0, 0);
            }
            SpellFx.circle(level, at, Spell.School.ARCANE, 6f, 40);
            sound(p, SoundEvents.BLAZE_SHOOT, 1.2f, 0.6f);
            sound(p, SoundEvents.GENERIC_EXPLODE.value(), 0.8f, 0.9f);
            return true;
        });

        reg("greater_teleportation", 7, Spell.School.ARCANE, 200, EnumSet.of(RpgClass.MAGE), (p, pw) -> {
            BlockHitResult hit = SpellHelper.lookBlock(p, 64);
            if (hit.getType() == HitResult.Type.MISS) { noTarget(p); return false; }
            // The destination is the cell in front of the face that was hit, so the player lands
            // beside or on top of the block instead of inside it.
            BlockPos dest = hit.getBlockPos().relative(hit.getDirection());

            // AinzSpells 가 목적지를 거부하면 텔레포트하지 않는다.
            if (AinzSpells.refuses(p, Vec3.atBottomCenterOf(dest))) {
                return false;
            }
            lvl(p).sendParticles(ParticleTypes.PORTAL, p.getX(), p.getY() + 1, p.getZ(), 40, 0.4, 0.8, 0.4, 0.5);
            p.teleportTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5);
            // Clearing fall distance keeps a mid-air cast from ending in fall damage after the
            // jump.
            p.fallDistance = 0;
            lvl(p).sendParticles(ParticleTypes.REVERSE_PORTAL, p.getX(), p.getY() + 1, p.getZ(), 40, 0.4, 0.8, 0.4, 0.1);
            sound(p, SoundEvents.ENDERMAN_TELEPORT, 1.0f, 1.0f);
            return true;
        });

        reg("grasp_heart", 9, Spell.School.DEATH, 600, EnumSet.of(RpgClass.MAGE, RpgClass.NECROMANCER), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 30, true);
            if (t == null) { noTarget(p); return false; }
            boolean immune = SpellHelper.immuneToInstantDeath(t);
            Vec3 c = t.getBoundingBox().getCenter();
            lvl(p).sendParticles(BLOOD, c.x, c.y, c.z, 40, 0.3, 0.3, 0.3, 0.0);
            SpellFx.circle(lvl(p), t.position(), Spell.School.DEATH, 1.6f, 30);
            sound(p, SoundEvents.WARDEN_HEARTBEAT, 2.0f, 0.6f);
            // Instant death only when the target is not immune and its max health is at most 150 ×
            // pw: with pw 1, a 100-max-health mob takes health + 1000 and dies; a 200-max-health
            // mob takes 30 damage plus Slowness V and Weakness II for 60 ticks.
            if (!immune && t.getMaxHealth() <= 150f * pw) {
                SpellHelper.magicDamage(p, null, t, t.getHealth() + 1000f, false);
            } else {
                SpellHelper.magicDamage(p, null, t, 30f * pw, false);
                buff(t, MobEffects.MOVEMENT_SLOWDOWN, 60, 4);
                buff(t, MobEffects.WEAKNESS, 60, 1);
            }
            return true;
        });

        // 지배(Subjugation): 결과는 Subjugation 이 판정하고 알린다.
        reg("subjugation", 7, Spell.School.ARCANE, 600, EnumSet.of(RpgClass.MAGE, RpgClass.NECROMANCER), (p, pw) -> {
            // Looks for a target with false as the last flag, unlike the damaging spells here,
            // which pass true.
            LivingEntity t = SpellHelper.lookTarget(p, 24, false);
            if (t == null) { noTarget(p); return false; }
            Subjugation.Result r = Subjugation.cast(p, t, pw);
            // The result is reported before it is checked, so failures also get their message.
            Subjugation.tell(p, t, r);
            // These three results end the cast as failed with no effects; any other result plays
            // the effects and counts as cast.
            if (r == Subjugation.Result.NO_TARGET
                    || r == Subjugation.Result.UNDEAD
                    || r == Subjugation.Result.OWNED) {
                return false;
            }
            Vec3 c = t.getBoundingBox().getCenter();
            lvl(p).sendParticles(ParticleTypes.ENCHANT, c.x, c.y, c.z, 40, 0.6, 0.6, 0.6, 0.5);
            SpellFx.circle(lvl(p), t.position(), Spell.School.ARCANE, 1.6f, 30);
            sound(p, SoundEvents.ILLUSIONER_CAST_SPELL, 1.5f, 0.7f);
            return true;
        });

        // 현실베기: 직선 40블록 안의 적 전부에게 피해.
        reg("reality_slash", 10, Spell.School.ARCANE, 900, EnumSet.of(RpgClass.MAGE), (p, pw) -> {
            Vec3 end = SpellHelper.lookEnd(p, 40);
            // Every enemy in the 40-block line of width 1.0 takes 60 × pw; the beam uses SHADOW
            // visuals though the spell is ARCANE.
            for (LivingEntity e : SpellHelper.enemiesInLine(p, 40, 1.0)) {
                SpellHelper.magicDamage(p, null, e, 60f * pw, false);
            }
            SpellFx.beam(lvl(p), p.getEyePosition().add(0, -0.2, 0), end, Spell.School.SHADOW, 0.9f, 16);
            SpellHelper.particleLine(lvl(p), VOID, p.getEyePosition().add(0, -0.2, 0), end, 0.3);
            SpellHelper.particleLine(lvl(p), ParticleTypes.SWEEP_ATTACK, p.getEyePosition().add(0, -0.2, 0), end, 1.5);
            sound(p, SoundEvents.ELDER_GUARDIAN_CURSE, 1.0f, 1.8f);
            return true;
        });
        reg("invisibility", 1, Spell.School.SHADOW, 600,
                EnumSet.of(RpgClass.MAGE, RpgClass.ASSASSIN, RpgClass.ILLUSIONIST), (p, pw) -> {
            // 600 ticks of invisibility with the icon shown.
            buff(p, MobEffects.INVISIBILITY, 600, 0);
            lvl(p).sendParticles(ParticleTypes.SMOKE, p.getX(), p.getY() + 1, p.getZ(), 20, 0.3, 0.6, 0.3, 0.02);
            sound(p, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0f, 1.0f);
            return true;
        });

        // ===== Divine =====
        reg("light_heal", 1, Spell.School.DIVINE, 40, EnumSet.of(RpgClass.PRIEST), (p, pw) -> {
            // Heals an aimed ally, or the caster when nothing allied is aimed at, for 6 × pw.
            LivingEntity t = allyOrSelf(p, 12);
            SpellHelper.heal(t, 6f * pw);
            lvl(p).sendParticles(ParticleTypes.HEART, t.getX(), t.getY() + t.getBbHeight(), t.getZ(), 6, 0.3, 0.3, 0.3, 0.0);
            sound(p, SoundEvents.AMETHYST_BLOCK_CHIME, 1.0f, 1.4f);
            return true;
        });

        reg("blessing", 2, Spell.School.DIVINE, 400, EnumSet.of(RpgClass.PRIEST), (p, pw) -> {
            for (LivingEntity a : SpellHelper.alliesAround(p, 8)) {
                buff(a, MobEffects.REGENERATION, 200, 0);
                buff(a, MobEffects.DAMAGE_RESISTANCE, 400, 0);
                lvl(p).sendParticles(ParticleTypes.GLOW, a.getX(), a.getY() + 1, a.getZ(), 8, 0.3, 0.5, 0.3, 0.0);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 8f, 30);
            sound(p, SoundEvents.BEACON_ACTIVATE, 0.8f, 1.5f);
            return true;
        });

        reg("holy_smite", 3, Spell.School.DIVINE, 60, EnumSet.of(RpgClass.PRIEST), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 20, true);
            if (t == null) { noTarget(p); return false; }
            // Passes true as magicDamage's last flag, as judgment_ray does, while the arcane and
            // death spells pass false.
            SpellHelper.magicDamage(p, null, t, 12f * pw, true);
            Vec3 top = t.position().add(0, 8, 0);
            SpellFx.beam(lvl(p), top, t.position(), Spell.School.DIVINE, 0.7f, 12);
            SpellHelper.particleLine(lvl(p), ModParticles.HOLY_SPARK.get(), top, t.position(), 0.5);
            lvl(p).sendParticles(ParticleTypes.GLOW, t.getX(), t.getY() + 1, t.getZ(), 15, 0.4, 0.6, 0.4, 0.0);
            sound(p, SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f, 0.7f);
            return true;
        });

        reg("circle_of_healing", 4, Spell.School.DIVINE, 300, EnumSet.of(RpgClass.PRIEST), (p, pw) -> {
            // Each ally within 10 blocks gets 8 × pw.
            for (LivingEntity a : SpellHelper.alliesAround(p, 10)) {
                SpellHelper.heal(a, 8f * pw);
                lvl(p).sendParticles(ParticleTypes.HEART, a.getX(), a.getY() + a.getBbHeight(), a.getZ(), 4, 0.3, 0.3, 0.3, 0.0);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 10f, 30);
            SpellHelper.particleRing(lvl(p), ModParticles.HOLY_SPARK.get(), p.position(), 10, 48);
            sound(p, SoundEvents.AMETHYST_BLOCK_CHIME, 1.0f, 1.0f);
            return true;
        });

        reg("sacred_shield", 5, Spell.School.DIVINE, 600, EnumSet.of(RpgClass.PRIEST, RpgClass.KNIGHT, RpgClass.PALADIN), (p, pw) -> {
            for (LivingEntity a : SpellHelper.alliesAround(p, 6)) {
                // Amplifier 3 is Absorption IV, which in vanilla gives 16 extra health, for 600
                // ticks.
                buff(a, MobEffects.ABSORPTION, 600, 3);
                lvl(p).sendParticles(ModParticles.HOLY_SPARK.get(), a.getX(), a.getY() + 1, a.getZ(), 15, 0.4, 0.6, 0.4, 0.0);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 6f, 30);
            sound(p, SoundEvents.BEACON_ACTIVATE, 1.0f, 1.2f);
            return true;
        });

        reg("heal", 6, Spell.School.DIVINE, 400, EnumSet.of(RpgClass.PRIEST), (p, pw) -> {
            LivingEntity t = allyOrSelf(p, 12);
            // Heals by the target's full max health, so any target is brought to full.
            SpellHelper.heal(t, t.getMaxHealth());
            SpellHelper.cleanseNegative(t); // healing also lifts negative effects
            lvl(p).sendParticles(ParticleTypes.TOTEM_OF_UNDYING, t.getX(), t.getY() + 1, t.getZ(), 30, 0.4, 0.6, 0.4, 0.2);
            sound(p, SoundEvents.ZOMBIE_VILLAGER_CURE, 0.6f, 1.6f);
            return true;
        });

        reg("judgment_ray", 8, Spell.School.DIVINE, 600, EnumSet.of(RpgClass.PRIEST), (p, pw) -> {
            // Each enemy within 8 blocks of the caster takes 25 × pw and gets its own beam from 10
            // blocks above.
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 8)) {
                SpellHelper.magicDamage(p, null, e, 25f * pw, true);
                SpellFx.beam(lvl(p), e.position().add(0, 10, 0), e.position(), Spell.School.DIVINE, 0.8f, 14);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 8f, 30);
            SpellHelper.particleRing(lvl(p), ModParticles.HOLY_SPARK.get(), p.position(), 8, 64);
            sound(p, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.8f, 2.0f);
            return true;
        });

        // ===== Martial =====
        reg("fortress", 1, Spell.School.MARTIAL, 300, EnumSet.of(RpgClass.KNIGHT), (p, pw) -> {
            // Amplifier 2 is Resistance III, which in vanilla cuts incoming damage by 60%, for 5
            // seconds.
            buff(p, MobEffects.DAMAGE_RESISTANCE, 100, 2);
            lvl(p).sendParticles(ParticleTypes.WAX_ON, p.getX(), p.getY() + 1, p.getZ(), 15, 0.4, 0.6, 0.4, 0.0);
            sound(p, SoundEvents.ANVIL_PLACE, 0.5f, 1.5f);
            return true;
        });

        reg("ability_boost", 2, Spell.School.MARTIAL, 600, EnumSet.of(RpgClass.WARRIOR, RpgClass.ASSASSIN), (p, pw) -> {
            buff(p, MobEffects.DAMAGE_BOOST, 600, 0);
            buff(p, MobEffects.MOVEMENT_SPEED, 600, 0);
            lvl(p).sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1, p.getZ(), 20, 0.4, 0.6, 0.4, 0.1);
            sound(p, SoundEvents.PLAYER_ATTACK_STRONG, 1.0f, 0.8f);
            return true;
        });

        reg("instant_slash", 3, Spell.School.MARTIAL, 120, EnumSet.of(RpgClass.WARRIOR, RpgClass.ASSASSIN), (p, pw) -> {
            // Direction comes from yaw alone with pitch 0, so the dash is always horizontal.
            Vec3 dir = Vec3.directionFromRotation(0, p.getYRot());
            Vec3 start = p.position().add(0, 0.5, 0);
            // 6블록 돌진 — 벽에 막히면 벽 0.6 앞에서 멈춘다.
            net.minecraft.world.phys.Vec3 wanted = start.add(dir.scale(6.0));
            net.minecraft.world.phys.BlockHitResult wall = p.level().clip(new net.minecraft.world.level.ClipContext(start, wanted, net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, p));
            // A wall hit ends the dash 0.6 short of the hit point so the player is not placed
            // inside the block.
            Vec3 end = wall.getType() == net.minecraft.world.phys.HitResult.Type.MISS ? wanted : wall.getLocation().subtract(dir.scale(0.6));
            // Damage comes from the ATTACK_DAMAGE attribute with its modifiers, not from pw: an
            // attack of 8 gives 12.
            float dmg = attack(p) * 1.5f;
            // Enemies inside the box between start and end, grown by 1 block, are hit before the
            // caster moves.
            for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(1.0), e -> AllyUtil.isAreaEnemy(p, e))) {
                SpellHelper.physicalDamage(p, e, dmg);
            }
            SpellHelper.particleLine(lvl(p), ParticleTypes.SWEEP_ATTACK, start, end, 1.0);
            // Only X and Z come from the dash end; the caster keeps the current Y.
            p.teleportTo(end.x, p.getY(), end.z);
            sound(p, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 1.3f);
            return true;
        });

        reg("six_light_slashes", 5, Spell.School.MARTIAL, 200, EnumSet.of(RpgClass.WARRIOR), (p, pw) -> {
            // Three times attack damage to each enemy enemiesInCone returns for 4.5 and 60.
            float dmg = attack(p) * 3f;
            for (LivingEntity e : SpellHelper.enemiesInCone(p, 4.5, 60)) {
                SpellHelper.physicalDamage(p, e, dmg);
            }
            Vec3 front = p.getEyePosition().add(p.getLookAngle().scale(2));
            lvl(p).sendParticles(ParticleTypes.SWEEP_ATTACK, front.x, front.y - 0.4, front.z, 6, 1.0, 0.5, 1.0, 0.0);
            sound(p, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 0.8f);
            return true;
        });

        reg("battle_spirit", 7, Spell.School.MARTIAL, 1200, EnumSet.of(RpgClass.WARRIOR, RpgClass.KNIGHT), (p, pw) -> {
            // Strength III, Resistance II and Regeneration I, each for 30 seconds.
            buff(p, MobEffects.DAMAGE_BOOST, 600, 2);
            buff(p, MobEffects.DAMAGE_RESISTANCE, 600, 1);
            buff(p, MobEffects.REGENERATION, 600, 0);
            lvl(p).sendParticles(ParticleTypes.ANGRY_VILLAGER, p.getX(), p.getY() + 1, p.getZ(), 10, 0.5, 0.6, 0.5, 0.0);
            sound(p, SoundEvents.RAVAGER_ROAR, 0.8f, 1.2f);
            return true;
        });

        reg("spatial_slash", 9, Spell.School.MARTIAL, 300, EnumSet.of(RpgClass.WARRIOR), (p, pw) -> {
            // Five times attack damage along a 15-block line of width 1.5.
            float dmg = attack(p) * 5f;
            Vec3 end = SpellHelper.lookEnd(p, 15);
            for (LivingEntity e : SpellHelper.enemiesInLine(p, 15, 1.5)) {
                SpellHelper.physicalDamage(p, e, dmg);
            }
            SpellFx.beam(lvl(p), p.getEyePosition().add(0, -0.4, 0), end, Spell.School.MARTIAL, 0.6f, 8);
            SpellHelper.particleLine(lvl(p), ParticleTypes.SWEEP_ATTACK, p.getEyePosition().add(0, -0.4, 0), end, 1.2);
            sound(p, SoundEvents.PLAYER_ATTACK_SWEEP, 1.2f, 0.5f);
            return true;
        });

        // 근접 기술서 스펠
        meleeArt("strong_strike", 3, 240);
        // Ids that also appear in PHYSICAL_BUFFS, such as flow_acceleration or evasion, count as
        // buffs and stay scrollable; the rest, such as single_flash, are damaging techniques and
        // are kept out of scrolls.
        meleeArt("flow_acceleration", 4, 500);
        meleeArt("super_ability_boost", 5, 1200);
        meleeArt("greater_evasion", 5, 400);
        meleeArt("maximum_speed", 6, 200);
        meleeArt("impenetrable_fortress", 6, 300);
        meleeArt("single_flash", 8, 300);
        meleeArt("slash", 2, 160);
        meleeArt("evasion", 2, 600);
        meleeArt("strengthen_perception", 2, 900);
        meleeArt("high_vertical_strike", 3, 240);
        meleeArt("limit_breaker_mind", 4, 1800);
        meleeArt("god_flash", 3, 200);
        meleeArt("pan_flute", 5, 600);
        meleeArt("nail_clipper", 6, 900);
        meleeArt("true_nail_clipper", 7, 3600);

        // ===== Shadow =====
        reg("shadow_step", 2, Spell.School.SHADOW, 160, EnumSet.of(RpgClass.ASSASSIN), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 20, true);
            if (t == null) { noTarget(p); return false; }
            // A destination refused by AinzSpells fails the cast after targeting succeeded,
            // without the speed buff.
            if (!teleportBehind(p, t)) return false;
            buff(p, MobEffects.MOVEMENT_SPEED, 60, 1);
            sound(p, SoundEvents.ENDERMAN_TELEPORT, 0.6f, 1.6f);
            return true;
        });

        reg("venom_blades", 4, Spell.School.SHADOW, 600, EnumSet.of(RpgClass.ASSASSIN), (p, pw) -> {
            // Venom is stored as a game-time deadline 400 ticks (20 seconds) ahead in the player
            // data, not as a potion effect.
            p.getData(ModAttachments.PLAYER_DATA).setVenomUntil(p.level().getGameTime() + 400L);
            lvl(p).sendParticles(ParticleTypes.ITEM_SLIME, p.getX(), p.getY() + 1, p.getZ(), 15, 0.4, 0.6, 0.4, 0.0);
            sound(p, SoundEvents.BREWING_STAND_BREW, 1.0f, 1.2f);
            p.displayClientMessage(Component.translatable("message.zalvoro.venom_on"), true);
            return true;
        });

        reg("assassinate", 6, Spell.School.SHADOW, 400, EnumSet.of(RpgClass.ASSASSIN), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 20, true);
            if (t == null) { noTarget(p); return false; }
            // The teleport must succeed before damage is applied.
            if (!teleportBehind(p, t)) return false;
            float dmg = attack(p) * 4f;
            // 대상이 시전자를 노리고 있지 않으면 추가 피해
            if (!(t instanceof Mob m) || m.getTarget() != p) dmg *= 1.5f;
            SpellHelper.physicalDamage(p, t, dmg);
            lvl(p).sendParticles(ParticleTypes.CRIT, t.getX(), t.getY() + 1, t.getZ(), 25, 0.3, 0.5, 0.3, 0.2);
            sound(p, SoundEvents.PLAYER_ATTACK_CRIT, 1.0f, 0.7f);
            return true;
        });

        reg("shadow_sight", 3, Spell.School.SHADOW, 1200, EnumSet.of(RpgClass.ASSASSIN), (p, pw) -> {
            // Same detection as mine_detection but with the 24-block radius and SHADOW visuals.
            detect(p, Spells.SHADOW_SIGHT_RADIUS, Spell.School.SHADOW);
            lvl(p).sendParticles(ModParticles.SHADOW_MOTE.get(), p.getX(), p.getEyeY(), p.getZ(), 16, 0.3, 0.2, 0.3, 0.02);
            p.playNotifySound(SoundEvents.ENDER_EYE_DEATH, SoundSource.PLAYERS, 0.8f, 0.7f);
            return true;
        });

        reg("shadow_dance", 8, Spell.School.SHADOW, 500, EnumSet.of(RpgClass.ASSASSIN), (p, pw) -> {
            // Hits all enemies within 5 blocks for three times attack damage, then grants 100
            // ticks of invisibility.
            float dmg = attack(p) * 3f;
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 5)) {
                SpellHelper.physicalDamage(p, e, dmg);
                lvl(p).sendParticles(ParticleTypes.SWEEP_ATTACK, e.getX(), e.getY() + 1, e.getZ(), 2, 0.2, 0.2, 0.2, 0.0);
            }
            buff(p, MobEffects.INVISIBILITY, 100, 0);
            SpellFx.circle(lvl(p), p.position(), Spell.School.SHADOW, 5f, 24);
            SpellHelper.particleRing(lvl(p), ModParticles.SHADOW_MOTE.get(), p.position(), 5, 40);
            sound(p, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 1.6f);
            return true;
        });

        // ===== Death =====
        reg("negative_touch", 1, Spell.School.DEATH, 20, EnumSet.of(RpgClass.NECROMANCER), (p, pw) -> {
            LivingEntity target = SpellHelper.lookTarget(p, 24, true);
            // Like magic_arrow, the projectile gets the looked-at target, which may be null.
            SpellProjectile.shoot(p, SpellProjectile.Kind.NEGATIVE, 8f * pw, p.getLookAngle(), 0.9f, target);
            sound(p, SoundEvents.EVOKER_CAST_SPELL, 0.7f, 0.6f);
            return true;
        });

        reg("skeleton_servants", 2, Spell.School.DEATH, 600, EnumSet.of(RpgClass.NECROMANCER), (p, pw) -> {
            // Casters at level 40 or above raise two per cast to three, still capped at four.
            // Example: level 45 with three alive gives min(3, 4 - 3) = 1.
            int level = p.getData(ModAttachments.PLAYER_DATA).getLevel();
            return summonSkeletons(p, level >= 40 ? 3 : 2, 4, 1800);
        });

        // One knight per cast, at most two alive, with a base duration of 6000 adjusted by
        // NecroGear.
        reg("death_knight", 4, Spell.School.DEATH, 1200, EnumSet.of(RpgClass.NECROMANCER),
                (p, pw) -> summonKnights(p, 1, 2, 6000));

        // One warrior per cast, at most one alive, with a base duration of 4800.
        reg("death_warrior", 5, Spell.School.DEATH, 1500, EnumSet.of(RpgClass.NECROMANCER),
                (p, pw) -> summonWarriors(p, 1, 1, 4800));

        reg("jack_the_ripper", 5, Spell.School.DEATH, 1500, EnumSet.of(RpgClass.NECROMANCER),
                (p, pw) -> summonKatzeUndead(p, ModEntities.JACK_THE_RIPPER.get(),
                        JackTheRipperEntity.class, 1, 4800));

        reg("corpse_collector", 5, Spell.School.DEATH, 1500, EnumSet.of(RpgClass.NECROMANCER),
                (p, pw) -> summonKatzeUndead(p, ModEntities.CORPSE_COLLECTOR.get(),
                        CorpseCollectorEntity.class, 1, 4800));

        // Summon length comes from NecroGear.summonDuration on a base of 2400; count and limit are
        // passed as 1 and 1.
        reg("skeleton_dragon", 6, Spell.School.DEATH, 1200, EnumSet.of(RpgClass.NECROMANCER),
                (p, pw) -> ClassSummons.summon(p, ModEntities.SKELETON_DRAGON.get(), 1, 1,
                        NecroGear.summonDuration(p, 2400)));

        reg("life_drain", 5, Spell.School.DEATH, 120, EnumSet.of(RpgClass.NECROMANCER), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 15, true);
            if (t == null) { noTarget(p); return false; }
            // Health is read before and after so healing follows damage actually taken. Example: a
            // target with 10 health hit for 14 drops to 0, so dealt is 10 and the caster heals 5;
            // a target that takes nothing gives no healing.
            float before = t.getHealth();
            SpellHelper.magicDamage(p, null, t, 14f * pw, false);
            // 실제로 깎인 체력의 절반만큼 회복
            float dealt = Math.max(0f, before - t.getHealth());
            p.heal(dealt * 0.5f);
            SpellFx.beam(lvl(p), t.getBoundingBox().getCenter(), p.getEyePosition().add(0, -0.3, 0),
                    Spell.School.DEATH, 0.35f, 10);
            SpellHelper.particleLine(lvl(p), BLOOD, t.getBoundingBox().getCenter(),
                    p.getEyePosition().add(0, -0.3, 0), 0.4);
            sound(p, SoundEvents.WITHER_SKELETON_AMBIENT, 0.8f, 0.6f);
            return true;
        });

        // 주변 적에게 피해, 아군 언데드는 회복(둠 로드는 nourish).
        reg("negative_burst", 6, Spell.School.DEATH, 400, EnumSet.of(RpgClass.NECROMANCER), (p, pw) -> {
            // The box is grown by 8 blocks, and the squared-distance check of 64 trims it to an
            // 8-block sphere.
            for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(8))) {
                if (e.distanceToSqr(p) > 64) continue;
                // Undead are never damaged here: allied undead heal 10 × pw, an allied Doom Lord
                // is nourished instead, and hostile undead are skipped.
                boolean undead = SpellHelper.isUndead(e);
                if (undead) {
                    if (AllyUtil.isAlly(p, e)) {
                        if (e instanceof DoomLordEntity lord) {
                            lord.nourish();
                            continue;
                        }
                        e.heal(10f * pw);
                    }
                    continue;
                }
                // Only living non-undead that AllyUtil marks as area enemies take 20 × pw.
                if (AllyUtil.isAreaEnemy(p, e)) {
                    SpellHelper.magicDamage(p, null, e, 20f * pw, false);
                }
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DEATH, 8f, 30);
            SpellHelper.particleRing(lvl(p), ModParticles.NECROTIC_WISP.get(), p.position(), 8, 56);
            lvl(p).sendParticles(ParticleTypes.SOUL, p.getX(), p.getY() + 1, p.getZ(), 40, 2.5, 0.5, 2.5, 0.05);
            sound(p, SoundEvents.WARDEN_SONIC_BOOM, 0.7f, 1.4f);
            return true;
        });

        // Same as skeleton_dragon but with a 3600 base and an extra true argument.
        reg("summon_lich", 7, Spell.School.DEATH, 1800, EnumSet.of(RpgClass.NECROMANCER),
                (p, pw) -> ClassSummons.summon(p, ModEntities.LICH.get(), 1, 1,
                        NecroGear.summonDuration(p, 3600), true));

        reg("legion_of_the_dead", 10, Spell.School.DEATH, 2400, EnumSet.of(RpgClass.NECROMANCER), (p, pw) -> {
            // Both calls run before the check, so a knight cap does not block the skeletons; the
            // cast counts if either side spawned anything.
            boolean knights = summonKnights(p, 2, 4, 2400);
            boolean skeletons = summonSkeletons(p, 3, 6, 2400);
            return knights || skeletons;
        });

        // These registrars run inside this class's static initialization, so their registrations
        // go into the same maps and can replace an earlier spell with the same id.
        ClassSpells.register();
        ArachnoidSpells.registerClass();
        AinzSpells.register();
        RacialAbilities.register();
    }

    private static float attack(ServerPlayer p) {
        return (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    /** 효과 적용 유틸 — 파티클 표시, 아이콘 표시. */
    private static void buff(LivingEntity e, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect, int ticks, int amp) {
        // The flags are ambient false, particles visible and icon shown.
        e.addEffect(new MobEffectInstance(effect, ticks, amp, false, true, true));
    }

    private static LivingEntity allyOrSelf(ServerPlayer p, double range) {
        LivingEntity t = SpellHelper.lookTarget(p, range, false);
        // A non-allied or missing target falls back to the caster, so healing spells never fail
        // for lack of a target.
        return (t != null && AllyUtil.isAlly(p, t)) ? t : p;
    }

    /** 지뢰 감지 반경(블록). */
    public static final int DETECTION_RADIUS = 48;
    /** 그림자 시야 감지 반경(블록). */
    public static final int SHADOW_SIGHT_RADIUS = 24;
    /** 그림자 시야 스펠 ID. */
    public static final String SHADOW_SIGHT = "shadow_sight";

    /**
     * 범위 내 남의 마법 지뢰·투명 대상·변신한 도펠갱어를 시전자에게만 보이는 파티클로 드러내고,
     * 클라이언트에 감지 상태를 보낸다.
     */
    static void detect(ServerPlayer p, int radius, Spell.School school) {
        // 600 ticks (30 seconds) is used for the client notice, for TrueInvisibility and for how
        // long disguised doppelgangers stay revealed.
        final int duration = 600; // 30초
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p,
                new com.zalvoro.network.payload.MineDetectionPayload(duration));
        com.zalvoro.rpg.TrueInvisibility.markDetection(p, duration);
        int found = 0;
        // Only mines not owned by the caster and within a true sphere of the radius are counted;
        // the particles go to the caster alone.
        for (MagicMineEntity m : lvl(p).getEntities(
                com.zalvoro.registry.ModEntities.MAGIC_MINE.get(),
                e -> !e.isOwnedBy(p) && e.distanceToSqr(p) <= (double) radius * radius)) {
            found++;
            lvl(p).sendParticles(p, ParticleTypes.END_ROD, false, m.getX(), m.getY() + 0.5, m.getZ(),
                    12, 0.3, 0.4, 0.3, 0.02);
        }
        // 투명 상태인 대상
        int hidden = 0;
        // Invisible entities are found in a cube grown by the radius, not a sphere, so corners
        // reach farther than the mine search.
        for (LivingEntity e : lvl(p).getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(radius), e -> e != p && e.isAlive() && e.isInvisible())) {
            hidden++;
            lvl(p).sendParticles(p, ParticleTypes.END_ROD, false, e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(),
                    10, 0.3, 0.5, 0.3, 0.02);
        }
        // The action-bar text shows the mine and invisible counts; the doppelganger scan runs
        // afterwards and reports in chat.
        p.displayClientMessage(Component.translatable(
                found + hidden > 0 ? "message.zalvoro.detection_result"
                        : "message.zalvoro.detection_none", found, hidden), true);
        // 변신 중인 도펠갱어(플레이어/엔티티) — 엔티티는 일정 시간 정체를 드러낸다.
        int doppels = 0;
        // Counts transformed doppelganger players and disguised doppelganger entities; only the
        // entities are revealed for the detection duration.
        for (LivingEntity e : lvl(p).getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(radius),
                e -> e != p && e.isAlive() && ((e instanceof Player o && DoppelgangerForms.transformed(o))
                        || (e instanceof com.zalvoro.monster.DoppelgangerEntity d && d.disguised())))) {
            doppels++;
            lvl(p).sendParticles(p, ParticleTypes.WITCH, false, e.getX(), e.getY() + e.getBbHeight() * 0.5,
                    e.getZ(), 16, 0.3, 0.6, 0.3, 0.02);
            if (e instanceof com.zalvoro.monster.DoppelgangerEntity d) d.reveal(duration);
        }
        if (doppels > 0) {
            p.displayClientMessage(Component.translatable(
                    "message.zalvoro.detection_doppel", doppels)
                    .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), false);
        }
        SpellFx.circle(lvl(p), p.position(), school, 3.0f, 30);
    }

    /** 대상 뒤로 순간이동. AinzSpells 가 목적지를 거부하면 실패. */
    private static boolean teleportBehind(ServerPlayer p, LivingEntity target) {
        // Uses only the target's yaw, so the spot lies 1.5 blocks behind the target at the
        // target's height, whatever its pitch.
        Vec3 look = Vec3.directionFromRotation(0, target.getYRot());
        Vec3 dest = target.position().subtract(look.scale(1.5));
        if (AinzSpells.refuses(p, dest)) return false;
        // 대상과 같은 방향을 보고, pitch 는 현재 값 유지
        float yaw = target.getYRot();
        // The caster takes the target's yaw, ending up behind it facing the same way, and keeps
        // its own pitch.
        p.teleportTo(lvl(p), dest.x, target.getY(), dest.z, yaw, p.getXRot());
        p.fallDistance = 0;
        lvl(p).sendParticles(ParticleTypes.LARGE_SMOKE, dest.x, target.getY() + 1, dest.z, 20, 0.3, 0.6, 0.3, 0.02);
        return true;
    }

    // ===== Summoning helpers =====

    private static int countMinions(ServerPlayer p, Class<? extends Mob> type) {
        // Only minions inside a box grown by 96 blocks around the caster with a matching owner
        // UUID count, so ones farther away do not hold a slot.
        return lvl(p).getEntitiesOfClass(type, p.getBoundingBox().inflate(96),
                e -> e instanceof IOwnedMinion m && p.getUUID().equals(m.getOwnerUUID())).size();
    }

    private static Vec3 spawnSpot(ServerPlayer p, int index, int total) {
        // Spots lie on a 2-block circle; yaw plus pi/2 points in front of the caster, and each
        // index is offset by 0.7 radians around the middle. Example: three summons use offsets
        // -0.7, 0 and +0.7.
        double angle = Math.toRadians(p.getYRot()) + Math.PI / 2 + (index - (total - 1) / 2.0) * 0.7;
        return p.position().add(Math.cos(angle) * 2.0, 0, Math.sin(angle) * 2.0);
    }

    private static boolean summonKnights(ServerPlayer p, int amount, int max, int duration) {
        int existing = countMinions(p, DeathKnightEntity.class);
        // Spawns at most what is left under the cap. Example: amount 2, max 4 and three existing
        // give one; four existing give zero and the cast fails with a message.
        int toSpawn = Math.min(amount, max - existing);
        if (toSpawn <= 0) {
            p.displayClientMessage(Component.translatable("message.zalvoro.too_many_summons"), true);
            return false;
        }
        int level = p.getData(ModAttachments.PLAYER_DATA).getLevel();
        for (int i = 0; i < toSpawn; i++) {
            // Each knight is placed, set up with owner, level and duration, and empowered before
            // addFreshEntity adds it to the world.
            DeathKnightEntity dk = new DeathKnightEntity(ModEntities.DEATH_KNIGHT.get(), p.level());
            Vec3 at = spawnSpot(p, i, toSpawn);
            dk.moveTo(at.x, p.getY(), at.z, p.getYRot(), 0);
            dk.setupSummon(p, level, NecroGear.summonDuration(p, duration));
            NecroGear.empowerSummon(p, dk);
            com.zalvoro.entity.ClassSummons.empower(p, dk, true, false);
            p.level().addFreshEntity(dk);
            lvl(p).sendParticles(ParticleTypes.SOUL, at.x, p.getY() + 0.5, at.z, 25, 0.4, 0.8, 0.4, 0.03);
            SpellFx.circle(lvl(p), new Vec3(at.x, p.getY(), at.z), Spell.School.DEATH, 1.8f, 40);
        }
        sound(p, SoundEvents.EVOKER_PREPARE_SUMMON, 1.0f, 0.6f);
        return true;
    }

    /** 죽음의 전사 소환 — 죽음의 기사와 같은 구조. */
    private static boolean summonWarriors(ServerPlayer p, int amount, int max, int duration) {
        int existing = countMinions(p, DeathWarriorEntity.class);
        // Same cap arithmetic as summonKnights: min(amount, max - existing).
        int toSpawn = Math.min(amount, max - existing);
        if (toSpawn <= 0) {
            p.displayClientMessage(Component.translatable("message.zalvoro.too_many_summons"), true);
            return false;
        }
        int level = p.getData(ModAttachments.PLAYER_DATA).getLevel();
        for (int i = 0; i < toSpawn; i++) {
            DeathWarriorEntity dw = new DeathWarriorEntity(ModEntities.DEATH_WARRIOR.get(), p.level());
            Vec3 at = spawnSpot(p, i, toSpawn);
            dw.moveTo(at.x, p.getY(), at.z, p.getYRot(), 0);
            dw.setupSummon(p, level, NecroGear.summonDuration(p, duration));
            NecroGear.empowerSummon(p, dw);
            com.zalvoro.entity.ClassSummons.empower(p, dw, true, false);
            p.level().addFreshEntity(dw);
            lvl(p).sendParticles(ParticleTypes.SOUL, at.x, p.getY() + 0.5, at.z, 25, 0.4, 0.8, 0.4, 0.03);
            SpellFx.circle(lvl(p), new Vec3(at.x, p.getY(), at.z), Spell.School.DEATH, 1.8f, 40);
        }
        sound(p, SoundEvents.EVOKER_PREPARE_SUMMON, 1.0f, 0.55f);
        return true;
    }

    /** 카체 계열 언데드 한 체 소환 — 같은 종류가 max 이상이면 실패. */
    private static <T extends com.zalvoro.entity.KatzeUndeadEntity> boolean summonKatzeUndead(
            ServerPlayer p, net.minecraft.world.entity.EntityType<T> type, Class<T> kind, int max,
            int duration) {
        // The cap compares the current count with max; there is no amount, so each cast adds at
        // most one.
        if (countMinions(p, kind) >= max) {
            p.displayClientMessage(Component.translatable("message.zalvoro.too_many_summons"), true);
            return false;
        }
        T undead = type.create(p.level());
        // A null from create ends the cast without a message.
        if (undead == null) return false;
        int level = p.getData(ModAttachments.PLAYER_DATA).getLevel();
        Vec3 at = spawnSpot(p, 0, 1);
        undead.moveTo(at.x, p.getY(), at.z, p.getYRot(), 0);
        undead.setupSummon(p, level, NecroGear.summonDuration(p, duration));
        NecroGear.empowerSummon(p, undead);
        com.zalvoro.entity.ClassSummons.empower(p, undead, true, false);
        p.level().addFreshEntity(undead);
        lvl(p).sendParticles(ParticleTypes.SOUL, at.x, p.getY() + 0.5, at.z, 25, 0.4, 0.8, 0.4, 0.03);
        SpellFx.circle(lvl(p), new Vec3(at.x, p.getY(), at.z), Spell.School.DEATH, 1.8f, 40);
        sound(p, SoundEvents.EVOKER_PREPARE_SUMMON, 1.0f, 0.55f);
        return true;
    }

    private static boolean summonSkeletons(ServerPlayer p, int amount, int max, int duration) {
        int existing = countMinions(p, SkeletonServantEntity.class);
        // Same cap arithmetic; with the legion values, five live skeletons and amount 3 give one
        // more.
        int toSpawn = Math.min(amount, max - existing);
        if (toSpawn <= 0) {
            p.displayClientMessage(Component.translatable("message.zalvoro.too_many_summons"), true);
            return false;
        }
        int level = p.getData(ModAttachments.PLAYER_DATA).getLevel();
        for (int i = 0; i < toSpawn; i++) {
            SkeletonServantEntity sk = new SkeletonServantEntity(ModEntities.SKELETON_SERVANT.get(), p.level());
            Vec3 at = spawnSpot(p, i, toSpawn);
            sk.moveTo(at.x, p.getY(), at.z, p.getYRot(), 0);
            sk.setupSummon(p, level, NecroGear.summonDuration(p, duration));
            NecroGear.empowerSummon(p, sk);
            com.zalvoro.entity.ClassSummons.empower(p, sk, true, false);
            p.level().addFreshEntity(sk);
            // Uses necrotic wisps and a smaller 1.0 circle where the other summons use souls and a
            // 1.8 circle.
            lvl(p).sendParticles(ModParticles.NECROTIC_WISP.get(), at.x, p.getY() + 0.5, at.z, 15, 0.3, 0.6, 0.3, 0.02);
            SpellFx.circle(lvl(p), new Vec3(at.x, p.getY(), at.z), Spell.School.DEATH, 1.0f, 30);
        }
        sound(p, SoundEvents.EVOKER_PREPARE_SUMMON, 1.0f, 1.0f);
        return true;
    }
}
