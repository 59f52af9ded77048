package com.zalvoro.rpg;

import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.monster.TalpianEntity;
import com.zalvoro.registry.ModAttachments;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The iron-eater's race passives: a diet of metal grows the coat, and each coat stage
 * strengthens the Talpian.
 *
 * <ul>
 *   <li><b>Metabolism</b> — right-click while holding a metal item to eat it: one item
 *       per click, a little food and saturation, a short per-item cooldown, and its
 *       <b>fur points</b> added to the {@code metalDiet} total. Points come from recipe
 *       value, so a block of netherite is a major meal and a copper nugget a snack.</li>
 *   <li><b>Fur</b> — the diet total sets the coat stage; each stage raises the physical
 *       ricochet chance.</li>
 *   <li><b>Claws</b> — bare-handed, Talpians mine pickaxe/shovel blocks at speed; blocks
 *       needing a diamond tool require at least Blue fur. It only applies on an empty
 *       main hand, so it can never inflate a tool's speed.</li>
 * </ul>
 */
public final class TalpianTraits {

    private TalpianTraits() {}

    // — The coat: stages reached at 0, 100, 1000 and 2500 fur points. —

    public enum Fur {
        COMMON("common", 0, 0x6A4A30, 0),
        BLUE("blue", 100, 0x4A6AC8, 1),
        RED("red", 1000, 0xC83A3A, 3),
        GOLD("gold", 2500, 0xF0C030, 4);

        public final String id;
        /** Metal fur-points at which the coat reaches this stage. */
        public final int threshold;
        public final int color;
        /** Protective-effect strength: 0 none, higher values raise the ricochet chance. */
        public final int power;

        Fur(String id, int threshold, int color, int power) {
            this.id = id;
            this.threshold = threshold;
            this.color = color;
            this.power = power;
        }

        public Component displayName() {
            return Component.translatable("fur.zalvoro." + id);
        }

        /**
         * Relies on constants being in ascending threshold order; e.g. 1500 points passes COMMON,
         * BLUE and RED and stops there. Negative diets stay COMMON.
         */
        public static Fur of(int diet) {
            Fur out = COMMON;
            for (Fur f : values()) {
                if (diet >= f.threshold) out = f;
            }
            return out;
        }

        /** The next coat up — null once gold. */
        @Nullable
        public Fur next() {
            // Follows declaration order, so the stages must stay sorted by threshold.
            return ordinal() + 1 < values().length ? values()[ordinal() + 1] : null;
        }
    }

    // Fur points by recipe value of each edible metal item.
    private static final Map<Item, Integer> METALS = Map.ofEntries(
            Map.entry(Items.COPPER_INGOT, 1), Map.entry(Items.RAW_COPPER, 1), Map.entry(Items.COPPER_BLOCK, 9),
            Map.entry(Items.IRON_NUGGET, 1), Map.entry(Items.IRON_INGOT, 2), Map.entry(Items.RAW_IRON, 2), Map.entry(Items.IRON_BLOCK, 18),
            Map.entry(Items.GOLD_NUGGET, 1), Map.entry(Items.GOLD_INGOT, 4), Map.entry(Items.RAW_GOLD, 4), Map.entry(Items.GOLD_BLOCK, 36),
            Map.entry(Items.NETHERITE_SCRAP, 12), Map.entry(Items.NETHERITE_INGOT, 48), Map.entry(Items.NETHERITE_BLOCK, 432));

    /** Base ricochet chance at stage 0. */
    public static final float RICOCHET = 0.60F;
    public static final float RICOCHET_PER_FUR = 0.075F;
    // Per fur step: +2 armour and +1 toughness.
    public static final double ARMOR_PER_FUR = 2.0;
    public static final double TOUGHNESS_PER_FUR = 1.0;
    // Claw digging: bare-handed speed multiplier of 6x, plus 1.5x per point of fur power.
    public static final float CLAW_DAMAGE = 2F;
    public static final float CLAW_PER_FUR = 1.0F;
    public static final float CLAW_DIG = 6F;
    public static final float CLAW_DIG_PER_FUR = 1.5F;

    /** Fur points a stack is worth, or 0 if the race can't eat it. */
    public static int points(ItemStack stack) {
        // Empty stacks short-circuit so an air item is never looked up.
        Integer v = stack.isEmpty() ? null : METALS.get(stack.getItem());
        return v == null ? 0 : v;
    }

    public static boolean isTalpian(@Nullable LivingEntity entity) {
        return entity instanceof Player p && p.getData(ModAttachments.PLAYER_DATA).passiveRace() == Race.TALPIAN
                || entity instanceof TalpianEntity
                || entity instanceof CustomNpcEntity npc && npc.lineageRace() == Race.TALPIAN;
    }

    public static Fur fur(@Nullable LivingEntity entity) {
        if (entity instanceof TalpianEntity t) return t.coat().fur;
        // Talpian mobs use their coat, players their diet total; any other entity counts as
        // Common.
        return entity instanceof Player p ? Fur.of(p.getData(ModAttachments.PLAYER_DATA).getMetalDiet()) : Fur.COMMON;
    }

    /** Ricochet chance for a fur stage. */
    public static float ricochet(Fur fur) { return RICOCHET + RICOCHET_PER_FUR * fur.power; }

