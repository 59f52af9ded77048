package com.zalvoro.rpg;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.registry.ModAttachments;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Slime mimicry: Slime players learn the forms of mobs they kill and can choose one of the
 * learned forms (or the natural form) to show.
 */
public final class SlimeMimicry {
    private SlimeMimicry() {
    }

    /** Which entity types can be learned as forms - everything but players, armor stands and ender dragons. */
    public static boolean canMimic(@Nullable EntityType<?> type) {
        // A null type (unregistered or failed lookup) is never learnable.
        return type != null && type != EntityType.PLAYER && type != EntityType.ARMOR_STAND
                && type != EntityType.ENDER_DRAGON;
    }

    /** Kill observation: a mob killed by (or credited to) a Slime player teaches its form. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Runs only server-side; player victims never teach a form.
        if (victim.level().isClientSide || victim instanceof Player || !canMimic(victim.getType())) {
            return;
        }
        // The credited player may be reached through the source entity, so kills by allies can
        // count; null means no player gets credit.
        ServerPlayer killer = AllyUtil.resolvePlayer(event.getSource().getEntity());
        if (killer == null) {
            return;
        }
        PlayerRpgData data = killer.getData(ModAttachments.PLAYER_DATA);
        if (data.getRace() != Race.SLIME) {
            return;
        }
        // Forms are stored as full registry ids, the same strings choose() later parses back.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).toString();
        // Already-known forms return false here, so the message and sync happen only on a first
        // kill.
        if (!data.learnMimicForm(id)) {
            return;
        }
        killer.displayClientMessage(
                Component.translatable("message.zalvoro.mimic_learned", victim.getType().getDescription())
                        .withStyle(ChatFormatting.GREEN), true);
        // Sync so the client's form list shows the new entry.
        RpgSync.sync(killer);
    }

    /**
     * Choose the shown form. An empty id is the natural form - always selectable; any other id
     * must be known.
     */
    public static void choose(ServerPlayer player, String id) {
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        if (data.getRace() != Race.SLIME) {
            return;
        }
        // Unknown ids are silently ignored; the empty id skips the check.
        if (!id.isEmpty() && !data.knowsMimicForm(id)) {
            return;
        }
        // Reselecting the current form does nothing, so no repeated sound or stat refresh.
        if (id.equals(data.getMimicForm())) {
            return;
        }
        data.setMimicForm(id);
        // An id that no longer maps to a type still gets saved; the message then shows the
        // natural-form text.
        EntityType<?> type = id.isEmpty() ? null
                : BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
        player.displayClientMessage(type == null
                ? Component.translatable("message.zalvoro.mimic_natural")
                : Component.translatable("message.zalvoro.mimic_set", type.getDescription()), true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1f, 0.8f);
        // Form visuals are applied before stats are refreshed, so heritage bonuses read the new
        // form.
        SlimeForms.apply(player);
        StatsManager.refresh(player);
        RpgSync.sync(player);
    }

    /** "" for races other than Slime. */
    public static String shown(ServerPlayer player) {
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        // A leftover stored form on a non-Slime player stays unused.
        return data.getRace() == Race.SLIME ? data.getMimicForm() : "";
    }
}
