package com.zalvoro.human;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

/**
 * A spawn egg for one faction variant of a human mob. The setup (faction, role, wealth) runs on
 * the new mob before {@code finalizeSpawn}, since the mobs pick their gear there from it.
 */
public class FactionEggItem<T extends Mob> extends DeferredSpawnEggItem {

    private final Supplier<? extends EntityType<T>> type;
    private final Consumer<T> setup;

    public FactionEggItem(Supplier<? extends EntityType<T>> type, Consumer<T> setup,
                          int backgroundColor, int highlightColor, Properties props) {
        super(type, backgroundColor, highlightColor, props);
        this.type = type;
        this.setup = setup;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // On the client the use only reports success. The mob is made on the server.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        BlockPos clicked = ctx.getClickedPos();
        // Into the clicked block when it has no collision (grass, snow layer), else in front of it.
        BlockPos at = level.getBlockState(clicked).getCollisionShape(level, clicked).isEmpty()
                ? clicked : clicked.relative(ctx.getClickedFace());
        T mob = type.get().create(server);
        // create can give null for a type that can't be made in this level. The egg is then kept.
        if (mob == null) return InteractionResult.FAIL;
        // Setup comes before finalizeSpawn, which picks gear from the faction, role and wealth.
        setup.accept(mob);
        float yaw = Mth.wrapDegrees(server.random.nextFloat() * 360.0F);
        // Centred on the block and standing on its floor.
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, yaw, 0.0F);
        // Head and body match the body yaw, so the mob doesn't visibly turn on its first tick.
        mob.yHeadRot = yaw;
        mob.yBodyRot = yaw;
        mob.finalizeSpawn(server, server.getCurrentDifficultyAt(at), MobSpawnType.SPAWN_EGG, null);
        ItemStack stack = ctx.getItemInHand();
        // The name is set after finalizeSpawn, so the spawn logic can't overwrite it.
        if (stack.has(DataComponents.CUSTOM_NAME)) mob.setCustomName(stack.getHoverName());
        server.addFreshEntity(mob);
        mob.playAmbientSound();
        Player player = ctx.getPlayer();
        // Without a player the egg is always used up. Only creative players keep it.
        if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only block clicks spawn, so the variant setup always runs.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }
}
