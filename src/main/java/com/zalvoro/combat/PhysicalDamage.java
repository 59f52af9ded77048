package com.zalvoro.combat;

import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.ElementalSkullEntity;
import com.zalvoro.entity.SkeletonServantEntity;
import com.zalvoro.entity.SkeletonWarriorEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.rpg.Passives;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RacialEvents;
import com.zalvoro.rpg.SubRace;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

/**
 * Classifies the physical damage kinds — {@link Kind#SLASH slash}, {@link Kind#PIERCE piercing},
 * {@link Kind#BLUNT blunt} and {@link Kind#PROJECTILE projectile} — from a hit, and applies
 * per-creature resistance and weakness to them.
 * <p>
 * A weapon's physical profile is fixed by what it is (a spear pierces, a club crushes); the defence
 * comes from the target's race, sub-race, passives and creature type.
 */
public final class PhysicalDamage {

    private PhysicalDamage() {}

    /**
     * Declaration order sets the order in which multiplier and describe walk the kinds.
     */
    public enum Kind { SLASH, PIERCE, BLUNT, PROJECTILE }

    /**
     * Shares are weights, not required to sum to 1; multiplier divides by total, so a profile of
     * (1, 1, 0, 0) blends the same as (0.5, 0.5, 0, 0).
     */
    public record Profile(float slash, float pierce, float blunt, float projectile) {

        /** {@link #NONE}: a magical or otherwise non-physical source. */
        public static final Profile NONE = new Profile(0F, 0F, 0F, 0F);

        /** Whether the profile has any physical share at all. */
        public boolean physical() { return total() > 0F; }

        public float total() { return slash + pierce + blunt + projectile; }

        public float share(Kind kind) {
            return switch (kind) {
                case SLASH -> slash;
                case PIERCE -> pierce;
                case BLUNT -> blunt;
                case PROJECTILE -> projectile;
            };
        }
    }

    /**
     * Melee profiles never carry a projectile share.
     */
    private static Profile make(float slash, float pierce, float blunt) {
        return new Profile(slash, pierce, blunt, 0F);
    }

    // Projectiles count wholly as their own kind.
    public static final Profile PROJECTILE = new Profile(0F, 0F, 0F, 1F);

    // Weapon profiles, by shape.
    private static final Profile BLUNT = make(0, 0, 1);
    private static final Profile PIERCE = make(0, 1, 0);
    private static final Profile SWORD = make(0.8F, 0, 0.2F);
    private static final Profile GREATSWORD = make(0.7F, 0, 0.3F);
    private static final Profile SABER = make(0.9F, 0.1F, 0);
    private static final Profile AXE = make(0.7F, 0, 0.3F);
    private static final Profile DOUBLE_AXE = make(0.5F, 0, 0.5F);
    private static final Profile HALBERD = make(0.5F, 0.5F, 0);
    private static final Profile DAGGER = make(0.4F, 0.6F, 0);
    private static final Profile SCYTHE = make(0.8F, 0.2F, 0);
    private static final Profile PICKAXE = make(0, 0.7F, 0.3F);
    private static final Profile HOE = make(0.5F, 0.5F, 0);
    /**
     * The hoe, halberd and claw profiles are equal in value but kept as separate constants.
     */
    private static final Profile CLAWS = make(0.5F, 0.5F, 0); // empty-handed creatures without fists

