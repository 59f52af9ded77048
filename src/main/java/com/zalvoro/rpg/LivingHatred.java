package com.zalvoro.rpg;

import com.zalvoro.compat.VillageCompat;
import com.zalvoro.dwarf.DwarfChiefEntity;
import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.dwarf.DwarfMerchantEntity;
import com.zalvoro.elf.ElfChiefEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.elf.ElfMerchantEntity;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.Noncombatant;
import com.zalvoro.human.Faction;
import com.zalvoro.human.FactionMember;
import com.zalvoro.human.HumanCommonerEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.human.HumanLordEntity;
import com.zalvoro.human.VillageChiefEntity;
import com.zalvoro.lizard.LizardChiefEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.monster.BruteKin;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.tribe.TribeMember;
import com.zalvoro.tribe.TribesmanEntity;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Hostility of the living folk towards hated and outsider players.
 *
 * <p>Civilised folk refuse trade with a shunned player and the fearful among them flee him;
 * village iron golems attack him, nearby villagers treat him as an attacker, and the hunters
 * (guards, dwarves, elves, lizardfolk, tribesmen, lycanthropes, lords) track him down.
 * Hunters also attack doppelgangers caught out of disguise.
 */
public final class LivingHatred {
    /** Distance at which fearful folk flee a shunned player. */
    public static final float FOLK_FEAR = 12.0F;

    /** Radius around a shunned player in which villagers treat him as an attacker. */
    public static final double VILLAGER_FEAR = 10.0;

    /** Hunters get at least this much follow range. */
    public static final double HUNT_RANGE = 24.0;

    private LivingHatred() {
    }

    // --- who is hated, and by whom ----------------------------------------------------------

    /**
     * Whether this player's race is weak to holy power and not hidden by a disguise, or a
     * doppelganger under the metamorphosis seal.
     */
    public static boolean hated(Player p) {
        // Dead, creative and spectator players are never hated, so golems, hunters and villagers
        // ignore them whatever their race.
        if (!p.isAlive() || p.isCreative() || p.isSpectator()) return false;
        Race race = p.getData(ModAttachments.PLAYER_DATA).passiveRace();
        // A player with no passive race is neither hated nor shunned.
        if (race == null) return false;
        // The metamorphosis seal exposes a doppelganger even in disguise.
        if (race == Race.DOPPELGANGER && p.hasEffect(ModEffects.METAMORPHOSIS_SEAL)) return true;
        // Races weak to holy power are hated unless the disguise hides them.
        return race.weakToHoly() && !Disguise.hides(p);
    }

    /** True for a visibly non-human player the civilised folk shun. */
    public static boolean outsider(Player p) {
        if (!p.isAlive() || p.isCreative() || p.isSpectator()) return false;
        Race race = p.getData(ModAttachments.PLAYER_DATA).passiveRace();
        if (race == null) return false;
        // A lycanthrope shows only in wolf form, an arachnoid only unmasked; other demi-humans
        // and insectoids always show. A disguise hides any of them.
        boolean exposed;
        // A lycanthrope counts as an outsider only while its current form is the wolf; in any
        // other form it passes as human.
        if (race == Race.LYCANTHROPE) exposed = RacialEvents.form(p) == RacialForm.WOLF;
        else if (race == Race.ARACHNOID) exposed = !ArachnoidTraits.masked(p);
        else exposed = race.isDemiHuman() || race == Race.INSECTOID;
        return exposed && !Disguise.hides(p);
    }

    /**
     * Whether this mob belongs to the civilised folk that shun outsiders.
     */
    public static boolean civilized(LivingEntity folk) {
        // Members of the Argland faction never count as civilised.
        if (FactionMember.of(folk) == Faction.ARGLAND) return false;
        // The class list decides who shuns outsiders; a mob outside it still hunts a hated race
        // through hatedBy but never turns away an outsider.
        return folk instanceof HumanGuardEntity
                || folk instanceof HumanCommonerEntity
                || folk instanceof ElfEntity || folk instanceof ElfChiefEntity
                || folk instanceof ElfMerchantEntity
                || folk instanceof DwarfEntity || folk instanceof DwarfChiefEntity
                || folk instanceof DwarfMerchantEntity
                || folk instanceof VillageChiefEntity
                || folk instanceof AbstractVillager
                || folk instanceof IronGolem
                || VillageCompat.isGvGuard(folk)
                || folk.getClass() == HumanLordEntity.class          // exact class only, not subclasses
                || (folk.getClass() == MerchantEntity.class
                    && !((MerchantEntity) folk).getMerchantType().name().contains("TRIB"));
    }

    /** Whether this folk hates this player: a hated race always, an outsider only among civilised folk. */
    public static boolean hatedBy(LivingEntity folk, Player p) {
        // A hated race is hated by every mob, civilised or not; an outsider is hated only by the
        // folk that civilized accepts.
        return hated(p) || (civilized(folk) && outsider(p));
    }

