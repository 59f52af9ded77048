package com.zalvoro.entity;

import com.zalvoro.cemetery.CultBoss;
import com.zalvoro.combat.BossArts;
import com.zalvoro.combat.DarkWave;
import com.zalvoro.combat.FrostPain;
import com.zalvoro.combat.HellHammer;
import com.zalvoro.combat.SpellStiletto;
import com.zalvoro.item.ArmageddonEvilItem;
import com.zalvoro.item.DeathOrbItem;
import com.zalvoro.item.DrinkableItem;
import com.zalvoro.item.FireballWandItem;
import com.zalvoro.item.GuildStaffItem;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.SkillBookItem;
import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.kingdom.KingdomArts;
import com.zalvoro.magic.MindControl;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.magic.Spells;
import com.zalvoro.monster.GorvakEntity;
import com.zalvoro.monster.GuuEntity;
import com.zalvoro.platinum.PlatinumArmorEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.MobLevelData;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.TombGuardian;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.Vec3;

/**
 * The NPC side of gear, spells and arts. An NPC uses the gear in its hands
 * and bag: potions, an Armageddon statue, skill books, spell scrolls, held
 * weapons and staves, and a death orb. Every 40 ticks it learns melee arts
 * from the books it carries; in combat it takes at most one action, then
 * waits 10 ticks before the next.
 */
public final class NpcGear {

    /** Health fraction at or below which the NPC may count as in danger. */
    public static final float DANGER_HEALTH = 0.35F;
    /** Enemies within 16 blocks that put a hurt NPC in danger. */
    public static final int DANGER_ENEMIES = 3;
    /** Level lead of the target over the NPC that puts a hurt NPC in danger. */
    public static final int DANGER_LEVEL_GAP = 10;
    /** Ticks between Armageddon calls. */
    public static final int ARMAGEDDON_COOLDOWN= 2400;

    public static final float HEAL_POTION_HEALTH = 0.40F;

    /** Ticks between casts from the rolled class repertoire. */
    public static final int CLASS_PAUSE = 80;
    /** Random extra ticks on top of the pause, so casters do not fire in lockstep. */
    public static final int CLASS_PAUSE_RANDOM = 60;
    public static final double CLASS_RANGE = 16.0;
    /** Melee class arts are only cast within this reach. */
    public static final double CLASS_MELEE_REACH = 4.5;

    private NpcGear() {}

    /** Picks and runs the NPC's gear, art or spell action for this tick. */
    public static void tick(CustomNpcEntity npc) {
        if (!(npc.level() instanceof ServerLevel level) || !npc.isAlive()) return;

        // Book learning runs every 40 ticks whether or not the NPC has a target, and it runs
        // before the target checks so it is never skipped by them.
        if (npc.tickCount % 40 == 0) learnFromBooks(npc);

        LivingEntity t = npc.getTarget();
        // A target in another dimension is ignored; distance and line of sight between levels
        // would mean nothing.
        if (t == null || !t.isAlive() || t.level() != npc.level()) return;
        double dist = npc.distanceTo(t);
        // Nothing here reaches past 32 blocks, matching the widest range used below (guild staff).
        if (dist > 32) return;
        boolean sees = npc.getSensing().hasLineOfSight(t);
        long now = level.getGameTime();

        // The heal check runs before the "any" gate, so a badly hurt NPC can drink even while the
        // shared pause is still running.
        if (healPotion(npc, now)) return; // drinking fills the whole turn
        if (!npc.ready("any", now)) return;
        // Order is priority: the first action that returns true ends the chain, so Armageddon
        // beats arts, arts beat class spells, and so on, and at most one action runs per tick.
        boolean acted = armageddon(npc, t, now)
                || arts(npc, t, dist, sees, now)
                || classArts(npc, t, dist, sees, now)
                || scrolls(npc, t, dist, sees, now)
                || heldPower(npc, t, dist, sees, now)
                || deathOrb(npc, t, dist, sees, now)
                || buffPotion(npc, dist, now);
        // The shared "any" pause of 10 ticks is set only when something acted; a failed attempt
        // leaves the NPC free to try again next tick.
        if (acted) npc.cool("any", now, 10);
    }