    /**
     * The physical profile a held item gives its wielder's melee. {@code fists} decides whether an
     * empty hand counts as a blunt fist or as claws; anything unrecognised is blunt.
     */
    public static Profile weapon(ItemStack hand, boolean fists) {
        // An empty hand is blunt for creatures that have fists and half slash, half pierce for the
        // rest.
        if (hand.isEmpty()) return fists ? BLUNT : CLAWS;
        String id = BuiltInRegistries.ITEM.getKey(hand.getItem()).getPath();
        if (hand.getItem() instanceof MaceItem
                || has(id, "mace", "club", "hammer", "crusher", "maul", "flail"))
            return BLUNT;
        // A staff or rod counts as blunt even when its name would match a later, more specific
        // check.
        if (has(id, "staff", "rod")) return BLUNT;
        // Names are matched by substring, so the more specific checks come first.
        if (id.contains("double_axe")) return DOUBLE_AXE;
        if (id.contains("halberd")) return HALBERD;
        if (hand.getItem() instanceof TridentItem
                || has(id, "spear", "lance", "pike", "trident")) return PIERCE;
        if (id.contains("dagger") || id.contains("rapier")) return DAGGER;
        if (id.contains("scythe") || id.contains("sickle")) return SCYTHE;
        // Any id containing "pickaxe" also contains "axe", so it is excluded here and reaches the
        // PickaxeItem check further down.
        if (hand.getItem() instanceof AxeItem || (has(id, "axe", "cleaver") && !id.contains("pickaxe")))
            return AXE;
        // Checked after the axe test, so an id naming both an axe and a greatsword resolves as an
        // axe.
        if (id.contains("greatsword")) return GREATSWORD;
        if (has(id, "saber", "sabre", "katana")) return SABER;
        if (hand.getItem() instanceof SwordItem) return SWORD;
        if (hand.getItem() instanceof PickaxeItem) return PICKAXE;
        if (hand.getItem() instanceof HoeItem) return HOE;
        return BLUNT;
    }

    private static boolean has(String id, String... words) {
        for (String w : words) if (id.contains(w)) return true;
        return false;
    }

    private static boolean fists(LivingEntity a) {
        return a instanceof Player || a instanceof Zombie || a instanceof AbstractSkeleton
                || a instanceof AbstractIllager || a instanceof AbstractPiglin || a instanceof AbstractVillager
                || a instanceof AbstractGolem || a instanceof CustomNpcEntity
                || a instanceof HumanGuardEntity;
    }

    /** The profile a hit carries: weapons by shape, falling things by what they are, magic by nothing. */
    public static Profile of(DamageSource source) {
        // Falling blocks: a stalactite pierces, anything else is blunt.
        if (source.is(DamageTypes.FALLING_ANVIL) || source.is(DamageTypes.FALLING_BLOCK)
                || source.is(DamageTypes.FALLING_STALACTITE))
            return source.is(DamageTypes.FALLING_STALACTITE) ? PIERCE : BLUNT;

        Entity direct = source.getDirectEntity();

        // magic and explosions carry no physical share
        if (RacialEvents.isMagic(source)) return Profile.NONE;
        if (source.is(DamageTypeTags.IS_EXPLOSION)) return Profile.NONE;

        if (direct instanceof Projectile || source.is(DamageTypeTags.IS_PROJECTILE))
            return PROJECTILE;

        // Only a direct hit counts as a weapon strike, where the entity dealing it is the one
        // responsible; any other indirect source gets no physical share.
        if (direct instanceof LivingEntity attacker && direct == source.getEntity()) {
            // while a non-martial spell is being cast, the hit is not a weapon strike
            Spell.School cast = SpellHelper.castingSchool();
            if (cast != null && cast != Spell.School.MARTIAL) return Profile.NONE;
            return weapon(attacker.getMainHandItem(), fists(attacker));
        }

        return Profile.NONE;
    }