    /**
     * Whether this folk shuns this player. Allies are never shunned.
     */
    public static boolean shunned(LivingEntity folk, Player p) {
        // Being an ally overrides every kind of hatred, so no refusal, flight or golem attack
        // follows for an ally.
        if (!hatedBy(folk, p) || AllyUtil.isAlly(folk, p)) return false;
        // Arachnoid tribes do not shun.
        if (folk instanceof TribeMember member && member.tribe().race == Race.ARACHNOID) return false;
        // Lycan folk do not shun a lycanthrope player.
        if (LycanthropeEntity.isLycanFolk(folk)
                && p.getData(ModAttachments.PLAYER_DATA).passiveRace() == Race.LYCANTHROPE) return false;
        return true;
    }

    /**
     * Turns a shunned player away from trade or quests with an actionbar message and the
     * villager's refusal sound. True if the folk refused.
     */
    public static boolean refuses(LivingEntity folk, Player p, boolean quests) {
        // Returns false without any message or sound when the player is not shunned, so callers
        // can let the interaction proceed.
        if (!shunned(folk, p)) return false;
        p.displayClientMessage(Component.translatable(quests
                        ? "message.zalvoro.folk_no_quest"
                        : "message.zalvoro.folk_no_trade", folk.getDisplayName())
                .withStyle(ChatFormatting.RED), true);
        // The refusal sound plays at the folk, so nearby players hear it as well as the refused
        // one.
        folk.playSound(SoundEvents.VILLAGER_NO, 1.0F, 1.0F);
        return true;
    }

    /** Whether this is a living doppelganger out of disguise. */
    private static boolean unmasked(LivingEntity e) {
        // Dead doppelgangers and those still disguised are never targets, so the doppelganger goal
        // stays idle until one drops its disguise.
        return e instanceof DoppelgangerEntity d && d.isAlive() && !d.disguised();
    }

    // --- who hunts, and who flees -----------------------------------------------------------

    /** The mobs that hunt hated players. */
    private static boolean living(PathfinderMob mob) {
        // Arachnoid tribesmen never hunt.
        if (mob instanceof TribesmanEntity t && t.tribe().race == Race.ARACHNOID) return false;
        // Civilians are not excluded here; the hunt goals check civilian themselves in canUse, so
        // a hunter that turns noncombatant later stops hunting.
        return mob instanceof HumanGuardEntity
                || mob instanceof DwarfEntity
                || mob instanceof ElfEntity
                || mob instanceof LizardmanEntity
                || mob instanceof TribesmanEntity
                || mob instanceof LycanthropeEntity
                || mob instanceof HumanLordEntity
                || mob instanceof LizardChiefEntity
                || VillageCompat.isGvGuard(mob);
    }

    /** The mobs that flee shunned players. */
    private static boolean fearful(PathfinderMob mob) {
        // Arachnoid tribes do not flee.
        if (mob instanceof TribeMember member && member.tribe().race == Race.ARACHNOID) return false;
        // Lords stand their ground.
        if (mob instanceof HumanLordEntity) return false;
        // Merchants flee unless they are brute kin.
        if (mob instanceof MerchantEntity) return !BruteKin.brute(mob);
        // A commoner flees even when civilian is false; other hunter types flee only while they
        // are noncombatant.
        return mob instanceof HumanCommonerEntity
                || (civilian(mob) && living(mob));
    }

    /**
     * Whether this mob hunts this player. Allies are spared, and lycanthrope mobs spare a
     * lycanthrope player.
     */
    public static boolean huntedBy(PathfinderMob mob, Player p) {
        // Outsider hatred applies only to civilised folk, so lizardmen, tribesmen and lycanthropes
        // hunt just the hated races.
        if (!hatedBy(mob, p)) return false;
        if (AllyUtil.isAlly(mob, p)) return false;
        return !(mob instanceof LycanthropeEntity)
                || p.getData(ModAttachments.PLAYER_DATA).passiveRace() != Race.LYCANTHROPE;
    }

    /** Noncombatants, who never take up a hunt. */
    private static boolean civilian(PathfinderMob mob) {
        return (mob instanceof Noncombatant n && n.noncombatant())
                || (mob instanceof TribesmanEntity t && t.noncombatant());
    }

    // --- hooks ---------------------------------------------------------------------------

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Goals are only added on the server; the client never runs these AI goals.
        if (event.getLevel().isClientSide()) return;

