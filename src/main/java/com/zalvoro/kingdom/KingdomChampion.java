/*
 * Builds a boss mob from a list of art ids that each subclass supplies. On first use, repertoire
 * turns those ids into spells and adds every art from the Great Tomb profile that the mob's fixed
 * level allows, then caches the list. The base class also sets plain melee AI goals, equips gear
 * that is never dropped, and may drop one skill book on death.
 */
package com.zalvoro.kingdom;

import com.zalvoro.item.SkillBookItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.TombGuardian;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Subclasses supply the art ids; the base class wires fixed goals and the
 * champion's rare drop.
 */
public abstract class KingdomChampion extends TombGuardian {

    /**
     * Built lazily on the first repertoire call and kept afterwards, so later changes to artIds
     * are not picked up.
     */
    private List<Spell> arts;

    protected KingdomChampion(EntityType<? extends Monster> type, Level level, BossEvent.BossBarColor bar) {
        super(type, level, bar);
    }

    // --- identity ----------------------------------------------------------

    /** The arts this one carries. */
    protected abstract List<String> artIds();

    /** Skill-book drops this champion can yield — by default its own arts. */
    protected List<String> bookArts() {
        return artIds();
    }

    /** Chance that one of its books is recovered from the dead. */
    protected float bookChance() {
        // 0.30 means about one kill in three yields a book.
        return 0.30f;
    }

    @Override
    protected List<Spell> repertoire() {
        // The cached list is returned on every later call.
        if (arts == null) {
            List<Spell> list = new ArrayList<>();
            for (String id : artIds()) {
                Spell s = Spells.get(id);
                // Ids that Spells cannot resolve are skipped.
                if (s != null) {
                    list.add(s);
                }
            }
            // …plus every Great Tomb art its class/subclass could grow to
            // by its (fixed) level.
            GreatTombMagic.Profile p = profile();
            if (p != null) {
                // An empty set is passed as the third argument to the profile lookup.
                for (Spell s : GreatTombMagic.repertoire(p.cls(), p.sub(), Set.of())) {
                    // Only arts whose required level is at or below the fixed level are added, and
                    // duplicates of the mob's own arts are skipped.
                    if (s.requiredLevel() <= fixedLevel() && !list.contains(s)) {
                        list.add(s);
                    }
                }
            }
            arts = list;
        }
        return arts;
    }

    // --- goals -------------------------------------------------------------

    @Override
    protected void registerGoals() {
        // Plain melee goals: chase players, and strike back at attackers.
        goalSelector.addGoal(0, new FloatGoal(this));
        // Speed factor 1.25; true lets the mob keep chasing a target it can no longer see.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation outranks the player search, so a mob that hurts the champion becomes its
        // target first.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Equips the item if the slot is empty; the slot never drops. */
    protected void wear(EquipmentSlot slot, Item item) {
        if (getItemBySlot(slot).isEmpty()) {
            setItemSlot(slot, new ItemStack(item));
        }
        // The drop chance is set to zero even when the slot already held an item.
        setDropChance(slot, 0.0F);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // The book roll runs after the inherited loot, and only when bookArts is not empty.
        super.dropCustomDeathLoot(level, source, recentlyHit);
        List<String> books = bookArts();
        if (!books.isEmpty() && random.nextFloat() < bookChance()) {
            // Each book is equally likely: with four arts, each has a 7.5% chance per kill.
            spawnAtLocation(SkillBookItem.of(books.get(random.nextInt(books.size()))));
        }
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // Uses the player hurt and death sounds rather than monster sounds.
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }
}
