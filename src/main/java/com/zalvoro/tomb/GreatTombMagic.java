package com.zalvoro.tomb;

import com.mojang.authlib.GameProfile;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.magic.RacialAbilities;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.magic.Spells;
import com.zalvoro.magic.WishUponAStar;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Le répertoire magique du Grand Tombeau.
 *
 * Les lanceurs du tombeau jettent leurs sorts par l'intermédiaire d'un joueur
 * factice ; ce qui apparaît pendant le sort passe ensuite au maître.
 */
public final class GreatTombMagic {

    /**
     * Static holder only; not instantiable.
     */
    private GreatTombMagic() {
    }

    /** Identité du joueur factice qui lance les sorts pour le tombeau. */
    private static final GameProfile PROFILE =
            new GameProfile(GreatTomb.FACTION, "GreatTomb");

    /** Fiche magique d'un lanceur du tombeau : race, sous-race, classe et niveau. */
    public record Profile(Race race, SubRace sub, RpgClass cls, int level) {}

    /** Le Seigneur du Grand Tombeau jette ses sorts à son niveau fixe. */
    public static final Profile OVERLORD = new Profile(
            Race.UNDEAD, SubRace.OVERLORD, RpgClass.NECROMANCER,
            GreatTombLordEntity.LEVEL);

    // ── Interdits : ce que le tombeau ne lance jamais ──────────────────────

    /** Sorts jamais lancés par le tombeau. */
    private static final Set<String> NEVER = Set.of(
            "goal_of_all_life", "fly", "mine_detection",
            "greater_teleportation", "invisibility", "mass_invisibility",
            "borrowed_face", "dispel_metamorphosis",
            "resurrection", "delayed_resurrection", "duel_call",
            "perfect_warrior", "raise_dead", "corpse_resurrection",
            "true_resurrection", "summon_bicorn", "summon_fenrir",
            "summon_itzamna", "displacement", "gate", "mask_bug");

    /** Sorts d'invocation. */
    private static final Set<String> SUMMONS = Set.of(
            "skeleton_servants", "death_knight", "death_warrior",
            "jack_the_ripper", "corpse_collector", "skeleton_dragon",
            "legion_of_the_dead", "elemental_skull", "doom_lord", "summon_lich",
            "archangel_flame", "call_beasts", "war_bear", "war_beast",
            "beast_horde",
            "insect_swarm", "summon_wrath", "summon_greed", "summon_envy",
            "ia_shub_niggurath", "minor_vampires", "fenrir_call", "imp_swarm",
            "evil_lord", "evil_lord_envy", "evil_lord_greed", "pantheon",
            "call_of_the_brood");

    /** Sorts de soin et de soutien. */
    private static final Set<String> SUPPORT = Set.of(
            "light_heal", "heal", "circle_of_healing", "lay_on_hands",
            "blessing", "sacred_shield", "divine_barrier", "mana_barrier",
            "lionheart", "aura_of_light", "purification", "mirror_image",
            "hard_armor_bug", "strengthen_self");

    /** Dernier maître ayant lancé un sort dans chaque monde. */
    private static final Map<ServerLevel, WeakReference<LivingEntity>> MASTER =
            new WeakHashMap<>();
    /** Entités apparues pendant la conjuration en cours. */
    @Nullable
    private static List<Entity> captured;

    public static boolean isProxy(@Nullable Entity e) {
        return e instanceof Player && GreatTomb.FACTION.equals(e.getUUID());
    }

    /**
     * L'acteur véritable derrière le proxy : le dernier maître de ce monde s'il
     * est vivant et présent, sinon le proxy lui-même.
     */
    @Nullable
    public static LivingEntity actor(@Nullable LivingEntity e) {
        // Once the master is dead, has changed worlds or has been collected, the proxy itself is
        // returned.
        if (isProxy(e) && e.level() instanceof ServerLevel level) {
            WeakReference<LivingEntity> ref = MASTER.get(level);
            LivingEntity master = ref == null ? null : ref.get();
            return master != null && master.isAlive()
                    && master.level() == level ? master : e;
        }
        return e;
    }

    /** Le répertoire autorisé du Seigneur du Grand Tombeau — mis en cache. */
    @Nullable
    private static List<Spell> lordRepertoire;

    public static List<Spell> repertoire() {
        // Built once on first call and shared; later changes to the spell list are not seen.
        if (lordRepertoire == null) {
            List<Spell> list = new ArrayList<>();
            for (Spell s : Spells.all()) {
                // Physical, melee-book and wish spells are left out only in this base pass; the
                // racial and class passes below check only NEVER and duplicates.
                if (!NEVER.contains(s.id()) && !Spells.isPhysical(s)
                        && !Spells.meleeBook(s) && !WishUponAStar.isWish(s)) {
                    list.add(s);
                }
            }
            // Les capacités raciales de l'Overlord.
            for (String id : RacialAbilities.of(SubRace.OVERLORD)) {
                Spell s = Spells.get(id);
                // contains on the list is linear, which is fine for repertoires of this size.
                if (s != null && !NEVER.contains(s.id()) && !list.contains(s)) {
                    list.add(s);
                }
            }
            // Puis les sorts de sa classe.
            for (Spell s : Spells.forClass(OVERLORD.cls())) {
                if (!NEVER.contains(s.id()) && !list.contains(s)) {
                    list.add(s);
                }
            }
            lordRepertoire = list;
        }
        return lordRepertoire;
    }

