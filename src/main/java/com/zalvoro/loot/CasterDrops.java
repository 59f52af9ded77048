package com.zalvoro.loot;

import com.zalvoro.cemetery.KhajiitEntity;
import com.zalvoro.elf.ElfChiefEntity;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.LichEntity;
import com.zalvoro.item.SkillBookItem;
import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.magic.RacialAbilities;
import com.zalvoro.magic.Resurrection;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.rpg.MobClasses;
import com.zalvoro.rpg.RpgClass;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Spell drops from slain casters whose kill is credited to a player:
 * <ul>
 *   <li>{@link RpgClass} mobs roll a {@link SkillBookItem} and a {@link SpellScrollItem} from their class
 *   catalog by tier weight; priests and necromancers may also drop a resurrection scroll;</li>
 *   <li>liches, Khajiit, witches, spellcaster illagers and the elf chief roll a scroll from an authored
 *   school focus.</li>
 * </ul>
 * Summons and custom NPCs don't drop.
 */
public final class CasterDrops {
    private CasterDrops() {}

    /** Chance a caster drops a spell scroll. */
    public static final float SCROLL_CHANCE = 0.10f;
    /** Chance a class caster drops a tier-weighted class skill book. */
    public static final float CLASS_BOOK_CHANCE = 0.01f;

    /** Chance a priest/necromancer drops a resurrection scroll. */
    public static final float RESURRECTION_SCROLL_CHANCE = 0.04f;

    /**
     * Weighted 3/2/1 pick over the resurrection rites, in rite order, keeping only those
     * whose required level the mob meets. Null when none qualifies.
     */
    @Nullable
    private static Spell resurrectionScroll(RandomSource rnd, int mobLevel) {
        List<Spell> pool = new ArrayList<>();
        // Weights follow rite order: the first rite gets 3 pool slots, the second 2, the third 1;
        // rites past the third would index out of this array.
        int[] w = {3, 2, 1};
        Resurrection.Rite[] rites = Resurrection.Rite.values();
        for (int i = 0; i < rites.length; i++) {
            Spell s = Spells.get(rites[i].spellId);
            // Unknown spell ids and rites above the mob's level are skipped, so a low-level caster
            // may only see the first rite or nothing.
            if (s == null || s.requiredLevel() > mobLevel) continue;
            for (int k = 0; k < w[i]; k++) pool.add(s);
        }
        // Each qualifying slot is equally likely; with all three rites present the first comes up
        // 3 times in 6.
        return pool.isEmpty() ? null : pool.get(rnd.nextInt(pool.size()));
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) return;
        // Only kills credited to a player, directly or through whatever resolvePlayer maps back to
        // one, produce drops.
        if (AllyUtil.resolvePlayer(event.getSource().getEntity()) == null) return;
        if (ClassSummons.isSummoned(mob) || mob instanceof CustomNpcEntity) return; // vessels/NPCs don't farm spell drops

        // Mob level caps both the spell level and, for non-class mobs, the tier ceiling.
        int mobLevel = RacialAbilities.mobLevel(mob);
        RandomSource rnd = mob.getRandom();

        // RpgClass casters draw from their class catalog: a rare class skill
        // book plus a tier-weighted class scroll.
        RpgClass rcls = MobClasses.of(mob);
        if (rcls != null) {
            // Book and scroll are rolled separately, so a single kill can yield both.
            if (rnd.nextFloat() < CLASS_BOOK_CHANCE) {
                Spell book = classSpell(rnd, rcls, mobLevel, true);
                if (book != null) drop(event, level, mob, SkillBookItem.of(book.id()));
            }
            if (rnd.nextFloat() < SCROLL_CHANCE) {
                Spell scroll = classSpell(rnd, rcls, mobLevel, false);
                if (scroll != null) drop(event, level, mob, SpellScrollItem.of(scroll.id()));
            }
            // Only priests and necromancers can drop resurrection scrolls.
            if ((rcls == RpgClass.PRIEST || rcls == RpgClass.NECROMANCER)
                    && rnd.nextFloat() < RESURRECTION_SCROLL_CHANCE) {
                Spell rite = resurrectionScroll(rnd, mobLevel);
                if (rite != null) drop(event, level, mob, SpellScrollItem.of(rite.id()));
            }
            // Class casters never fall through to the entity-type focus roll below.
            return;
        }

        // Non-RpgClass mob: scroll pick by tier, focused by entity type.
        List<String> focus = focus(mob);
        if (focus != null && rnd.nextFloat() < SCROLL_CHANCE) {
            // Tier ceiling grows with mob level: 1 + level / 10, clamped to 1..10.
            Spell set = TomeLootModifier.pick(rnd, false, 1, Math.max(1, Math.min(10, mobLevel / 10 + 1)), focus);
            if (set != null) drop(event, level, mob, SpellScrollItem.of(set.id()));
        }
    }

    /**
     * Tier-weighted pick from one class's catalogue, up to tier 10 and the mob's level. Racial spells and
     * combat-art books ({@link Spells#meleeBook}) are excluded; books also skip {@link Spells#noBook} spells,
     * scrolls take only {@link Spells#scrollable} ones. Weight {@code 0.55^(tier-1)}.
     */
    @Nullable
    private static Spell classSpell(RandomSource rnd, RpgClass cls, int mobLevel, boolean book) {
        List<Spell> pool = new ArrayList<>();
        List<Double> w = new ArrayList<>();
        double total = 0;
        for (Spell s : Spells.forClass(cls)) {
            // Spells above tier 10 or above the mob's level are never eligible.
            if (s.tier() > 10 || s.requiredLevel() > mobLevel) continue;
            // Racial spells aren't a class's to drop.
            if (Spells.isRacial(s)) continue;
            // Combat-art spells never drop from class casters.
            if (Spells.meleeBook(s)) continue;
            // Books reject noBook spells; scrolls accept only scrollable ones.
            if (book ? Spells.noBook(s) : !Spells.scrollable(s)) continue;
            // Tier 1 weighs 1, tier 2 weighs 0.55, tier 3 about 0.30; tiers below 1 count as tier
            // 1.
            double tw = Math.pow(0.55, Math.max(1, s.tier()) - 1);
            pool.add(s); w.add(tw); total += tw;
        }
        if (pool.isEmpty()) return null;
        double roll = rnd.nextDouble() * total;
        // Subtracting weights from a roll in 0..total lands on each spell in proportion to its
        // weight.
        for (int i = 0; i < pool.size(); i++) { roll -= w.get(i); if (roll <= 0) return pool.get(i); }
        // Reached only when rounding leaves the roll just above zero after the last weight.
        return pool.get(pool.size() - 1);
    }

    /**
     * Authored spell-school focus by entity type. Mobs without one return {@code null} and drop nothing here.
     */
    @Nullable
    private static List<String> focus(Mob mob) {
        if (mob instanceof LichEntity || mob instanceof KhajiitEntity) return List.of("DEATH");
        if (mob instanceof Witch) return List.of("SWAMP", "SHADOW");
        if (mob instanceof SpellcasterIllager) return List.of("ARCANE", "SHADOW");
        if (mob instanceof ElfChiefEntity) return List.of("ARCANE", "DIVINE");
        return null;
    }

    private static void drop(LivingDropsEvent event, ServerLevel level, Mob mob, ItemStack stack) {
        // Spawned half a block above the mob's feet and appended to the event's drops.
        event.getDrops().add(new ItemEntity(level, mob.getX(), mob.getY() + 0.5, mob.getZ(), stack));
    }
}
