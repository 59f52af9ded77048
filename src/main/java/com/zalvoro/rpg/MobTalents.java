package com.zalvoro.rpg;

import com.zalvoro.ZalvoRo;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModAttributes;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Талант моба. Бросается один раз и хранится строкой {@link Talent#id}
 * в persistent data моба.
 */
public final class MobTalents {

    private MobTalents() {}

    /** Ключ таланта в persistent data моба. */
    public static final String TAG = "zalvoro.talent";

    /** Шанс, что у моба есть талант. */
    public static final float CHANCE = 0.25f;

    /**
     * A single modifier id is shared by all talents, so a mob holds at most one talent modifier
     * per attribute.
     */
    private static final ResourceLocation ID = ZalvoRo.id("talent");

    /** Таланты, доступные мобам. */
    private static final List<Talent> POOL = List.of(
            Talent.BLADE_GENIUS, Talent.ARCANE_GIFT, Talent.IRON_BODY,
            Talent.SWIFT_FOOT, Talent.HUNTER_EYE, Talent.AURA_SIGHT);

    /** Бросить талант, если моб ещё не бросал (только на сервере). */
    public static void roll(Mob mob, RandomSource rnd) {
        // Any stored value, including the empty "no talent" mark, stops a reroll. This makes the
        // 25% chance a one-time roll.
        if (mob.level().isClientSide
                || mob.getPersistentData().contains(TAG)) return;
        if (rnd.nextFloat() < CHANCE) {
            set(mob, POOL.get(rnd.nextInt(POOL.size())));
        } else {
            // пометка "бросили": без нее бросок повторялся бы
            mob.getPersistentData().putString(TAG, "");
        }
    }

    /** Назначить талант явно и применить его. */
    public static void set(Mob mob, Talent talent) {
        // Overwrites any previous talent or the empty mark.
        mob.getPersistentData().putString(TAG, talent.id);
        apply(mob, talent);
    }

    /** Талант существа; у игрока - из его данных. */
    @Nullable
    public static Talent of(LivingEntity e) {
        if (e instanceof Player p) {
            return p.getData(ModAttachments.PLAYER_DATA)
                    .getTalent();
        }
        String id = e.getPersistentData().getString(TAG);
        // The empty mark reads as no talent.
        return id.isEmpty() ? null : Talent.byId(id);
    }

    /** Дать эффект - тем же модификатором целиком, никогда стопкой. */
    private static void apply(Mob mob, Talent t) {
        switch (t) {
            case IRON_BODY -> {
                // Adds 6 health points, then heals to the new maximum so the mob does not spawn
                // damaged.
                add(mob, Attributes.MAX_HEALTH, 6.0, AttributeModifier.Operation.ADD_VALUE);
                mob.setHealth(mob.getMaxHealth());
            }
            case SWIFT_FOOT -> add(mob, Attributes.MOVEMENT_SPEED, 0.08,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            case ARCANE_GIFT -> add(mob, ModAttributes.SPELL_POWER,
                    0.10, AttributeModifier.Operation.ADD_VALUE);
            case AURA_SIGHT -> add(mob, ModAttributes.SPELL_POWER,
                    0.05, AttributeModifier.Operation.ADD_VALUE);
            default -> {
                // остальные таланты модификаторов мобу не дают
            }
        }
    }

    private static void add(Mob mob, Holder<Attribute> attr, double amount,
            AttributeModifier.Operation op) {
        AttributeInstance inst = mob.getAttribute(attr);
        if (inst == null) return;
        // Removing by id first lets set() be called again without stacking the bonus.
        inst.removeModifier(ID);
        inst.addPermanentModifier(new AttributeModifier(ID, amount, op));
    }
}