    /**
     * Le répertoire d'un lanceur du tombeau : sorts de sa classe puis capacités
     * de sa sous-race, hors interdits, exceptions et vœux.
     */
    public static List<Spell> repertoire(RpgClass cls, SubRace sub,
                                         Set<String> except) {
        List<Spell> list = new ArrayList<>();
        for (Spell s : Spells.forClass(cls)) {
            // Order matters for the caller: class spells come first, then racial abilities not
            // already present.
            if (!NEVER.contains(s.id()) && !except.contains(s.id())
                    && !WishUponAStar.isWish(s)) {
                list.add(s);
            }
        }
        for (String id : RacialAbilities.of(sub)) {
            Spell s = Spells.get(id);
            if (s != null && !NEVER.contains(s.id()) && !except.contains(id)
                    && !list.contains(s)) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Répertoire copié : sorts de la classe, de la sous-race et appris, hors
     * interdits et invocations, de palier 10 au plus, accessibles au niveau donné
     * et permis à la race.
     */
    public static List<Spell> copiedRepertoire(@Nullable Race race,
                                               @Nullable RpgClass cls,
                                               @Nullable SubRace sub,
                                               Collection<String> learned,
                                               int level) {
        List<Spell> list = new ArrayList<>();
        Consumer<Spell> add = s -> {
            // Null from Spells.get on an unknown id is skipped here, so learned ids that no longer
            // exist are ignored.
            if (s != null && !NEVER.contains(s.id()) && !SUMMONS.contains(s.id())
                    && s.tier() <= 10 && s.requiredLevel() <= level
                    && Spells.allowedForRace(race, s) && !list.contains(s)) {
                list.add(s);
            }
        };
        if (cls != null) {
            for (Spell s : Spells.forClass(cls)) {
                add.accept(s);
            }
        }
        if (sub != null) {
            for (String id : RacialAbilities.of(sub)) {
                add.accept(Spells.get(id));
            }
        }
        for (String id : learned) {
            add.accept(Spells.get(id));
        }
        return list;
    }

    /** Vrai si le sort est une invocation. */
    public static boolean summons(Spell s) {
        return SUMMONS.contains(s.id());
    }

    public static boolean support(Spell s) {
        return SUPPORT.contains(s.id());
    }

    /** Le joueur factice du tombeau, aligné sur la fiche et l'attaque du maître. */
    private static FakePlayer proxy(ServerLevel level, Profile prof, Mob master) {
        // FakePlayerFactory returns the same fake player for a level and profile, so its data
        // carries over between casts; each field is rewritten only when it differs.
        FakePlayer p = FakePlayerFactory.get(level, PROFILE);
        PlayerRpgData data = p.getData(ModAttachments.PLAYER_DATA);
        if (data.getRace() != prof.race()) {
            data.setRace(prof.race());
        }
        if (data.getSubRace() != prof.sub()) {
            data.setSubRace(prof.sub());
        }
        if (data.getRpgClass() != prof.cls()) {
            data.setRpgClass(prof.cls());
        }
        if (data.getLevel() != prof.level()) {
            data.setLevel(prof.level());
        }
        // Refilled on every cast, so a proxy never fails for lack of mana.
        data.setMana(100_000F);      // mana pratiquement illimité

        // Le proxy reprend la force d'attaque du maître.
        AttributeInstance atk = p.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null) {
            atk.setBaseValue(master.getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
        AttributeInstance hp = p.getAttribute(Attributes.MAX_HEALTH);
        // 1024 max health must stay above the 512 set before each cast, otherwise healing could
        // not be measured as health above 512.
        if (hp != null && hp.getBaseValue() != 1024.0) {
            hp.setBaseValue(1024.0);
        }
        return p;
    }

    /**
     * Fait lancer un sort au maître par le proxy. Ce qui apparaît pendant le sort
     * passe au maître, qui reçoit aussi effets, absorption, soin et déplacement.
     */
    public static boolean cast(Mob master, Spell spell,
                               @Nullable LivingEntity target, float power,
                               Profile prof) {
        if (!(master.level() instanceof ServerLevel level)) {
            return false;
        }
        FakePlayer p = proxy(level, prof, master);

        // Recorded before the cast so that actor() resolves to this master while the spell runs.
        MASTER.put(level, new WeakReference<>(master));
        Vec3 eye = master.getEyePosition();
        // Feet go one eye height below the master's eyes, so both see from the same point.
        p.setPos(eye.x, eye.y - p.getEyeHeight(), eye.z);
        // Face à la cible : les sorts dirigés suivent ce regard.
        float yaw = master.getYHeadRot();
        float pitch = master.getXRot();
        if (target != null) {
            Vec3 d = target.getBoundingBox().getCenter().subtract(eye);
            // radians vers degrés
            yaw = (float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90.0f;
            pitch = (float) -(Mth.atan2(d.y,
                    Math.sqrt(d.x * d.x + d.z * d.z)) * 57.2957763671875);
        }
        p.setYRot(yaw);
        // The previous-tick rotations are set too, so spells that read interpolated or old
        // rotation see the same facing.
        p.yRotO = yaw;
        p.setYHeadRot(yaw);
        p.yHeadRotO = yaw;
        p.setYBodyRot(yaw);
        p.setXRot(pitch);
        p.xRotO = pitch;

        // Le proxy repart vierge à chaque conjuration.
        p.removeAllEffects();
        p.setAbsorptionAmount(0f);
        // Fixed health of 512 acts as a baseline: whatever lies above it after the cast counts as
        // healing for the master.
        p.setHealth(512f);
        p.setDeltaMovement(Vec3.ZERO);
        // Start position for measuring any movement the spell causes.
        Vec3 start = p.position();

        // Le proxy lance avec la puissance du maître.
        AttributeInstance sp = p.getAttribute(ModAttributes.SPELL_POWER);
        if (sp != null) {
            sp.setBaseValue(power);
        }
        AttributeInstance special = p.getAttribute(ModAttributes.SPECIAL_POWER);
        if (special != null) {
            special.setBaseValue(power);
        }

        // The attributes above already hold the full power; only the power argument passed to the
        // action is halved for divine spells cast by an Overlord.
        if (spell.school() == Spell.School.DIVINE
                && prof.sub() == SubRace.OVERLORD) {
            //Divin — Suppresion de 50% de la puissance de frappe
            power *= 0.5F;
        }

        // Capture des entités apparues pendant l'exécution du sort.
        List<Entity> spawned = new ArrayList<>();
        // Published before the action runs so that onJoin can record every entity that spawns
        // during the cast.
        captured = spawned;
        boolean ok;
        SpellHelper.beginCast(spell);
        try {
            ok = spell.action().cast(p, power);
        } catch (RuntimeException e) {
            // Un sort qui échoue n'interrompt pas le maître ; trace au niveau debug.
            ZalvoRo.LOGGER.debug("Sort {} du Seigneur du Grand Tombeau interrompu",
                    spell.id(), e);
            ok = false;
        } finally {
            SpellHelper.endCast();
            captured = null;
        }

        for (Entity e : spawned) {
            if (e instanceof Projectile proj) {
                // Spawned projectiles and clouds are reassigned to the master, so their hits count
                // as the master's.
                proj.setOwner(master);
            } else if (e instanceof AreaEffectCloud cloud) {
                cloud.setOwner(master);
            } else if (e instanceof Mob mob && servantOfProxy(mob)) {
                GreatTomb.enlist(mob);
                // L'invoqué attaque la cible du maître.
                if (target != null && target.isAlive()) {
                    mob.setTarget(target);
                }
                if (master instanceof PleiadeEntity) {
                    mob.getPersistentData().putBoolean("ogr_pleiade_servant", true);
                }
            }
        }

        // Le maître suit les déplacements du proxy.
        Vec3 moved = p.position().subtract(start);
        // Movement under half a block (0.25 = 0.5²) is ignored, so small position shifts do not
        // teleport the master.
        if (moved.lengthSqr() > 0.25) {
            master.teleportTo(master.getX() + moved.x, master.getY() + moved.y,
                    master.getZ() + moved.z);
        }
        // Et reprend son élan.
        Vec3 push = p.getDeltaMovement();
        // Speed under 0.1 blocks per tick is not passed on; hurtMarked makes the new motion get
        // sent.
        if (push.lengthSqr() > 0.01) {
            master.setDeltaMovement(push);
            master.hurtMarked = true;
        }
        // Copied from a snapshot, then cleared, so the proxy does not keep the effects into the
        // next cast.
        for (MobEffectInstance inst : new ArrayList<>(p.getActiveEffects())) {
            master.addEffect(new MobEffectInstance(inst));
        }
        p.removeAllEffects();
        // Absorption acquise par le sort : le maître ne la reçoit que si elle
        // dépasse la sienne.
        if (p.getAbsorptionAmount() > master.getAbsorptionAmount()) {
            master.setAbsorptionAmount(p.getAbsorptionAmount());
        }
        // Le soin reçu par le proxy revient au maître.
        float healed = p.getHealth() - 512f;
        if (healed > 0f) {
            master.heal(healed);
        }
        if (ok) {
            SpellFx.onCast(master, spell);
        }
        return ok;
    }

    /** Vrai si le serviteur appartient au tombeau, par invocation de classe ou
     *  comme serviteur possédé. */
    private static boolean servantOfProxy(Mob mob) {
        UUID owner = ClassSummons.ownerOf(mob);
        if (GreatTomb.FACTION.equals(owner)) {
            return true;
        }
        return mob instanceof IOwnedMinion m
                && GreatTomb.FACTION.equals(m.getOwnerUUID());
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Read into a local once: cast may set the field to null at any moment between the check
        // and the add.
        List<Entity> list = captured;
        if (list != null && !event.getLevel().isClientSide()) {
            list.add(event.getEntity());
        }
    }
}
