package com.zalvoro.magic;

import com.zalvoro.Config;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.item.DownfallRobeItem;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.NpcRegistry;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RacialEvents;
import com.zalvoro.rpg.SubRace;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

/**
 * Subjugation — bends a creature to the caster's will.
 *
 * <ul>
 *   <li>Warded targets and Overlords repel the spell.</li>
 *   <li>Custom NPCs have their ownership taken over by the caster.</li>
 *   <li>Undead are refused, except the skeleton dragon and soul eater
 *       {@link BeastEntity} kinds.</li>
 *   <li>The caster must be at least {@link #LEVEL_MARGIN} levels above the
 *       target, unless wearing the Downfall Robe; otherwise the target resists
 *       and turns on the caster.</li>
 *   <li>{@link BeastEntity}s are subjugated, vanilla tamables and horses are
 *       tamed, and anything else is charmed through {@link MindControl}.</li>
 * </ul>
 */
public final class Subjugation {

    private Subjugation() {}

    /** What a subjugation cast did — or why it couldn't. */
    public enum Result {
        /** No valid target. */
        NO_TARGET,
        /** The target is undead. */
        UNDEAD,
        /** The target already answers to someone — a tamed animal or owned beast. */
        OWNED,
        /** The caster's level was too low; the target resisted. */
        RESISTED,
        /** Subdued. */
        SUBJUGATED,

        // --- Outcomes of taking over a custom NPC or an owned dragon. ---

        /** It is already the caster's. */
        YOURS,
        /** It belongs to an ally. */
        ALLY,
        /** The caster may not master NPCs yet. */
        MASTER_LEVEL,
        /** The caster already owns the maximum number of NPCs. */
        TOO_MANY_NPCS,
        /** The NPC was taken from its owner and now serves the caster. */
        DOMINATED,
        /** The target is protected by a {@link MindWard} (or is an Overlord). */
        WARDED;
    }

    /** How many levels the caster must be above the target to subdue it. */
    public static final int LEVEL_MARGIN = 10;

    /** Whether this is a living creature — a {@link BeastEntity} or a vanilla animal, but not undead. */
    public static boolean isBeast(LivingEntity e) {
        if (SpellHelper.isUndead(e)) return false;
        return e instanceof BeastEntity || e instanceof Animal;
    }

    /**
     * The target's level: {@link CustomNpcEntity#getNpcLevel()} for a custom NPC,
     * otherwise the estimate from {@link RacialAbilities#mobLevel}.
     */
    public static int levelOf(LivingEntity target) {
        return target instanceof CustomNpcEntity npc
                ? npc.getNpcLevel()
                : RacialAbilities.mobLevel(target);
    }

    /**
     * Whether this caster can subdue this target: either the Downfall Robe
     * (which controls anything) or a caster level at least
     * {@link #LEVEL_MARGIN} above the target's.
     */
    public static boolean canDominate(net.minecraft.server.level.ServerPlayer caster, LivingEntity target) {
        if (DownfallRobeItem.wearing(caster)) return true;
        return caster.getData(ModAttachments.PLAYER_DATA).getLevel() >= levelOf(target) + LEVEL_MARGIN;
    }

