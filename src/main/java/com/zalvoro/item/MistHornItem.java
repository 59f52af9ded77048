package com.zalvoro.item;

import com.zalvoro.entity.TroopGoblinEntity;
import com.zalvoro.entity.TroopWolfEntity;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.Passives;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * A horn that, once sounded for {@link #USE_TICKS}, summons a goblin troop around the
 * player and is used up (except in creative). The war-horn variant calls the
 * {@link TroopGoblinEntity#ARMY} with a level bonus of 3 instead of the
 * {@link TroopGoblinEntity#TROOP}.
 */
public class MistHornItem extends Item {

    /**
     * The use duration in ticks, and with it the delay before finishUsingItem summons the troop.
     */
    public static final int USE_TICKS = 40; // 2.0 s to sound

    private final boolean army;

    public MistHornItem(Properties properties) {
        this(properties, false);
    }

    public MistHornItem(Properties properties, boolean army) {
        super(properties);
        this.army = army;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Use starts on both sides with no check, so the horn always begins sounding. The consume
        // result keeps the hand busy for the whole duration.
        player.startUsingItem(hand);
        // Sound the horn once, server-side, as use starts; the war horn is pitched lower.
        if (!level.isClientSide) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.RAID_HORN.value(), SoundSource.PLAYERS,
                    3.0F, army ? 0.85F : 1.15F);
        }
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.TOOT_HORN;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_TICKS;
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingTicks) {
        // Sends a particle burst every 4th tick, giving 10 bursts over the 40-tick use.
        if (!(level instanceof ServerLevel server) || remainingTicks % 4 != 0) return;
        // Fog around the player while the horn sounds.
        server.sendParticles(ParticleTypes.CLOUD, user.getX(), user.getY() + 0.3, user.getZ(),
                12, 2.5, 0.3, 2.5, 0.01);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // Only a server-side player summons the troop. Clients and non-player users get the stack
        // back unchanged and unconsumed.
        if (!(level instanceof ServerLevel server) || !(user instanceof ServerPlayer player)) {
            return stack;
        }
        int called = summonTroop(server, player,
                army ? TroopGoblinEntity.ARMY : TroopGoblinEntity.TROOP, army ? 3 : 0);

        server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, player.getX(), player.getY() + 0.5,
                player.getZ(), 40, 4.0, 0.6, 4.0, 0.01);
        server.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.5,
                player.getZ(), 80, 4.5, 0.8, 4.5, 0.02);
        server.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PILLAGER_CELEBRATE, SoundSource.HOSTILE, 1.5F, army ? 1.2F : 1.6F);
        server.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.8F, 0.6F);
        if (army) {
            server.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WOLF_HOWL, SoundSource.NEUTRAL, 1.5F, 0.9F);
        }

        String key = army ? "message.zalvoro.war_horn_called" : "message.zalvoro.mist_horn_called";
        player.displayClientMessage(Component.translatable(key, called).withStyle(ChatFormatting.GOLD), false);
        player.displayClientMessage(Component.translatable("message.zalvoro.mist_horn_help")
                .withStyle(ChatFormatting.GRAY), false);

        player.awardStat(Stats.ITEM_USED.get(this));
        // Creative players keep the horn; everyone else uses it up.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return stack;
    }

    /**
     * Spawns one goblin per entry of {@code roles} around {@code player}; wolf riders get
     * a wolf mount. {@code levelBonus} is passed on to each summon's setup.
     *
     * @return how many goblins spawned
     */
    public static int summonTroop(ServerLevel level, ServerPlayer player,
                                  TroopGoblinEntity.Role[] roles, int levelBonus) {
        RandomSource rnd = player.getRandom();
        int count = 0;
        // This is negative or zero when there are fewer than four roles. It is only divided by for
        // i of 3 or more, where it is at least 1.
        int rest = roles.length - 3; // everyone past the first three
        for (int i = 0; i < roles.length; i++) {
            TroopGoblinEntity goblin = ModEntities.TROOP_GOBLIN.get().create(level);
            // A failed create is skipped and not counted, so the returned total can be below
            // roles.length.
            if (goblin == null) continue;
            // The first three stand close in front of the player at 2.5 blocks;
            // everyone else rings the player further out.
            double angle = Math.toRadians(player.getYRot() + 90.0);
            if (i < 3) {
                // Yaw + 90° points along the player's facing. The first three goblins sit at -0.6,
                // 0 and +0.6 radians around that line.
                angle += (i - 1) * 0.6;
            } else {
                angle += (i - 3) * (Math.PI * 2 / rest);
            }
            // The outer ring sits at 4 to 5.5 blocks. With more than 16 outer goblins, rings are
            // staggered by i % 3 × 1.8, adding up to 3.6 blocks.
            double radius = i < 3 ? 2.5 : 4.0 + (rest > 16 ? (i % 3) * 1.8 : 0) + rnd.nextDouble() * 1.5;
            Vec3 spot = groundSpot(level, player, player.getX() + Math.cos(angle) * radius,
                    player.getZ() + Math.sin(angle) * radius);
            // Face the player.
            float yaw = (float) Math.toDegrees(angle) - 90.0F + 180.0F;
            goblin.moveTo(spot.x, spot.y, spot.z, yaw, 0.0F);
            goblin.setupTroop(player, roles[i], rnd, levelBonus);
            // The head yaw is set separately because moveTo sets only the body yaw.
            goblin.setYHeadRot(player.getYRot() + 180.0F);
            Passives.empowerItemSummon(player, goblin);
            level.addFreshEntity(goblin);
            if (roles[i] == TroopGoblinEntity.Role.WOLF_RIDER) {
                TroopWolfEntity wolf = ModEntities.TROOP_WOLF.get().create(level);
                // A goblin whose wolf fails to spawn is still counted and spawns on foot.
                if (wolf != null) {
                    wolf.moveTo(spot.x, spot.y, spot.z, yaw, 0.0F);
                    // Normal spawn finalization before the wolf is set up as a mount.
                    EventHooks.finalizeMobSpawn(wolf, level,
                            level.getCurrentDifficultyAt(wolf.blockPosition()),
                            MobSpawnType.MOB_SUMMONED, null);
                    wolf.setupMount(player, levelBonus);
                    Passives.empowerItemSummon(player, wolf);
                    level.addFreshEntity(wolf);
                    // The rider mounts only after both entities are added to the level.
                    goblin.startRiding(wolf, true);
                }
            }
            level.sendParticles(ParticleTypes.POOF, spot.x, spot.y + 0.4, spot.z, 6, 0.2, 0.3, 0.2, 0.01);
            count++;
        }
        return count;
    }

    /** Ground at (x, z) near the player's height, or the player's own position if there is none. */
    private static Vec3 groundSpot(ServerLevel level, Player player, double x, double z) {
        Vec3 spot = TroopGoblinEntity.groundSpot(level, x, player.getY(), z);
        // Falls back to the player's position when no ground is found, so a goblin can spawn on
        // top of the player.
        return spot != null ? spot : player.position();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        String id = army ? "goblin_war_horn" : "mist_horn";
        tooltip.add(Component.translatable("item.zalvoro." + id + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.zalvoro." + id + ".desc2").withStyle(ChatFormatting.DARK_GRAY));
    }
}