    /**
     * Plain iron/gold/netherite tiered items — not enchanted, no runes, not a legendary
     * weapon and no weapon traits — count as ordinary metal.
     */
    public static boolean ordinaryMetalWeapon(ItemStack stack) {
        if (!(stack.getItem() instanceof net.minecraft.world.item.TieredItem t)) return false;
        var tier = t.getTier();
        if (tier != net.minecraft.world.item.Tiers.IRON && tier != net.minecraft.world.item.Tiers.GOLD
                && tier != net.minecraft.world.item.Tiers.NETHERITE) return false;
        if (stack.isEnchanted() || com.zalvoro.combat.Runes.has(stack)) return false;
        if (stack.getItem() instanceof com.zalvoro.item.gear.RpgWeaponItem rw
                && (rw instanceof com.zalvoro.item.gear.LegendaryWeaponItem
                || !rw.getDef().traits().isEmpty())) return false;
        return true;
    }

    // — The meal: right-click while holding metal to eat it. —

    @SubscribeEvent
    public static void onEatMetal(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        ItemStack stack = event.getItemStack();
        int pts = points(stack);
        // Cheap point lookup first; non-metal or non-Talpian clicks leave the event untouched for
        // normal item use.
        if (pts <= 0 || !isTalpian(p)) return;
        // The hunger: a short per-item lockout so one click eats one item.
        if (p.getCooldowns().isOnCooldown(stack.getItem())) return;

        var data = p.getData(ModAttachments.PLAYER_DATA);
        // Taken before adding the meal so a stage change can be detected and announced once.
        Fur before = Fur.of(data.getMetalDiet());
        Item eaten = stack.getItem();
        // Copied before the shrink so the eat particles still show the item even when the stack is
        // emptied.
        ItemStack crumb = stack.copyWithCount(1);
        // Creative players eat without losing the item but still gain fur points.
        if (!p.getAbilities().instabuild) stack.shrink(1);

        data.addMetalDiet(pts);
        // Food is 2 plus a quarter of the points, capped at 8: a copper ingot (1) gives 2, an iron
        // block (18) gives 6, netherite scrap (12) gives 5, anything of 24 or more gives 8.
        p.getFoodData().eat(Math.min(8, 2 + pts / 4), 0.4F);
        // The lockout is keyed on the item type, so switching to a different metal skips the wait.
        p.getCooldowns().addCooldown(eaten, 12); // ~0.6s per item
        p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.GENERIC_EAT,
                SoundSource.PLAYERS, 1F, 0.7F);
        p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ANVIL_STEP,
                SoundSource.PLAYERS, 0.5F, 1.4F); // iron teeth
        p.serverLevel().sendParticles(new net.minecraft.core.particles.ItemParticleOption(
                        net.minecraft.core.particles.ParticleTypes.ITEM, crumb), p.getX(), p.getEyeY() - 0.2, p.getZ(),
                10, 0.2, 0.1, 0.2, 0.05);

        Fur after = Fur.of(data.getMetalDiet());
        if (after != before) {
            p.sendSystemMessage(Component.translatable("message.zalvoro.fur_grows", after.displayName()
                    .copy().withColor(after.color)).withStyle(net.minecraft.ChatFormatting.GOLD));
            p.serverLevel().sendParticles(net.minecraft.core.particles.ParticleTypes.TOTEM_OF_UNDYING,
                    p.getX(), p.getY() + 1, p.getZ(), 40, 0.5, 0.8, 0.5, 0.3);
        }
        Fur next = after.next();
        p.displayClientMessage(next == null
                ? Component.translatable("message.zalvoro.metal_diet_max", data.getMetalDiet(), after.displayName())
                : Component.translatable("message.zalvoro.metal_diet", data.getMetalDiet(),
                after.displayName(), next.threshold), true);

        // Stats recompute after the diet change so the new stage's armour and ricochet apply at
        // once.
        StatsManager.refresh(p);
        RpgSync.sync(p);
        // Cancelled with CONSUME so the item's own use action does not also run.
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.CONSUME);
    }

    // — Claw-dig: bare hand only, so the speed can't stack on a tool's. —

    private static boolean clawsDig(Player p, BlockState state) {
        // Empty main hand and Talpian only; diamond-tier blocks need Blue fur or better.
        if (!p.getMainHandItem().isEmpty() || !isTalpian(p)) return false;
        if (!state.is(BlockTags.MINEABLE_WITH_PICKAXE) && !state.is(BlockTags.MINEABLE_WITH_SHOVEL))
            return false;
        // Compares power, not the enum, so any coat from Blue up passes the diamond-tier gate.
        return !state.is(BlockTags.NEEDS_DIAMOND_TOOL) || fur(p).power >= Fur.BLUE.power;
    }

    @SubscribeEvent
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        // Only grants harvest where it was refused, never revoking an existing grant.
        if (!event.canHarvest() && clawsDig(event.getEntity(), event.getTargetBlock())) {
            event.setCanHarvest(true);
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player p = event.getEntity();
        if (!clawsDig(p, event.getState())) return;
        // Common gives 6x, Blue 7.5x, Red 10.5x, Gold 12x the original speed.
        float claws = CLAW_DIG + CLAW_DIG_PER_FUR * fur(p).power;
        // Never slower than the speed already set.
        event.setNewSpeed(Math.max(event.getNewSpeed(), event.getOriginalSpeed() * claws));
    }

    /**
     * Talpian riders: while sprinting, exhaustion is reduced by 0.1 every tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        if (p.level().isClientSide || !p.isSprinting()) return;
        if (p.getData(ModAttachments.PLAYER_DATA).passiveSubRace() != SubRace.TALPIAN_RIDER) return;
        var food = p.getFoodData();
        // Clamped at zero so the exhaustion level never goes negative.
        food.setExhaustion(Math.max(0F, food.getExhaustionLevel() - 0.1F));
    }
}