    /**
     * How much of one physical kind this creature multiplies. 1 is neutral, below 1 is resistant,
     * above 1 is weak. With {@code weaknessOnly}, only factors above 1 are kept
     * (see {@link RazorEdge#weaknessOnly}).
     */
    public static float resistance(LivingEntity victim, Kind kind, boolean weaknessOnly) {
        float r = 1F;
        SubRace sub = RacialEvents.subRace(victim);
        Race race = CreatureRace.of(victim);

        // Overlord: weak to blunt, resistant to everything else
        if (sub == SubRace.OVERLORD) {
            // Factors multiply, so a victim matching several rules stacks them; an Overlord
            // skeleton takes 1.25 × 1.25 = 1.5625 from blunt.
            r *= scaled(kind == Kind.BLUNT ? 1.25F : 0.8F, weaknessOnly);
        }

        // --- race ------------------------------------------------------------------------
        if (race == Race.SLIME && kind == Kind.BLUNT) r *= scaled(0.25F, weaknessOnly);
        if (race == Race.VERMIAN && kind == Kind.BLUNT) r *= scaled(0.8F, weaknessOnly);
        if (race == Race.FERRAT && kind != Kind.BLUNT) r *= scaled(0.8F, weaknessOnly);
        if (race == Race.LIZARDMAN && kind == Kind.SLASH) r *= scaled(0.85F, weaknessOnly);
        if (race == Race.BAFOLK && kind == Kind.SLASH) r *= scaled(0.7F, weaknessOnly);
        // Bafolk slash resistance stacks with the fleeced bonus: 0.7 × 0.6 = 0.42 against slash.
        if (race == Race.BAFOLK && kind != Kind.BLUNT && Passives.fleeced(victim)) r *= scaled(0.6F, weaknessOnly);
        if (race == Race.ELYTRIAN) r *= scaled(kind == Kind.BLUNT ? 1.25F : 0.9F, weaknessOnly);

        // --- creature types --------------------------------------------------------------
        if (victim.getType().is(EntityTypeTags.SKELETONS)
                || victim instanceof SkeletonServantEntity || victim instanceof SkeletonWarriorEntity) {
            if (kind == Kind.PIERCE || kind == Kind.PROJECTILE) r *= scaled(0.75F, weaknessOnly);
            if (kind == Kind.BLUNT) r *= scaled(1.25F, weaknessOnly);
        }
        // skulls are weak to every physical kind, most of all blunt
        if (victim instanceof ElementalSkullEntity) r *= scaled(kind == Kind.BLUNT ? 2.0F : 1.25F, weaknessOnly);

        // golems resist cutting and piercing
        if (victim instanceof AbstractGolem) {
            if (kind == Kind.SLASH) r *= scaled(0.85F, weaknessOnly);
            if (kind == Kind.PIERCE || kind == Kind.PROJECTILE) r *= scaled(0.75F, weaknessOnly);
        }

        return r;
    }

    /**
     * In weakness-only mode each factor is clamped separately before multiplying, so a resistance
     * cannot cancel a weakness.
     */
    private static float scaled(float factor, boolean weaknessOnly) {
        return weaknessOnly ? RazorEdge.weaknessOnly(factor) : factor;
    }

    /** Blends the kinds' resistances by their share of the hit. */
    public static float multiplier(LivingEntity victim, Profile profile, boolean weaknessOnly) {
        // A non-physical profile returns 1 before the division, so total is never zero there.
        if (!profile.physical()) return 1F;
        float sum = 0F;
        for (Kind kind : Kind.values()) {
            if (profile.share(kind) > 0F) sum += profile.share(kind) * resistance(victim, kind, weaknessOnly);
        }
        // Example: a sword (0.8 slash, 0.2 blunt) against a skeleton gives (0.8 × 1 + 0.2 × 1.25)
        // / 1.0 = 1.05.
        return sum / profile.total();
    }

    /** A one-line summary of a profile, for tooltips. */
    public static Component describe(Profile profile) {
        MutableComponent line = Component.translatable("tooltip.zalvoro.damage_profile")
                .withStyle(ChatFormatting.GRAY);
        boolean first = true;
        for (Kind kind : Kind.values()) {
            float share = profile.share(kind);
            // Kinds with no share are left out; an all-zero profile shows only the heading.
            if (share <= 0F) continue;
            line.append(Component.literal(first ? " " : " · "));
            MutableComponent line2 = Component.translatable(
                    "damage_kind.zalvoro." + kind.name().toLowerCase(Locale.ROOT),
                    Math.round(share * 100F));
            line.append(switch (kind) {
                case SLASH -> line2.withStyle(ChatFormatting.RED);
                case PIERCE -> line2.withStyle(ChatFormatting.AQUA);
                case BLUNT -> line2.withStyle(ChatFormatting.GOLD);
                case PROJECTILE -> line2.withStyle(ChatFormatting.GREEN);
            });
            first = false;
        }
        return line;
    }
}
