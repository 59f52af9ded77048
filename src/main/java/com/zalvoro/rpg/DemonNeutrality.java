package com.zalvoro.rpg;

import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.item.JaldabaothMaskItem;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.tomb.ArchitectEntity;
import com.zalvoro.tomb.JaldabaothEntity;
import com.zalvoro.tomb.TombGuardian;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * The Jaldabaoth mask as a disguise: demons don't target a player who wears
 * it unless provoked. The Architect, Jaldabaoth himself and owned minions are
 * not fooled.
 */
public final class DemonNeutrality {

    private DemonNeutrality() {}

    /** A demon whose hostility the mask disarms. */
    public static boolean isFooledDemon(LivingEntity e) {
        // These are never fooled, whatever other checks would say.
        if (e instanceof ArchitectEntity || e instanceof JaldabaothEntity) return false;
        // A tamed servant answers to its master, not to a mask.
        if (e instanceof IOwnedMinion minion && minion.getOwnerUUID() != null) return false;
        return SpellHelper.isDemon(e)
                || (e instanceof TombGuardian g && g.race() == Race.DEMON);
    }

    /** Stand the demon off rather than let it take up the chase. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(event.getNewAboutToBeSetTarget() instanceof Player player)) return;
        // Checking the side and the demon test before the mask keeps the mask lookup off most
        // target changes.
        if (player.level().isClientSide || !isFooledDemon(mob)) return;
        if (!JaldabaothMaskItem.worn(player)) return;
        // A provoked demon still fights back.
        if (UndeadNeutrality.provoked(mob, player)) return;
        // Cancelling keeps the mob's current target rather than switching to this player.
        event.setCanceled(true);
    }
}
