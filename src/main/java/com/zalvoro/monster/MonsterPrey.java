package com.zalvoro.monster;

import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.registry.ModTags;
import com.zalvoro.tribe.TribeMember;

import net.minecraft.world.entity.LivingEntity;

/**
 * Decides which entities monsters treat as prey, so the rule lives in one place.
 *
 * <p>Anything civilized is always prey. Otherwise invulnerable entities are never
 * prey, and tribe members, Talpians and dwarves are.
 */
public final class MonsterPrey {

	private MonsterPrey() {
	}

	/**
	 * Order matters: the civilized check comes before the invulnerability check, so even an
	 * invulnerable civilized entity is still prey.
	 */
	public static boolean isPrey(LivingEntity entity) {
		if (ModTags.isCivilized(entity)) {
			return true;
		}
		if (entity.isInvulnerable()) {
			return false;
		}
		return entity instanceof TribeMember || entity instanceof TalpianEntity || entity instanceof DwarfEntity;
	}
}