        // Village iron golems attack shunned players; player-built ones do not.
        if (event.getEntity() instanceof IronGolem golem && !golem.isPlayerCreated()) {
            // Priority 3 and a check every 10 ticks; player-built golems are skipped above, so a
            // golem a player made never joins the hunt.
            golem.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                    golem, Player.class, 10, true, false, t -> t instanceof Player p && shunned(golem, p)));
            // Golems stop here so they do not also get the flee or hunter goals below.
            return;
        }

        // The wandering trader avoids shunned players.
        if (event.getEntity() instanceof WanderingTrader trader) {
            trader.goalSelector.addGoal(1, new AvoidEntityGoal<>(
                    trader, Player.class, 10.0F, 0.5, 0.6, t -> t instanceof Player p && shunned(trader, p)));
            return;
        }

        // Everything from here on needs pathfinding, so other entities get no hatred goals.
        if (!(event.getEntity() instanceof PathfinderMob mob)) return;

        // Fearful folk flee shunned players.
        if (fearful(mob)) {
            final PathfinderMob folk = mob;
            // The predicate checks fearful again when it runs, so a mob that stops being fearful,
            // for example one that becomes a combatant, stops fleeing without the goal being
            // removed.
            mob.goalSelector.addGoal(1, new AvoidEntityGoal<>(
                    mob, Player.class, FOLK_FEAR, 0.7, 1.0,
                    t -> t instanceof Player p && fearful(folk) && shunned(folk, p)));
        }

        // Only hunters go on.
        if (!living(mob)) return;

        AttributeInstance range = mob.getAttribute(Attributes.FOLLOW_RANGE);
        // Follow range is only raised, never lowered, so a mob that already sees farther than
        // HUNT_RANGE keeps its own range.
        if (range != null && range.getBaseValue() < HUNT_RANGE) range.setBaseValue(HUNT_RANGE);

        // Hunt players first, then unmasked doppelgangers.
        mob.targetSelector.addGoal(1, new Hunt(mob));
        // Priority 3 puts doppelgangers after the player hunt at priority 1, and the anonymous
        // subclass leaves noncombatants out of this hunt as well.
        mob.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                mob, DoppelgangerEntity.class, 10, true, false, LivingHatred::unmasked) {
            @Override
            public boolean canUse() {
                return !civilian((PathfinderMob) mob) && super.canUse();
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs once a second; the offset 7 keeps it off the tick on which LycanthropeTraits does
        // its work.
        if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % 20 != 7) return;
        // A quick exit that skips the entity search for players no one could shun.
        if (!hated(p) && !outsider(p)) return;

        // Nearby villagers that shun the player remember him as an attacker for a few seconds.
        for (Villager v : p.level().getEntitiesOfClass(Villager.class, p.getBoundingBox().inflate(VILLAGER_FEAR),
                v -> v.isAlive() && shunned(v, p))) {
            // The 60-tick expiry is three seconds, just over the one-second refresh, so the memory
            // lasts while the player stays near and fades about two seconds after he leaves.
            v.getBrain().setMemoryWithExpiry(MemoryModuleType.HURT_BY_ENTITY, p, 60L);
            // HURT_BY gets a player-attack damage source so villager behaviour reacts as if he had
            // actually hit them.
            v.getBrain().setMemoryWithExpiry(MemoryModuleType.HURT_BY, p.damageSources().playerAttack(p), 60L);
        }
    }

    /** Villagers refuse to trade with shunned players. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getTarget() instanceof AbstractVillager v)) return;
        Player p = event.getEntity();
        if (!refuses(v, p, false)) return;

        // Cancelling with SUCCESS consumes the click, so no trade screen opens and the hand counts
        // as used.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // --- the hunt goal ------------------------------------------------------------------

    /**
     * Targets players this mob hunts. Drops the target once it is no longer hunted, unless it
     * struck the mob last. Lifts the mob's home restriction for the chase and restores it after.
     */
    private static final class Hunt extends NearestAttackableTargetGoal<Player> {
        /**
         * Kept separately because the constructor lambda and the overrides need the mob before and
         * after super is built.
         */
        private final PathfinderMob hunter;
        @Nullable
        private BlockPos home;
        /**
         * Only meaningful while home is not null; a restriction was saved only if one existed when
         * the chase started.
         */
        private float homeRadius;

        Hunt(PathfinderMob mob) {
            // A target check every 2 ticks, far more often than the default goals, so a hunter
            // reacts to a hated player almost at once.
            super(mob, Player.class, 2, true, false, t -> t instanceof Player p && huntedBy(mob, p));
            this.hunter = mob;
            // Keep tracking an unseen target for ten seconds.
            this.setUnseenMemoryTicks(200);
        }

        @Override
        public boolean canUse() {
            return !civilian(hunter) && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity t = hunter.getTarget();
            // A target that hit the hunter last keeps being chased even after it stops being
            // hunted, for example once it is disguised or allied.
            if (t instanceof Player p && !huntedBy(hunter, p) && hunter.getLastHurtByMob() != p) return false;
            return super.canContinueToUse();
        }

        @Override
        public void start() {
            super.start();
            // Lift the home tether so the chase is not cut short at its edge.
            if (hunter.hasRestriction()) {
                // Centre and radius are saved before clearing, because clearRestriction discards
                // them.
                home = hunter.getRestrictCenter();
                homeRadius = hunter.getRestrictRadius();
                hunter.clearRestriction();
            }
        }

        @Override
        public void stop() {
            super.stop();
            // Restores the old tether only if nothing else set a new one during the chase; the
            // radius is rounded back to an int for restrictTo.
            if (home != null && !hunter.hasRestriction()) {
                hunter.restrictTo(home, Math.round(homeRadius));
            }
            // Cleared every time so the next chase starting without a restriction cannot restore
            // an old home.
            home = null;
        }
    }
}