    @Nullable
    private static ServerPlayer owner(CustomNpcEntity npc) {
        return npc.getOwnerPlayer() instanceof ServerPlayer sp ? sp : null;
    }

    /** Level of any combatant, whatever drives it. */
    private static int levelOf(LivingEntity e) {
        if (e instanceof Player p) return p.getData(ModAttachments.PLAYER_DATA).getLevel();
        if (e instanceof CustomNpcEntity n) return n.getNpcLevel();
        return e.getData(ModAttachments.MOB_DATA).getLevel();
    }

    /** turns head and body toward the target before casting or shooting. */
    private static void face(CustomNpcEntity npc, LivingEntity t) {
        npc.lookAt(EntityAnchorArgument.Anchor.EYES, t.getEyePosition());
        npc.setYHeadRot(npc.getYRot());
        npc.setYBodyRot(npc.getYRot());
    }

    private static Vec3 aim(CustomNpcEntity npc, LivingEntity t) {
        return t.getBoundingBox().getCenter().subtract(npc.getEyePosition());
    }

    /** first stack satisfying predicate — hands before the bag. */
    private static ItemStack find(CustomNpcEntity npc, Predicate<ItemStack> test) {
        // Main hand is checked before off hand, then bag slots in order, so a statue or orb in
        // hand is used first.
        if (test.test(npc.getMainHandItem())) return npc.getMainHandItem();
        if (test.test(npc.getOffhandItem())) return npc.getOffhandItem();
        SimpleContainer bag = npc.getBag();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            if (test.test(bag.getItem(i))) return bag.getItem(i);
        }
        return ItemStack.EMPTY;
    }

    private static int enemiesNear(CustomNpcEntity npc, double radius) {
        return SpellHelper.enemiesAround(npc, npc.position(), radius).size();
    }

    /** Shows a message on the owner's action bar. */
    private static void tellOwner(CustomNpcEntity npc, Component msg) {
        ServerPlayer owner = owner(npc);
        if (owner != null) owner.displayClientMessage(msg, true);
    }

    // Potions

    /** Drinks a healing draught when badly hurt — before anything else.
     * NPCs with inverted heal and harm never drink them. */
    private static boolean healPotion(CustomNpcEntity npc, long now) {
        // At 0.40, an NPC with 20 max health drinks only at 8 health or below.
        if (npc.getHealth() > npc.getMaxHealth() * HEAL_POTION_HEALTH
                || npc.isInvertedHealAndHarm()) return false;
        if (!npc.ready("potion_heal", now)) return false;
        SimpleContainer bag = npc.getBag();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            ItemStack s = bag.getItem(i);
            // Only plain potions are checked for healing; drinkable items are used only by
            // buffPotion.
            if (!s.is(Items.POTION)) continue;
            List<MobEffectInstance> effects = effects(s);
            boolean heals = effects.stream().anyMatch(e -> e.getEffect().equals(MobEffects.HEAL)
                    || e.getEffect().equals(MobEffects.REGENERATION));
            if (!heals) continue;
            drink(npc, bag, i, effects);
            npc.cool("potion_heal", now, 60);
            return true;
        }
        return false;
    }

    /** Drinks a buff potion or drink whose lasting beneficial effects the NPC does not have yet. */
    private static boolean buffPotion(CustomNpcEntity npc, double dist, long now) {
        if (dist > CLASS_RANGE) return false; // only when the target is close
        if (!npc.ready("potion_buff", now)) return false;
        SimpleContainer bag = npc.getBag();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            ItemStack s = bag.getItem(i);
            List<MobEffectInstance> effects;
            if (s.is(Items.POTION)) {
                effects = effects(s);
            } else if (s.getItem() instanceof DrinkableItem d && d.effectInstance() != null) {
                effects = List.of(d.effectInstance());
            } else {
                continue;
            }
            // Potions with no effects are skipped, since drinking them would spend the item and
            // the pause for nothing.
            if (effects.isEmpty()) continue;
            boolean useful = true;
            for (MobEffectInstance e : effects) {
                Holder<MobEffect> effect = e.getEffect();
                // A drink is skipped whole if any of its effects is not beneficial, is instant, is
                // regeneration or invisibility, or is already active on the NPC; regeneration is
                // left for healPotion.
                if (effect.value().getCategory() != MobEffectCategory.BENEFICIAL
                        || effect.value().isInstantenous()
                        || effect.equals(MobEffects.REGENERATION)
                        || effect.equals(MobEffects.INVISIBILITY)
                        || npc.hasEffect(effect)) { useful = false; break; }
            }
            if (!useful) continue;
            drink(npc, bag, i, effects);
            npc.cool("potion_buff", now, 40);
            return true;
        }
        return false;
    }

    private static List<MobEffectInstance> effects(ItemStack potion) {
        List<MobEffectInstance> out = new ArrayList<>();
        PotionContents contents = potion.get(DataComponents.POTION_CONTENTS);
        if (contents != null) contents.getAllEffects().forEach(out::add);
        return out;
    }

    private static void drink(CustomNpcEntity npc, SimpleContainer bag, int slot, List<MobEffectInstance> effects) {
        for (MobEffectInstance e : effects) {
            // Instant effects such as healing are applied at once with the NPC as source and
            // target; others are copied so the stack's own instance is not shared.
            if (e.getEffect().value().isInstantenous()) {
                e.getEffect().value().applyInstantenousEffect(npc, npc, npc, e.getAmplifier(), 1.0D);
            } else {
                npc.addEffect(new MobEffectInstance(e));
            }
        }
        ItemStack s = bag.getItem(slot);
        boolean bottle = s.is(Items.POTION) || s.getItem() instanceof DrinkableItem;
        s.shrink(1);
        bag.setItem(slot, s);
        // An empty bottle goes back to the bag; if the bag is full, it is lost.
        if (bottle) bag.addItem(new ItemStack(Items.GLASS_BOTTLE));
        npc.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                SoundEvents.GENERIC_DRINK, SoundSource.NEUTRAL, 0.8F, 1.0F);
    }

    // Armageddon

    private static boolean inDanger(CustomNpcEntity npc, LivingEntity t) {
        // Danger needs health at or below 35% first; only then do the enemy count, boss type or
        // level gap matter.
        if (npc.getHealth() > npc.getMaxHealth() * DANGER_HEALTH) return false;
        if (enemiesNear(npc, 16.0) >= DANGER_ENEMIES) return true;
        // bosses and unique monsters always count, others by level gap
        if (MobLevelEvents.isBoss(t) || MobLevelEvents.isMiniBoss(t) || t instanceof CultBoss) return true;
        if (t instanceof GorvakEntity
                || t instanceof GuuEntity
                || t instanceof PlatinumArmorEntity) return true;
        // With DANGER_LEVEL_GAP 10, a level-20 NPC is in danger from a level-30 or higher target.
        return levelOf(t) >= npc.getNpcLevel() + DANGER_LEVEL_GAP;
    }

    /** Uses a charged Armageddon statue from hands or bag when the NPC is in danger,
     * spending one charge and breaking the statue when none are left. */
    private static boolean armageddon(CustomNpcEntity npc, LivingEntity t, long now) {
        if (!npc.ready("armageddon", now) || !inDanger(npc, t)) return false;
        ItemStack statue = find(npc, s -> s.getItem() instanceof ArmageddonEvilItem
                && ArmageddonEvilItem.charges(s) > 0);
        ServerPlayer owner = owner(npc);
        // Armageddon needs an owner: the call is made on the owner's behalf, so ownerless NPCs
        // never use the statue.
        if (statue.isEmpty() || owner == null
                || !ItemLevels.meetsRequirement(npc, statue)) return false;
        int n = EvilLordEntity.armageddon(owner, npc, 8, 12_000);
        // If no enemy was hit, no charge is spent and no cooldown is set.
        if (n <= 0) return false;
        int left = ArmageddonEvilItem.charges(statue) - 1;
        ArmageddonEvilItem.setCharges(statue, left);
        // The statue breaks at zero charges; left is never negative here because the find required
        // at least one.
        if (left <= 0) {
            statue.shrink(1);
            npc.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                    SoundEvents.ITEM_BREAK,
                    SoundSource.NEUTRAL, 1.0F, 0.5F);
        }
        npc.cool("armageddon", now, ARMAGEDDON_COOLDOWN);
        tellOwner(npc, Component.translatable("message.zalvoro.npc_armageddon",
                npc.getDisplayName(), n, Math.max(0, left)).withStyle(ChatFormatting.LIGHT_PURPLE));
        return true;
    }

    // Learning and arts

    /** Learns melee arts from skill books in the bag. */
    private static void learnFromBooks(CustomNpcEntity npc) {
        SimpleContainer bag = npc.getBag();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            ItemStack s = bag.getItem(i);
            if (!(s.getItem() instanceof SkillBookItem)) continue;
            Spell spell = SkillBookItem.spellOf(s);
            if (!Spells.meleeBook(spell)
                    || !SkillBookItem.canLearn(npc.getRpgClass(), spell)
                    || !npc.learnArt(spell.id())) continue;
            s.shrink(1);
            bag.setItem(i, s);
            npc.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                    SoundEvents.ENCHANTMENT_TABLE_USE,
                    SoundSource.NEUTRAL, 1.0F, 0.9F);
            ((ServerLevel) npc.level()).sendParticles(ParticleTypes.ENCHANT,
                    npc.getX(), npc.getY() + 1.2, npc.getZ(), 30, 0.5, 0.7, 0.5, 0.6);
            ServerPlayer owner = owner(npc);
            if (owner != null) {
                owner.sendSystemMessage(Component.translatable("message.zalvoro.npc_learned_art",
                        npc.getDisplayName(), spell.displayName()).withStyle(ChatFormatting.AQUA));
            }
        }
    }

    /** True when a melee art fits the moment: distance, sight and effects already active. */
    private static boolean fits(CustomNpcEntity npc, String id, LivingEntity t,
                                double dist, boolean sees) {
        return switch (id) {
            case "maximum_speed" ->
                    dist > 4 && dist < 14 && sees;
            case "single_flash" ->
                    dist >= 4 && dist <= 14 && sees;    // lunge
            case "flow_acceleration" ->
                    dist < 10 && !npc.hasEffect(ModEffects.FLOW_ACCELERATION);
            case "super_ability_boost" ->
                    dist < 12 && !npc.hasEffect(MobEffects.DAMAGE_BOOST);
            case "greater_evasion" ->
                    (dist < 6 || npc.hurtTime > 0) && !npc.hasEffect(ModEffects.GREATER_EVASION);
            case "impenetrable_fortress" ->
                    dist < 6 && !npc.hasEffect(ModEffects.IMPENETRABLE_FORTRESS);
            case "strong_strike" ->
                    dist < 4 && !npc.hasEffect(ModEffects.STRONG_STRIKE);
            default -> KingdomArts.fits(npc, id, t, dist, sees);
        };
    }

    private static boolean useArt(CustomNpcEntity npc, String id, LivingEntity t) {
        return switch (id) {
            case "maximum_speed" -> BossArts.maximumSpeed(npc, t);
            case "single_flash" -> BossArts.singleFlash(npc, t);
            default -> KingdomArts.isArt(id) ? KingdomArts.perform(npc, id, t)
                    : BossArts.perform(npc, id);
        };
    }

    /** One learned melee art per turn that fits it — first come, while its own cooldown allows. */
    private static boolean arts(CustomNpcEntity npc, LivingEntity t, double dist, boolean sees, long now) {
        for (String id : npc.learnedArts()) {
            Spell spell = Spells.get(id);
            // Arts above the NPC's level stay learned but unused until it levels up.
            if (spell == null || npc.getNpcLevel() < spell.requiredLevel()) continue;
            if (!npc.ready("art:" + id, now) || !fits(npc, id, t, dist, sees)) continue;
            if (!useArt(npc, id, t)) continue;
            // The art's cooldown goes through artCooldown, which may scale it for this NPC.
            npc.cool("art:" + id, now, npc.artCooldown(spell.cooldownTicks()));
            return true;
        }
        return false;
    }

    // Class spells

    /** Rolled repertoires, cached per lineage, class and level. */
    private static final Map<String, List<Spell>> REPERTOIRES = new HashMap<>();

    /** Casts a random spell from the repertoire of the NPC's lineage, class and level,
     * skipping arts it has learned, spells on cooldown, support spells when no ally is
     * hurt, and melee arts out of reach. */
    private static boolean classArts(CustomNpcEntity npc, LivingEntity t, double dist, boolean sees, long now) {
        if (dist > CLASS_RANGE || !sees || !npc.ready("class", now)) return false;
        Race race = npc.lineageRace();
        SubRace sub = npc.getLineage();
        RpgClass cls = npc.getRpgClass();
        int level = npc.getNpcLevel();
        // The cache key joins lineage race, lineage, class and level, so NPCs sharing all four
        // share one rolled list and the roll happens once per key; the map only grows.
        String key = race + "|" + sub + "|" + cls + "|" + level;
        List<Spell> known = REPERTOIRES.computeIfAbsent(key,
                k -> GreatTombMagic.copiedRepertoire(
                        race, cls, sub, List.of(), level));
        LivingEntity wounded = mostWoundedAlly(npc);
        List<Spell> pool = new ArrayList<>();
        for (Spell s : known) {
            // Arts the NPC has already learned are left to arts(), so they are not cast twice
            // through two cooldowns.
            if (npc.learnedArts().contains(s.id()) || !npc.ready("class:" + s.id(), now)) continue;
            if (GreatTombMagic.support(s)) {
                if (wounded != null) pool.add(s); // support only with a hurt ally
            } else {
                // Physical spells count as melee unless listed as ranged arts; melee ones need the
                // target within 4.5 blocks.
                boolean melee = Spells.isPhysical(s) && !TombGuardian.RANGED_ARTS.contains(s.id());
                if (melee && dist > CLASS_MELEE_REACH) continue;
                pool.add(s);
            }
        }
        // The short 20-tick "class" pause is set before the pool is checked, so an empty pool or a
        // failed cast still waits 20 ticks instead of rebuilding the list every tick.
        npc.cool("class", now, 20);
        if (pool.isEmpty()) return false;
        Spell s = pool.get(npc.getRandom().nextInt(pool.size()));
        // support spells aim at the wounded ally, everything else at the target
        LivingEntity aim = GreatTombMagic.support(s) && wounded != null ? wounded : t;
        face(npc, aim);
        boolean ok = GreatTombMagic.cast(
                npc, s, aim, SpellHelper.power(npc, s),
                new GreatTombMagic.Profile(
                        npc.getRace(), sub, cls, level));
        if (!ok) return false;
        // Each spell gets at least 40 ticks of its own cooldown, even when its listed cooldown is
        // shorter or zero.
        npc.cool("class:" + s.id(), now, npc.artCooldown(Math.max(40, s.cooldownTicks())));
        // Only a successful cast sets the longer pause: 80 plus 0 to 59 ticks, that is 80 to 139
        // ticks between class casts.
        npc.cool("class", now, CLASS_PAUSE + npc.getRandom().nextInt(CLASS_PAUSE_RANDOM));
        return true;
    }

    /** Lowest-health ally within 10 blocks, if any is under 60% health. */
    @Nullable
    private static LivingEntity mostWoundedAlly(CustomNpcEntity npc) {
        LivingEntity worst = null;
        // Starting at 0.6 means only allies under 60% health can be picked; for example 5 of 20
        // health (0.25) beats 10 of 20 (0.5).
        float worstRatio = 0.6F;
        for (LivingEntity a : SpellHelper.alliesAround(npc, 10)) {
            // Max health is floored at 1 so the ratio never divides by zero.
            float ratio = a.getHealth() / Math.max(1.0F, a.getMaxHealth());
            if (ratio < worstRatio) { worstRatio = ratio; worst = a; }
        }
        return worst;
    }

    // Scrolls

    /** Uses a spell scroll from the bag, consuming it when the spell goes off. */
    private static boolean scrolls(CustomNpcEntity npc, LivingEntity t, double dist, boolean sees, long now) {
        if (!npc.ready("scroll", now)) return false;
        SimpleContainer bag = npc.getBag();
        for (int i = 0; i < bag.getContainerSize(); i++) {
            ItemStack s = bag.getItem(i);
            if (!(s.getItem() instanceof SpellScrollItem)) continue;
            Spell spell = SpellScrollItem.spellOf(s);
            if (spell == null || Spells.bookOnly(spell)
                    || !Spells.allowedForRace(npc.lineageRace(), spell)) continue;
            // Melee books need the class to allow them and the moment to fit; other spells need
            // NpcSpells support. The scroll is spent only when the cast went off.
            boolean cast = Spells.meleeBook(spell)
                    ? SkillBookItem.canLearn(npc.getRpgClass(), spell) && fits(npc, spell.id(), t, dist, sees)
                            && useArt(npc, spell.id(), t)
                    : NpcSpells.usable(spell) && NpcSpells.cast(npc, spell, t, dist, sees);
            if (!cast) continue;
            s.shrink(1);
            bag.setItem(i, s);
            npc.cool("scroll", now, 40);
            return true;
        }
        return false;
    }

    // Everything held in hand

    /** Power of the main-hand item: a fireball wand, a guild staff, or a weapon
     * trait — frost burst, fire burst, dark wave, spell stiletto, raise dead or
     * swamp spirit. */
    private static boolean heldPower(CustomNpcEntity npc, LivingEntity t, double dist, boolean sees, long now) {
        ItemStack held = npc.getMainHandItem();
        // held gear must match the NPC's level
        if (held.isEmpty() || !ItemLevels.meetsRequirement(npc, held)) return false;

        if (held.getItem() instanceof FireballWandItem) {
            if (dist > 18 || !sees || !npc.ready("wand", now)) return false;
            face(npc, t);
            SpellProjectile.shoot(npc, SpellProjectile.Kind.FIREBALL,
                    8F + npc.getNpcLevel() * 0.20F, aim(npc, t), 1.2F, null);
            npc.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                    SoundEvents.BLAZE_SHOOT,
                    SoundSource.NEUTRAL, 1.0F, 1.0F);
            npc.swing(InteractionHand.MAIN_HAND, true);
            npc.cool("wand", now, 40);
            return true;
        }

        if (held.getItem() instanceof GuildStaffItem) {
            // Guild Staff: a fanned volley of seven magic arrows spread over the enemies in front
            if (dist > 32 || !sees || !npc.ready("guild_staff", now)) return false;
            face(npc, t);
            List<LivingEntity> targets = SpellHelper.enemiesInCone(npc, 32, 45);
            targets.removeIf(e -> AllyUtil.ownerStrikes(npc, e));
            // When the cone holds no valid enemy, every arrow goes to the current target.
            if (targets.isEmpty()) targets = List.of(t);
            float power = SpellHelper.power(npc);
            for (int i = 0; i < 7; i++) {
                // i from 0 to 6 gives offsets -0.36 to +0.36 in steps of 0.12; the slight upward
                // 0.15 lifts the arc.
                double spread = (i - 3) * 0.12;
                Vec3 dir = aim(npc, t).normalize().add(spread, 0.15, -spread);
                SpellProjectile.shoot(npc, SpellProjectile.Kind.MAGIC_ARROW,
                        6.0F * power, dir, 0.9F,
                        targets.get(i % targets.size()));
            }
            npc.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                    SoundEvents.ILLUSIONER_CAST_SPELL,
                    SoundSource.NEUTRAL, 1.0F, 0.7F);
            npc.swing(InteractionHand.MAIN_HAND, true);
            npc.cool("guild_staff", now, 200);
            return true;
        }

        if (!(held.getItem() instanceof RpgWeaponItem weapon)) return false;
        Set<WeaponDef.Trait> traits = weapon.getDef().traits();

        if (traits.contains(WeaponDef.Trait.FROST_BURST)) {
            // not when badly hurt, and only with charges left
            if (dist > 5 || npc.getHealth() < npc.getMaxHealth() * 0.3F
                    || !npc.ready("frost", now) || FrostPain.remaining(held, npc.level()) <= 0) return false;
            FrostPain.spend(held, npc.level());
            FrostPain.blast(npc);
            npc.cool("frost", now, 200);
            return true;
        }
        if (traits.contains(WeaponDef.Trait.FIRE_BURST)) {
            if (dist > 4.5 || !npc.ready("fire", now)) return false;
            HellHammer.blast(npc); // no charges; only the cooldown limits it
            npc.cool("fire", now, 400);
            return true;
        }
        if (traits.contains(WeaponDef.Trait.DARK_WAVE)) {
            if (dist > 40 || !sees || !npc.ready("dark_wave", now)) return false;
            face(npc, t);
            DarkWave.wave(npc);
            npc.cool("dark_wave", now, 160);
            return true;
        }
        if (traits.contains(WeaponDef.Trait.SPELL_STILETTO)) {
            // The stiletto is not used closer than 3 blocks or farther than 20.
            if (dist < 3 || dist > 20 || !sees || !npc.ready("stiletto", now)) return false;
            if (!stiletto(npc, held, t)) return false;
            npc.cool("stiletto", now, 300);
            return true;
        }
        if (traits.contains(WeaponDef.Trait.RAISE_DEAD)) {
            ServerPlayer owner = owner(npc);
            if (owner == null || !npc.ready("raise_dead", now)) return false;
            // raises a skeleton warrior and a revenant for the owner
            boolean warrior = ClassSummons.summon(owner, npc,
                    ModEntities.SKELETON_WARRIOR.get(), 1, 3, 1_200, true);
            boolean revenant = ClassSummons.summon(owner, npc,
                    ModEntities.REVENANT.get(), 1, 3, 1_200, true);
            // The cooldown is set even when neither summon succeeded, so failed summons are not
            // retried every tick.
            npc.cool("raise_dead", now, 300);
            if (!warrior && !revenant) return false;
            SpellFx.castPose(npc, 1, 16);
            npc.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                    SoundEvents.EVOKER_PREPARE_SUMMON,
                    SoundSource.NEUTRAL, 1.0F, 0.8F);
            return true;
        }
        if (traits.contains(WeaponDef.Trait.SWAMP_SPIRIT)) {
            if (!npc.ready("swamp_spirit", now)) return false;
            // wounded within reach: call the swamp to heal and restore
            List<LivingEntity> allies = SpellHelper.alliesAround(npc, 8);
            // The heal goes to every ally within 8 blocks, but only when at least one is under 60%
            // health.
            if (allies.stream().noneMatch(e -> e.getHealth() < e.getMaxHealth() * 0.6F)) return false;
            float power = SpellHelper.power(npc);
            for (LivingEntity ally : allies) {
                SpellHelper.heal(ally, 6F * power);
                ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
            }
            SpellFx.castPose(npc, 1, 16);
            SpellFx.circle((ServerLevel) npc.level(), npc.position(),
                    Spell.School.SWAMP, 8, 30);
            npc.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.NEUTRAL, 1.0F, 0.8F);
            npc.cool("swamp_spirit", now, 300);
            return true;
        }
        return false;
    }

    /** Releases the spell stored in the stiletto: fireball, lightning or charm. */
    private static boolean stiletto(CustomNpcEntity npc, ItemStack stack, LivingEntity t) {
        ServerLevel level = (ServerLevel) npc.level();
        face(npc, t);
        float damage = npc.spellDamage();
        switch (SpellStiletto.stored(stack)) {
            case FIREBALL -> SpellProjectile.shoot(npc, SpellProjectile.Kind.FIREBALL,
                    damage * 1.3F, aim(npc, t), 1.1F, null);
            case LIGHTNING -> {
                LightningBolt bolt =
                        EntityType.LIGHTNING_BOLT.create(level);
                if (bolt != null) {
                    bolt.moveTo(t.getX(), t.getY(), t.getZ());
                    bolt.setVisualOnly(true);
                    level.addFreshEntity(bolt);
                }
                if (SpellHelper.magicDamage(npc, null, t, damage * 1.2F, false)) {
                    t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1), npc);
                }
            }
            case CHARM -> {
                // the charm subdues the target for the NPC's owner
                ServerPlayer owner = owner(npc);
                if (owner == null || !MindControl.canControl(t)
                        || MindControl.subdue(owner, t, MindControl.Mode.CHARM, 160)
                                == MindControl.Outcome.FAILED) return false;
                level.sendParticles(ParticleTypes.ENCHANT,
                        t.getX(), t.getY(0.8), t.getZ(), 20, 0.3, 0.4, 0.3, 0.5);
            }
            // An empty or unknown stored spell still swings and counts as a use.
            default -> {
            }
        }
        npc.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                SoundEvents.ILLUSIONER_CAST_SPELL,
                SoundSource.NEUTRAL, 0.8F, 1.3F);
        return true;
    }

    // Death orb

    /** Summons a dragon from a death orb when mana allows, otherwise fires a negative bolt. */
    private static boolean deathOrb(CustomNpcEntity npc, LivingEntity t, double dist, boolean sees, long now) {
        ItemStack orb = find(npc, s -> s.getItem() instanceof DeathOrbItem);
        if (orb.isEmpty() || !ItemLevels.meetsRequirement(npc, orb)) return false;
        ServerPlayer owner = owner(npc);

        // the dragon for 500 mana, while the owner has fewer than two permanent dragons
        if (owner != null && npc.ready("orb_dragon", now)
                && DeathOrbItem.mana(orb) >= 500
                && DeathOrbItem.permanentDragons(owner) < 2) {
            // The dragon cooldown starts before the summon, so a failed summon waits 600 ticks
            // before trying again; the 500 mana is spent only on success.
            npc.cool("orb_dragon", now, 600);
            if (DeathOrbItem.summonDragon(owner, npc, npc.getNpcLevel())) {
                DeathOrbItem.spend(orb, 500);
                tellOwner(npc, Component.translatable("message.zalvoro.npc_orb_dragon",
                        npc.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE));
                return true;
            }
        }
        // otherwise the negative bolt for 25 mana
        if (dist > 24 || !sees || !npc.ready("orb_bolt", now)
                || !DeathOrbItem.spend(orb, 25)) return false;
        face(npc, t);
        SpellProjectile.shoot(npc, SpellProjectile.Kind.NEGATIVE, 12F, aim(npc, t), 1.4F, null);
        npc.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                SoundEvents.WITHER_SHOOT,
                SoundSource.NEUTRAL, 0.6F, 1.3F);
        npc.swing(InteractionHand.MAIN_HAND, true);
        npc.cool("orb_bolt", now, 30);
        return true;
    }
}
