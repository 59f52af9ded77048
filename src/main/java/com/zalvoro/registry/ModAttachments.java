/*
 * Registers three serializable data attachment types under the zalvoro namespace. Each is built by
 * a supplier that the deferred register runs at registration time, and each supplier creates a
 * default instance from the data class's constructor reference.
 */
package com.zalvoro.registry;

import com.zalvoro.arsenal.Arsenal;
import com.zalvoro.rpg.MobLevelData;
import com.zalvoro.rpg.PlayerRpgData;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Data attachments; player data and arsenal are copied on death. */
public final class ModAttachments {
    private ModAttachments() {}

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
        DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "zalvoro");

    public static final Supplier<AttachmentType<PlayerRpgData>> PLAYER_DATA = ATTACHMENTS.register("player_data",
        () -> AttachmentType.serializable(PlayerRpgData::new)
            .copyOnDeath()
            .build());

    /** Class, spell slots and cooldowns. */
    public static final Supplier<AttachmentType<Arsenal>> ARSENAL = ATTACHMENTS.register("arsenal",
        () -> AttachmentType.serializable(Arsenal::new)
            .copyOnDeath()
            .build());

    /**
     * Left without copyOnDeath, so mob level data is not carried over to a respawned copy of its
     * holder.
     */
    public static final Supplier<AttachmentType<MobLevelData>> MOB_DATA = ATTACHMENTS.register("mob_data",
        () -> AttachmentType.serializable(MobLevelData::new)
            .build());
}