    /**
     * Attempts to subdue {@code target} for {@code caster}.
     */
    public static Result cast(ServerPlayer caster, LivingEntity target, float power) {
        // Only a Mob can take a target or be made persistent, so any other living entity counts as
        // no target, as does a dead one.
        if (!(target instanceof Mob mob) || !target.isAlive()) return Result.NO_TARGET;
        // Warded targets and Overlords cannot be controlled.
        if (MindWard.isWarded(target) || RacialEvents.subRace(target) == SubRace.OVERLORD) {
            // The repel fires here and not in the callers, so a warded target shows its reaction
            // even though the cast changes nothing.
            MindWard.repel(target);
            return Result.WARDED;
        }

        // Custom NPCs have their ownership taken over instead.
        if (target instanceof CustomNpcEntity npc) return dominateNpc(caster, npc);

        // Undead are refused, except the skeleton dragon and soul eater beasts.
        boolean dragon = target instanceof BeastEntity d
                && d.kind() == BeastEntity.Kind.SKELETON_DRAGON;
        // The pattern variable is named e to avoid clashing with d, since both bindings are in
        // scope for the rest of the method.
        boolean soulEater = target instanceof BeastEntity e
                && e.kind() == BeastEntity.Kind.SOUL_EATER;
        // The two exempt kinds must pass both this check and the next one, because isBeast rejects
        // anything undead.
        if (SpellHelper.isUndead(target) && !dragon && !soulEater) return Result.UNDEAD;
        // This catches living non-beast mobs, such as villagers or monsters that are not Animals.
        if (!isBeast(target) && !dragon && !soulEater) return Result.NO_TARGET;
        // An owned skeleton dragon can be taken from its owner.
        if (dragon && !((BeastEntity) target).isWild()) return dominateDragon(caster, (BeastEntity) target);

        // Already someone's: an owned beast, a vanilla tame or a tamed horse.
        if ((target instanceof BeastEntity b && !b.isWild())
                || (target instanceof TamableAnimal t && t.isTame())
                || (target instanceof AbstractHorse h && h.isTamed())) {
            // This is checked before the level test, so an owned creature reports OWNED and never
            // turns hostile, even when the caster is far too weak.
            return Result.OWNED;
        }
        var level = caster.serverLevel();
        // Too strong for the caster: it resists and turns on them.
        if (!canDominate(caster, target)) {
            // A failed attempt provokes the target, so casting on a strong creature costs more
            // than just the spell.
            mob.setTarget(caster);
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, mob.getX(), mob.getY() + mob.getBbHeight() + 0.3,
                    mob.getZ(), 8, 0.4, 0.3, 0.4, 0.02);
            level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                    SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.2f, 1.2f);
            return Result.RESISTED;
        }

        // Beasts are subjugated, tamables and horses tamed, anything else charmed.
        if (target instanceof BeastEntity beast) {
            beast.subjugate(caster);
        } else if (target instanceof TamableAnimal tamable) {
            tamable.tame(caster);
            tamable.setOrderedToSit(false);
            tamable.setTarget(null);
        } else if (target instanceof AbstractHorse horse) {
            horse.tameWithName(caster);
        } else {
            // The duration is in ticks, and 6000 ticks at 20 per second is 5 minutes.
            MindControl.apply(caster, target, MindControl.Mode.CHARM, 6000); // ~5 min
            mob.setTarget(null);
            // This keeps the charmed mob from despawning while it is under control.
            mob.setPersistenceRequired();
        }

        // The particle spread is half the mob's width, so large beasts get a wider burst.
        level.sendParticles(ParticleTypes.HEART, mob.getX(), mob.getY() + mob.getBbHeight() + 0.3, mob.getZ(),
                12, mob.getBbWidth() / 2, 0.4, mob.getBbWidth() / 2, 0.05);
        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.2f, 0.8f);
        return Result.SUBJUGATED;
    }

    /**
     * Takes a custom NPC from its owner. Refused if it is already the caster's,
     * belongs to an ally, the caster may not master NPCs, the caster's level is
     * too low, or the caster already owns {@link Config#MAX_NPCS} NPCs. The former
     * owner is told when they lose it.
     */
    private static Result dominateNpc(ServerPlayer caster, CustomNpcEntity npc) {
        // The ownership check comes first, so casting on your own NPC never triggers the hostile
        // reaction below.
        if (caster.getUUID().equals(npc.getOwnerUUID())) return Result.YOURS;
        if (AllyUtil.isAlly(caster, npc)) return Result.ALLY;
        // Ally and master checks come before the level check, so these refusals never anger the
        // NPC.
        if (!CustomNpcEntity.canMaster(caster)) return Result.MASTER_LEVEL;
        var level = caster.serverLevel();
        // Same level check as the spell itself.
        if (!canDominate(caster, npc)) {
            npc.setTarget(caster);
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, npc.getX(),
                    npc.getY() + npc.getBbHeight() + 0.3, npc.getZ(), 8, 0.4, 0.3, 0.4, 0.02);
            level.playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                    SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1.2f, 0.8f);
            return Result.RESISTED;
        }
        // The cap is checked only after the level check has passed, so a weak caster is told
        // RESISTED even when they are also at the cap.
        if (NpcRegistry.get(caster.server).count(caster.getUUID()) >= Config.MAX_NPCS.get())
            return Result.TOO_MANY_NPCS;
        // transferTo rebinds ownership, so the former owner must be captured first or the message
        // would go to the caster.
        var former = npc.getOwnerPlayer();   // read before the transfer
        npc.transferTo(caster);
        level.playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.0f, 0.6f);
        level.sendParticles(ParticleTypes.HEART, npc.getX(), npc.getY() + npc.getBbHeight() + 0.3, npc.getZ(),
                10, 0.4, 0.4, 0.4, 0.05);
        // An offline or absent former owner is not told.
        if (former instanceof ServerPlayer old) {
            old.sendSystemMessage(Component.translatable("message.zalvoro.loyalty_lost",
                            npc.getDisplayName(), caster.getDisplayName())
                    .withStyle(ChatFormatting.RED));
        }
        return Result.DOMINATED;
    }

    /**
     * Takes an owned skeleton dragon from its owner: ownership moves to the
     * caster and the dragon is made permanent. A dragon the caster can't
     * dominate resists. The former owner, if online, is told.
     */
    private static Result dominateDragon(ServerPlayer caster, BeastEntity dragon) {
        // Unlike NPCs, dragons have no MAX_NPCS cap and no canMaster check.
        if (dragon.isOwnedBy(caster)) return Result.YOURS;
        if (AllyUtil.isAlly(caster, dragon)) return Result.ALLY;
        var level = caster.serverLevel();
        if (!canDominate(caster, dragon)) {
            dragon.setTarget(caster);
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, dragon.getX(),
                    dragon.getY() + dragon.getBbHeight() + 0.3, dragon.getZ(), 8, 0.6, 0.4, 0.6, 0.02);
            level.playSound(null, dragon.getX(), dragon.getY(), dragon.getZ(),
                    SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.2f, 0.6f);
            return Result.RESISTED;
        }
        // Rebind to the caster, make it permanent and clear the orb-summon marker.
        var former = dragon.getOwnerUUID();   // read before transferTo() rebinds
        dragon.transferTo(caster);
        ClassSummons.makePermanent(dragon);
        // Without removing this marker the dragon would still be treated as an orb summon despite
        // makePermanent.
        dragon.getPersistentData().remove("ogr_orb_summon");
        level.playSound(null, dragon.getX(), dragon.getY(), dragon.getZ(),
                SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.0f, 0.6f);
        level.sendParticles(ParticleTypes.SOUL, dragon.getX(), dragon.getY() + dragon.getBbHeight() * 0.5,
                dragon.getZ(), 30, 1.0, 1.0, 1.0, 0.05);
        // The lookup is limited to the caster's own level, so an owner in another dimension gets
        // no message.
        if (former != null && level.getPlayerByUUID(former) instanceof ServerPlayer old) {
            old.sendSystemMessage(Component.translatable("message.zalvoro.loyalty_lost",
                            dragon.getDisplayName(), caster.getDisplayName())
                    .withStyle(ChatFormatting.RED));
        }
        // A dragon takeover reports SUBJUGATED rather than DOMINATED, so it shows the beast
        // success message.
        return Result.SUBJUGATED;
    }

    /**
     * Shows the caster a colour-coded action-bar message for the result:
     * green for success, red for resisted or warded, yellow otherwise.
     */
    public static void tell(ServerPlayer caster, LivingEntity target, Result result) {
        // The switch is exhaustive with no default, so adding a Result constant without a key here
        // will not compile.
        String key = switch (result) {
            case NO_TARGET     -> "message.zalvoro.subjugation.no_beast";
            case UNDEAD        -> "message.zalvoro.subjugation.undead";
            case OWNED         -> "message.zalvoro.subjugation.owned";
            case RESISTED      -> "message.zalvoro.subjugation.resisted";
            case SUBJUGATED    -> "message.zalvoro.subjugation.success";
            case YOURS         -> "message.zalvoro.subjugation.yours";
            case ALLY          -> "message.zalvoro.subjugation.ally";
            case MASTER_LEVEL  -> "message.zalvoro.npc_master_level";
            case TOO_MANY_NPCS -> "message.zalvoro.too_many_npcs";
            case DOMINATED     -> "message.zalvoro.subjugation.npc_success";
            case WARDED        -> "message.zalvoro.subjugation.warded";
        };
        var color = switch (result) {
            case SUBJUGATED, DOMINATED -> ChatFormatting.GREEN;
            case RESISTED, WARDED -> ChatFormatting.RED;
            default                    -> ChatFormatting.YELLOW;
        };
        // Most keys take the target's name and the level a caster needs. For example, a level-30
        // target gives 40.
        var msg = result == Result.TOO_MANY_NPCS
                ? Component.translatable(key, Config.MAX_NPCS.get())
                : result == Result.MASTER_LEVEL
                        ? Component.translatable(key, 80)
                        : Component.translatable(key, target.getDisplayName(), levelOf(target) + LEVEL_MARGIN);
        caster.displayClientMessage(msg.copy().withStyle(color), true);
    }
}
