package com.zalvoro.item;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.magic.RacialAbilities;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.rpg.ClassEvents;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Charges carried {@link DeathOrbItem}s from kills.
 *
 * <p>Listens to {@link LivingDeathEvent} and credits the player behind the
 * killing blow:</p>
 * <ul>
 *   <li>a <b>player</b> (or something resolving to one) — credited directly;
 *       the charge is doubled when the kill was magic damage landing within
 *       5 s (100 ticks) of the {@code ogr_orb_cast} stamp;</li>
 *   <li>a <b>controlled ally</b> — credited to its controlling player; the
 *       charge is doubled when the ally carries the {@code ogr_orb_summon}
 *       flag.</li>
 * </ul>
 *
 * <p>Armor stands, undead and summoned victims never charge an orb. A
 * robe-bound owner earns +50%.</p>
 */
public final class DeathOrbEvents {

	private DeathOrbEvents() {}

	/**
	 * Charge awarded for killing {@code victim}: {@code 20 + 4·level}, where
	 * level is the NPC level (from {@code CustomNpcEntity}'s {@code getNpcLevel()}, or
	 * {@link RacialAbilities#mobLevel} otherwise), at least 1, and the result
	 * is capped at 200.
	 */
	public static int chargeFor(LivingEntity victim) {
		int level = victim instanceof CustomNpcEntity npc
				? npc.getNpcLevel()
				: RacialAbilities.mobLevel(victim);
		// The level is floored at 1, so the lowest award is 24. The cap of 200 is reached at level
		// 45 (20 + 4·45 = 200), and any level above that gives the same 200.
		return Math.min(200, 20 + 4 * Math.max(1, level));
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		LivingEntity victim = event.getEntity();
		if (!(victim.level() instanceof ServerLevel level)) {
			return;
		}
		if (victim instanceof ArmorStand) {
			return;
		}
		// Undead and summoned victims never feed the orb.
		if (SpellHelper.isUndead(victim) || ClassSummons.isSummoned(victim)) {
			return;
		}
		DamageSource source = event.getSource();
		Entity killer = source.getEntity();
		if (killer == null) {
			return;
		}

		// Identify the credit recipient and whether the kill counts double.
		ServerPlayer recipient = AllyUtil.resolvePlayer(killer);
		boolean orbPowered;
		if (recipient != null) {
			// A magic kill within 5 s of the last orb cast is orb-powered.
			long castAt = recipient.getPersistentData().getLong("ogr_orb_cast");
			// A cast stamp of 0 means the orb has never been cast. The window is inclusive, so a
			// kill exactly 100 ticks after the cast still counts double.
			orbPowered = ClassEvents.isMagicDamage(source) && castAt > 0L
					&& level.getGameTime() - castAt <= 100L; // 5 s
		} else {
			// Non-player: credit goes to the controlling player, if online.
			UUID controller = AllyUtil.controllerId(killer);
			// The kill is dropped when the controller is offline or not in this level, because
			// getPlayerByUUID only searches the victim's level.
			if (controller == null || !(level.getPlayerByUUID(controller) instanceof ServerPlayer owner)) {
				return;
			}
			recipient = owner;
			orbPowered = killer.getPersistentData().getBoolean("ogr_orb_summon");
		}
		// Dying by your own hand never charges your orb.
		if (recipient == victim) {
			return;
		}

		ItemStack orb = DeathOrbItem.carried(recipient);
		if (orb == null) {
			return;
		}
		// Worked example: a level-10 victim gives 60, doubled to 120 when orb-powered, and a
		// robe-bound owner then gets round(120 × 1.5) = 180. The doubling and robe bonus are
		// applied after the 200 cap, so the total can exceed 200.
		int potential = chargeFor(victim) * (orbPowered ? 2 : 1);
		// A robe-bound owner earns +50%.
		if (DeathOrbItem.robeBound(recipient)) {
			potential = Math.round(potential * 1.5f);
		}
		// charge() returns the amount actually added, which may be less than the potential. When
		// nothing was added, no message is shown.
		int gained = DeathOrbItem.charge(orb, potential);
		if (gained > 0) {
			recipient.displayClientMessage(
					Component.translatable("message.zalvoro.orb.charged", gained, DeathOrbItem.mana(orb), 1000)
							.withStyle(ChatFormatting.LIGHT_PURPLE),
					true); // action bar
		}
	}
}
