package com.zalvoro.rpg;

import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.combat.RazorEdge;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.BulletEntity;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.item.RipperGlovesItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.monster.BruteKin;
import com.zalvoro.monster.GoblinEntity;
import com.zalvoro.monster.GorvakEntity;
import com.zalvoro.monster.GuuEntity;
import com.zalvoro.monster.OgreEntity;
import com.zalvoro.monster.TrollEntity;
import com.zalvoro.monster.WarTrollEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.tomb.ShalltearArmorItem;
import com.zalvoro.tomb.TombGuardian;
import com.zalvoro.tribe.SlingStoneEntity;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Racial and lineage effects:
 * <ul>
 *   <li>{@link #tick} — passive buffs: night vision, no hunger, subrace auras.</li>
 *   <li>{@link #onBreathe} — races that need no air, or breathe under water.</li>
 *   <li>{@link #onIncomingDamage} — how the attacker's and the defender's lineage
 *       change a hit.</li>
 *   <li>{@link #onChangeTarget} — mobs that leave certain lineages alone.</li>
 * </ul>
 * Auras are short effects re-applied each tick, so they drop once the race is lost.
 */
public final class RacialEvents {
    public static final String RUNE_UNTIL = "zalvoro.runeUntil";
    public static final String AIM_UNTIL = "zalvoro.aimUntil";
    public static final float AUTOMATON_SHOT = 1.15f;
    public static final float TARGETING_SHOT = 1.3f;
    public static final String BODY_BLADE_UNTIL = "zalvoro.bodyBladeUntil";
    public static final String TOXIC_UNTIL = "zalvoro.toxicUntil";
    public static final float BODY_BLADE_DAMAGE = 5.0f;
    public static final float BODY_BLADE_PER_LEVEL = 0.1f;
    public static final float SHINOBI_AMBUSH = 1.5f;
    public static final String WAR_FORGE_UNTIL = "zalvoro.warForgeUntil";
    public static final String FRENZY_UNTIL = "zalvoro.frenzyUntil";
    public static final String FORM = "zalvoro.form";
    public static final String FORM_UNTIL = "zalvoro.formUntil";
    public static final String WINGS = "zalvoro.wings";

    private RacialEvents() {}

    private static PlayerRpgData data(Player p) {
        return p.getData(ModAttachments.PLAYER_DATA);
    }

    // ===== Lineage resolution ===============================================

    /** The lineage an entity reports: a player's passive subrace, a Tomb Guardian's or
     *  custom NPC's own lineage, War Troll for the war trolls, otherwise none. */
    @Nullable
    public static SubRace subRace(@Nullable Entity e) {
        if (e instanceof Player p) return data(p).passiveSubRace();
        if (e instanceof TombGuardian g) return g.lineage();
        if (warTroll(e)) return SubRace.WAR_TROLL;
        return e instanceof CustomNpcEntity npc ? npc.getLineage() : null;
    }

    /** Guu, Gorvak and war trolls all count as the War Troll lineage. */
    public static boolean warTroll(@Nullable Entity e) {
        return e instanceof GuuEntity || e instanceof GorvakEntity
                || e instanceof WarTrollEntity;
    }

    // ===== Active fighting forms =============================================

    public static boolean active(Player p, String key) {
        // A missing key reads as 0, which is never after the current game time, so the effect is
        // inactive.
        return p.getPersistentData().getLong(key) > p.level().getGameTime();
    }

    /** The fighting form a player is currently in (NONE if it has lapsed or never was). */
    public static RacialForm form(Player p) {
        // An expired timestamp means NONE even before tickForm clears the stored keys, so readers
        // never see a stale form.
        if (p.getPersistentData().getLong(FORM_UNTIL) <= p.level().getGameTime()) return RacialForm.NONE;
        return RacialForm.byId(p.getPersistentData().getString(FORM));
    }

    /** Set or drop a form, and keep the rendered model in step with it. */
    public static void setForm(ServerPlayer p, RacialForm form, int ticks) {
        if (form == RacialForm.NONE) {
            p.getPersistentData().remove(FORM);
            p.getPersistentData().remove(FORM_UNTIL);
        } else {
            p.getPersistentData().putString(FORM, form.id);
            p.getPersistentData().putLong(FORM_UNTIL, p.level().getGameTime() + ticks);
        }
        RpgSync.broadcastAppearance(p);
    }

    /** Drops an expired form; the Demon form keeps Strength II up, refreshed once a second. */
    public static void tickForm(ServerPlayer p, long now) {
        long until = p.getPersistentData().getLong(FORM_UNTIL);
        // until is 0 when no form was ever set, so this removes nothing and sends no appearance
        // broadcast.
        if (until > 0 && now >= until) setForm(p, RacialForm.NONE, 0);
        if (now % 20 == 0 && form(p) == RacialForm.DEMON) {
            // A 40-tick Strength II renewed every 20 ticks never runs out while the form lasts,
            // and ends within two seconds after.
            p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 1, false, false, true));
        }
    }

    // ===== Wings and the subrace ============================================

    public static boolean wingsOut(Player p) {
        return p.getPersistentData().getBoolean(WINGS);
    }

    /** Fold and re-open the wings (server truth; no mana cost). */
    public static void toggleWings(ServerPlayer p) {
        if (data(p).passiveSubRace() != SubRace.ARCHDEMON && data(p).passiveRace() != Race.PTERIAN) {
            p.displayClientMessage(Component.translatable("message.zalvoro.wings_not_demon")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        setWings(p, !wingsOut(p));
    }

    public static void setWings(ServerPlayer p, boolean out) {
        // Returning early on no change avoids repeating sounds, messages and broadcasts, which
        // matters because tickWings calls this every tick.
        if (wingsOut(p) == out) return;
        p.getPersistentData().putBoolean(WINGS, out);
        // Pterians get their own message when spreading the wings.
        boolean pterian = data(p).passiveRace() == Race.PTERIAN;
        if (out) {
            p.serverLevel().sendParticles(ParticleTypes.FLAME,
                    p.getX(), p.getY() + 1.0, p.getZ(), 24, 0.6, 0.6, 0.6, 0.02);
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.ENDER_DRAGON_FLAP,
                    SoundSource.PLAYERS, 1.0f, 1.1f);
            p.displayClientMessage(Component.translatable(pterian
                    ? "message.zalvoro.pterian_wings_out"
                    : "message.zalvoro.wings_out"), true);
        } else {
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.PHANTOM_FLAP,
                    SoundSource.PLAYERS, 0.8f, 0.7f);
            p.displayClientMessage(Component.translatable("message.zalvoro.wings_in"), true);
        }
        RpgSync.broadcastAppearance(p);
    }

    public static void tickWings(ServerPlayer p, PlayerRpgData d) {
        // Losing the Archdemon subrace or Pterian race forces the wings closed.
        if (d.passiveSubRace() != SubRace.ARCHDEMON && d.passiveRace() != Race.PTERIAN) setWings(p, false);
    }

    /** Install a subrace; a Commoner without a talent gets the given or a random one. */
    public static void applySubRace(ServerPlayer player, PlayerRpgData data, SubRace sub, @Nullable Talent talent) {
        data.setSubRace(sub);
        // The talent is only assigned when none is present, so a reapplied Commoner keeps their
        // existing talent.
        if (sub == SubRace.COMMONER && data.getTalent() == null) {
            data.setTalent(talent != null ? talent : Talent.random(player.getRandom()));
        }
        StatsManager.refresh(player);
        RpgSync.sync(player);
    }

    /** Whether the race simply never wants food. */
    public static boolean noHunger(@Nullable Race race) {
        return race == Race.UNDEAD || race == Race.VAMPIRE || race == Race.AUTOMATON;
    }

    // ===== Core race traits =================================================

    /** Races that never need air. */
    public static boolean breathless(@Nullable Race race) {
        return race == Race.UNDEAD || race == Race.VAMPIRE || race == Race.AUTOMATON;
    }

    /** Whether the race can breathe where the entity is: always for the breathless,
     *  and in water for Vermians and Lizardmen. */
    public static boolean breathesHere(@Nullable Race race, LivingEntity e) {
        return breathless(race)
                || ((race == Race.VERMIAN || race == Race.LIZARDMAN) && e.isInWater());
    }

    /** Lets players breathe by their race or their slime heritage. */
    @SubscribeEvent
    public static void onBreathe(LivingBreatheEvent event) {
        if (!(event.getEntity() instanceof Player p) || p.level().isClientSide) return;
        // Either the chosen race or the slime heritage can grant breathing. The event is only ever
        // set to true, never to false.
        if (breathesHere(data(p).passiveRace(), p) || breathesHere(SlimeForms.heritage(p), p)) {
            event.setCanBreathe(true);
        }
    }

    public static void tick(ServerPlayer player, PlayerRpgData d) {
        if (d.getRace() == null) return;
        Race race = d.passiveRace();
        SubRace sub = d.passiveSubRace();

        // Eyes that do not need the sun.
        boolean darkVision = race == Race.UNDEAD || race == Race.VAMPIRE
                || race == Race.LIZARDMAN || sub == SubRace.DARK_ELF
                || sub == SubRace.MOUNTAIN_DWARF || sub == SubRace.DARK_DWARF;
        if (darkVision) refresh(player, MobEffects.NIGHT_VISION, 400, 0, 300);

        // No hunger: food kept full.
        if (noHunger(race)) {
            player.getFoodData().setFoodLevel(20);
            // Saturation is only raised to 5, never lowered, so a higher value from eating is
            // kept.
            player.getFoodData().setSaturation(Math.max(5f, player.getFoodData().getSaturationLevel()));
        }

        // Mage talents and any other passive aura.
        Passives.tick(player, d);

        // Passives run even without a subrace; only the auras below need one.
        if (sub == null) return;

        // Subrace auras.
        switch (sub) {
            case TRUE_VAMPIRE -> {
                // Regenerates out of the sun, or anywhere while wearing the full Shalltear Armor.
                boolean covered = ShalltearArmorItem.fullSet(player);
                // Heals 1 heart per tick while below max, so recovery is very fast.
                if ((covered || !inSun(player)) && player.getHealth() < player.getMaxHealth()) {
                    player.heal(2f);
                }
            }
            case WOOD_ELF -> {
                if (inForest(player)) {
                    refresh(player, MobEffects.REGENERATION, 60, 0, 30);
                    refresh(player, MobEffects.MOVEMENT_SPEED, 60, 0, 30);
                }
            }
            case ARCHDEMON -> command(player);
            default -> {/* the fighters are read out in onIncomingDamage */}
        }
    }

    /** Re-stamp an aura, only when it would lapse — never touch a stronger/longer one. */
    private static void refresh(LivingEntity e, Holder<MobEffect> effect,
                               int duration, int amp, int below) {
        MobEffectInstance cur = e.getEffect(effect);
        // Reapplying only below the threshold avoids a new effect instance each tick. A stronger
        // or longer effect from another source is left alone.
        if (cur == null || cur.getDuration() < below || cur.getAmplifier() < amp) {
            // The effect is ambient with no particles and no icon, matching the short aura style.
            e.addEffect(new MobEffectInstance(effect, duration, amp, true, false, false));
        }
    }

    /** In daylight under open sky, and not in water, rain or bubbles. */
    public static boolean inSun(Player p) {
        return p.level().isDay() && p.level().canSeeSky(p.blockPosition()) && !p.isInWaterRainOrBubble();
    }

    public static boolean inForest(Player p) {
        var biome = p.level().getBiome(p.blockPosition());
        return biome.is(BiomeTags.IS_FOREST)
                || biome.is(BiomeTags.IS_JUNGLE)
                || biome.is(BiomeTags.IS_TAIGA);
    }

    /**
     * Command: Strength and Resistance for the Archdemon's own minions within 24 blocks
     * and allied players within 16.
     */
    private static void command(ServerPlayer p) {
        for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(24), e1 -> e1 != p && e1.isAlive()
                        && ((e1 instanceof IOwnedMinion m && p.getUUID().equals(m.getOwnerUUID()))
                        || (e1 instanceof Player && AllyUtil.isAlly(p, e1) && e1.distanceToSqr(p) < 256)))) {
            refresh(e, MobEffects.DAMAGE_BOOST, 60, 0, 30);
            refresh(e, MobEffects.DAMAGE_RESISTANCE, 60, 0, 30);
        }
    }

    // ===== Food =============================================================

    /** The Hill Dwarf's steadier hunger: food reaches a little further. */
    @SubscribeEvent
    public static void onEat(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (data(p).passiveSubRace() == SubRace.HILL_DWARF
                && event.getItem().has(DataComponents.FOOD)) {
            // This adds 2 food and 0.5 saturation on top of what the food itself gave.
            p.getFoodData().eat(2, 0.5f);
        }
    }

    // ===== Defend and slay: how a race changes a hit ========================

    /** Magic (witch-resisted) or elemental damage. */
    public static boolean isMagic(DamageSource source) {
        return source.is(DamageTypeTags.WITCH_RESISTANT_TO)
                || ElementalDamage.isElemental(source);
    }

    /** Flying creatures, and things at least 2.6 blocks tall. */
    private static boolean flyingOrGiant(@Nullable Entity e) {
        if (e == null) return false;
        return e instanceof FlyingAnimal
                || e instanceof FlyingMob
                || e instanceof Blaze
                || e instanceof Vex
                || e instanceof EnderDragon
                || e instanceof WitherBoss
                || e.getBbHeight() >= 2.6f;
    }

    /** An axe, a mace, or an item whose id names a hammer, halberd, club, axe or greatsword. */
    private static boolean heavyWeapon(ItemStack s) {
        if (s.getItem() instanceof AxeItem
                || s.getItem() instanceof MaceItem) return true;
        String id = BuiltInRegistries.ITEM.getKey(s.getItem()).getPath();
        // The substring match is broad: "pickaxe" also contains "axe" and counts as heavy.
        return id.contains("hammer") || id.contains("halberd") || id.contains("club")
                || id.contains("axe") || id.contains("greatsword");
    }

    /**
     * Every lineage's trade, resolved here. The defender's lineage changes what it takes;
     * the attacker's (player, talented mob, custom NPC or Tomb Guardian) changes how hard
     * it hits and what the hit leaves behind.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        Entity attacker = source.getEntity();
        float amount = event.getAmount();

        // ---- The defender's lineage ----
        SubRace vs = subRace(victim);
        if (vs != null) {
            // Armour-piercing magic skips the resistance. Both 0.80 factors are separate ifs, so
            // one entity holding both lineages would take 0.64 of the hit.
            if (isMagic(source) && !RazorEdge.pierces(source)) {
                // Overlords and Dark Elves resist magic that does not pierce.
                if (vs == SubRace.OVERLORD) amount *= 0.80f;
                if (vs == SubRace.DARK_ELF) amount *= 0.80f;
            }
            // Mountain Dwarves take more from fliers and giants.
            if (vs == SubRace.MOUNTAIN_DWARF && flyingOrGiant(attacker)) amount *= 1.20f;
        }

        if (attacker instanceof ServerPlayer p && p != victim) {
            PlayerRpgData d = data(p);
            SubRace as = d.passiveSubRace();
            Talent talent = d.getTalent();
            // Melee means the player struck directly with a non-magic source. A spell cast at
            // arm's length does not count, even though the direct entity is the player.
            boolean melee = source.getDirectEntity() == p && !isMagic(source);
            boolean arrow = source.getDirectEntity() instanceof AbstractArrow;
            var hand = p.getMainHandItem();
            // Arrows and bullets: Automatons hit harder, and more so while aiming.
            boolean shot = arrow || source.getDirectEntity() instanceof BulletEntity;
            // Shots stack multiplicatively: an aiming Automaton deals 1.15 × 1.3 ≈ 1.5 times the
            // base.
            if (shot && d.passiveRace() == Race.AUTOMATON) amount *= AUTOMATON_SHOT;
            if (shot && active(p, AIM_UNTIL)) amount *= TARGETING_SHOT;

            // ---- The hand that holds the steel ----
            if (melee) {
                if (talent == Talent.BLADE_GENIUS) amount *= 1.10f;
                // The Green Claw: swords and tridents.
                if (as == SubRace.GREEN_CLAW
                        && (hand.getItem() instanceof SwordItem
                        || hand.getItem() instanceof TridentItem)) {
                    amount *= 1.15f;
                }
                // The Dragon Fang: flat bonus unarmed, a multiplier with heavy weapons.
                if (as == SubRace.DRAGON_FANG) {
                    if (hand.isEmpty()) {
                        // The flat +4 lands after any earlier multiplier but before the later
                        // ones, so the rune's 1.30 also scales it.
                        amount += 4f;
                    } else if (heavyWeapon(hand)) amount *= 1.15f;
                }
                if (active(p, RUNE_UNTIL)) amount *= 1.30f;
                // Unarmed in wolf form: claws add damage and bleeding.
                if (hand.isEmpty() && LycanthropeTraits.wolfForm(p)) {
                    // The wolf-claw bonus grows with the passive level. At level 20 it adds 4 + 20
                    // × 0.1 = 6 damage.
                    amount += 4f + DoppelgangerForms.passiveLevel(p) * 0.1f;
                    victim.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 80, 0), p);
                }
                // Unarmed with the ripper gloves on: each hit opens a long cut.
                if (hand.isEmpty() && RipperGlovesItem.worn(p)) {
                    amount += 5f;
                    victim.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 80, 0), p);
                }
                // Full ripper suit: any strike starts bleeding if none is running.
                if (RpgArmorItem.fullSet(p) == ArmorSet.RIPPER_SUIT
                        && !victim.hasEffect(ModEffects.BLEEDING)) {
                    victim.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 40, 0), p);
                }
                // Shinobi armor: the blow from nowhere while invisible.
                if (p.isInvisible() && RpgArmorItem.fullSet(p) == ArmorSet.SHINOBI) amount *= SHINOBI_AMBUSH;
                // Body Blade, unarmed: extra damage and bleeding.
                if (hand.isEmpty() && active(p, BODY_BLADE_UNTIL)) {
                    // At level 20 this adds 5 + 20 × 0.1 = 7.
                    amount += BODY_BLADE_DAMAGE + DoppelgangerForms.passiveLevel(p) * BODY_BLADE_PER_LEVEL;
                    victim.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 60, 0), p);
                }
                // The toxin pours in with the blow — poison and nausea.
                if (active(p, TOXIC_UNTIL)) {
                    victim.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1), p);
                    victim.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0), p);
                }
                // A weapon quenched in the War Forge bites: it lights and it rots.
                if (active(p, WAR_FORGE_UNTIL)) {
                    victim.igniteForSeconds(4f);
                    victim.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0), p);
                }
                // The Dark Elf's poison.
                if (as == SubRace.DARK_ELF) {
                    victim.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), p);
                }
                // The Succubus drinks: health and mana from every blow.
                if (as == SubRace.SUCCUBUS) {
                    // Healing reads amount after every melee bonus above it. A 10-damage hit
                    // boosted by 1.3 rune to 13 heals 1.3. Mana is capped at the max, so a full
                    // pool stays full.
                    p.heal(amount * 0.10f);
                    d.setMana((float) Math.min(StatsManager.maxMana(p), d.getMana() + 2f));
                }
            }

            // ---- The bow, the sling ----
            if (arrow) {
                if (talent == Talent.HUNTER_EYE) amount *= 1.15f;
                if (as == SubRace.WOOD_ELF) amount *= 1.25f;
            }
            // The Small Fang: arrows a little, sling stones more.
            boolean stone = source.getDirectEntity() instanceof SlingStoneEntity;
            // Sling stones and arrows are exclusive here, so a hit gets one factor only: 1.25 for
            // a stone, 1.10 for an arrow.
            if (as == SubRace.SMALL_FANG && (arrow || stone)) amount *= stone ? 1.25f : 1.10f;
        }

        // ---- Mobs with talents ----
        if (attacker instanceof Mob m && !(attacker instanceof CustomNpcEntity) && m != victim) {
            Talent t = MobTalents.of(m);
            if (t == Talent.BLADE_GENIUS && source.getDirectEntity() == m
                    && !isMagic(source)) amount *= 1.10f;
            if (t == Talent.HUNTER_EYE
                    && source.getDirectEntity() instanceof AbstractArrow) amount *= 1.15f;
        }

        // ---- Custom NPCs fight by their lineage ----
        if (attacker instanceof CustomNpcEntity npc && npc != victim) {
            SubRace as = npc.getLineage();
            if (as != null) {
                boolean melee = source.getDirectEntity() == npc && !isMagic(source);
                var hand = npc.getMainHandItem();
                if (melee) {
                    if (as == SubRace.GREEN_CLAW
                            && (hand.getItem() instanceof SwordItem
                            || hand.getItem() instanceof TridentItem)) amount *= 1.15f;
                    if (as == SubRace.DRAGON_FANG) {
                        if (hand.isEmpty()) amount += 4f;
                        else if (heavyWeapon(hand)) amount *= 1.15f;
                    }
                    // A Dark Elf poisons; a Succubus heals from the blow, a True Vampire more.
                    if (as == SubRace.DARK_ELF) victim.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), npc);
                    // Healing uses the amount after the Green Claw and Dragon Fang bonuses. A True
                    // Vampire heals 0.15 of it, a Succubus 0.10.
                    if (as == SubRace.SUCCUBUS || as == SubRace.TRUE_VAMPIRE) npc.heal(amount * (as == SubRace.TRUE_VAMPIRE ? 0.15f : 0.10f));
                }
                if (source.getDirectEntity() instanceof AbstractArrow && as == SubRace.WOOD_ELF) amount *= 1.25f;
                // The Small Fang: a sling stone a quarter heavier, an arrow a tenth.
                if (as == SubRace.SMALL_FANG && source.getDirectEntity() instanceof SlingStoneEntity) amount *= 1.25f;
                else if (as == SubRace.SMALL_FANG && source.getDirectEntity() instanceof AbstractArrow) amount *= 1.10f;
            }
        }
        if (attacker instanceof TombGuardian g && g != victim) {
            SubRace as = g.lineage();
            if (as != null) {
                boolean melee = source.getDirectEntity() == g && !isMagic(source);
                if (melee) {
                    if (as == SubRace.DARK_ELF) victim.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), g);
                    // A Tomb Guardian gets no weapon bonuses, only poison, lifesteal and the arrow
                    // bonus.
                    if (as == SubRace.SUCCUBUS || as == SubRace.TRUE_VAMPIRE) g.heal(amount * (as == SubRace.TRUE_VAMPIRE ? 0.15f : 0.10f));
                }
                if (source.getDirectEntity() instanceof AbstractArrow && as == SubRace.WOOD_ELF) amount *= 1.25f;
            }
        }

        // Only writes back when some lineage changed the hit, so an unchanged event is left as it
        // came. With LOW priority this runs after most handlers, so the multipliers apply to an
        // amount already shaped by them.
        if (amount != event.getAmount()) event.setAmount(amount);
    }

    /** Lifesteal fraction; doubled while in Frenzy. */
    public static float lifeSteal(Player p) {
        return active(p, FRENZY_UNTIL) ? 0.30f : 0.15f;
    }

    // ===== Last stand and kill rewards ======================================

    public static final String LAST_STAND_AT = "zalvoro.lastStandAt";
    /**
     * 6000 ticks equals 5 minutes at 20 ticks per second.
     */
    public static final int LAST_STAND_COOLDOWN = 20 * 60 * 5; // 5 minutes, by game time

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();

        // Greater Revenant — Last Stand: cheating death, once per cooldown, by game time.
        if (victim instanceof ServerPlayer p
                && data(p).passiveSubRace() == SubRace.GREATER_REVENANT
                && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            var pd = p.getPersistentData();
            long now = p.level().getGameTime();
            // The Last Stand fires when there is no record yet, or the cooldown has passed. It
            // also fires when the stored time is ahead of the current game time, so a game-time
            // reset never locks it out. For example, with a stamp of 1000 the next one is allowed
            // from 7000, since the cooldown is 6000 ticks.
            if (!pd.contains(LAST_STAND_AT) || now - pd.getLong(LAST_STAND_AT) >= LAST_STAND_COOLDOWN
                    || now < pd.getLong(LAST_STAND_AT)) {
                pd.putLong(LAST_STAND_AT, now);
                // Cancelling death and setting health to 1 leaves the player alive. The return
                // stops the kill rewards below from running, since this death did not happen.
                event.setCanceled(true);
                p.setHealth(1f);
                p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 3));
                p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.7f, 0.6f);
                p.serverLevel().sendParticles(ParticleTypes.SOUL,
                        p.getX(), p.getY() + 1.0, p.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
                p.displayClientMessage(Component.translatable("message.zalvoro.last_stand")
                        .withStyle(ChatFormatting.AQUA), true);
                return;
            }
        }

        // Greater Revenant: killing an unowned mob heals 15% of max health.
        if (event.getSource().getEntity() instanceof ServerPlayer killer
                && data(killer).passiveSubRace() == SubRace.GREATER_REVENANT
                && victim instanceof Mob
                && !(victim instanceof IOwnedMinion om && om.getOwnerUUID() != null)
                && victim.level() instanceof ServerLevel level) {
            killer.heal(killer.getMaxHealth() * 0.15f);
            level.sendParticles(ParticleTypes.SOUL,
                    victim.getX(), victim.getY() + 0.5, victim.getZ(), 10, 0.3, 0.5, 0.3, 0.03);
        }

        // Greater Lich — Soul Siphon: a kill restores a tenth of your max mana.
        if (event.getSource().getEntity() instanceof ServerPlayer killer
                && data(killer).passiveSubRace() == SubRace.GREATER_LICH
                && victim instanceof Mob
                && !(victim instanceof IOwnedMinion minion && minion.getOwnerUUID() != null)) {
            PlayerRpgData d = data(killer);
            d.setMana((float) Math.min(StatsManager.maxMana(killer),
                    d.getMana() + StatsManager.maxMana(killer) * 0.10));
            RpgSync.syncMana(killer);
        }
    }

    // ===== Who will have anything to do with you ============================

    /**
     * Whether a mob stays neutral toward the player: neutral undead that spare the
     * player, brute-kin that spare the player, and Goblins, Ogres and Trolls toward a
     * Dark Dwarf. A mob with an owner is never neutral.
     */
    public static boolean neutralTowards(Mob mob, Player player) {
        // An owned mob obeys its owner, so the lineage-based neutrality below is skipped.
        if (mob instanceof IOwnedMinion om && om.getOwnerUUID() != null) return false;
        PlayerRpgData d = data(player);
        if (UndeadNeutrality.isNeutralUndead(mob) && UndeadNeutrality.sparedByUndead(player)) return true;
        if (BruteKin.spares(mob, player)) return true;
        // A Dark Dwarf is left alone by Goblins, Ogres and Trolls.
        if (d.passiveSubRace() == SubRace.DARK_DWARF && (mob instanceof GoblinEntity
                || mob instanceof OgreEntity
                || mob instanceof TrollEntity)) return true;
        return false;
    }

    /** Stop the kin-of-race from picking a fight with the bearer. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(event.getNewAboutToBeSetTarget() instanceof Player player)) return;
        if (player.level().isClientSide) return;

        SubRace s = data(player).passiveSubRace();
        // Neutral undead leave an Overlord alone unless provoked.
        if (s == SubRace.OVERLORD && UndeadNeutrality.isNeutralUndead(mob)
                && !UndeadNeutrality.provoked(mob, player)) {
            event.setCanceled(true);
            return;
        }
        // Unowned Goblins, Ogres and Trolls leave a Dark Dwarf alone unless provoked.
        if (s == SubRace.DARK_DWARF
                && (mob instanceof GoblinEntity
                || mob instanceof OgreEntity
                || mob instanceof TrollEntity)
                && !(mob instanceof IOwnedMinion o && o.getOwnerUUID() != null)
                && !UndeadNeutrality.provoked(mob, player)) {
            event.setCanceled(true);
            return;
        }
        if (BruteKin.spares(mob, player) && !UndeadNeutrality.provoked(mob, player)) {
            event.setCanceled(true);
        }
    }
}
