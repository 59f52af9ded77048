package com.zalvoro.rpg;

import com.zalvoro.item.gear.OldArmorItem;
import com.zalvoro.item.gear.OldArmorKind;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.registry.ModAttachments;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;

/**
 * Racial passives that do not fit a single item or mob hook:
 * <ul>
 *   <li>Four arms for elytrians and insectoids.</li>
 *   <li>Spear detection.</li>
 *   <li>Troll regeneration — a slow heal while not burning, scaled on max HP.</li>
 *   <li>Ophidian metal ban — metal armor is taken off, and cold slows them.</li>
 * </ul>
 */
public final class RaceTraits {
    private RaceTraits() {}

    public static final int HEAT_SENSE_RADIUS = 20;
    public static final int HEAT_SENSE_LIGHT = 7;
    public static final float SPEAR_BONUS = 0.15F;
    public static final int VENOM_TICKS = 60;
    /** Troll regen: fraction of max HP healed per heal (every 20 ticks). */
    public static final float TROLL_REGEN = 0.02F;
    /** War-trolls regenerate at 85% of the normal rate. */
    public static final float WAR_TROLL_REGEN = 0.85F;
    /** Ticks a troll must be free of fire before regeneration resumes. */
    public static final int TROLL_FIRE_LOCK = 100;
    private static final String LAST_FIRE = "ogr_last_fire";

    @net.neoforged.bus.api.SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        var p = event.getEntity();
        // Server only, and only every 10 ticks, to keep the per-tick cost low.
        if (p.level().isClientSide || p.tickCount % 10 != 0) return;
        var race = p.getData(ModAttachments.PLAYER_DATA).passiveRace();
        // Troll regeneration — out of direct fire, below max HP.
        if (race == Race.TROLL && p.isAlive()) {
            if (p.isOnFire()) {
                // Stored in persistent data as game time, so the lock survives across ticks
                // without an extra field and reads right after a logout.
                p.getPersistentData().putLong(LAST_FIRE, p.level().getGameTime());
            } else if (p.tickCount % 20 == 0
                    && p.level().getGameTime() - p.getPersistentData().getLong(LAST_FIRE) > TROLL_FIRE_LOCK
                    && p.getHealth() < p.getMaxHealth()) {
                var sub = p.getData(ModAttachments.PLAYER_DATA).passiveSubRace();
                // Example: 40 max HP heals 0.8 per pulse, a war-troll 0.68.
                p.heal(p.getMaxHealth() * TROLL_REGEN * (sub == SubRace.WAR_TROLL ? WAR_TROLL_REGEN : 1F));
            }
        }
        // Ophidian metal ban — strip any metal worn back into the inventory, or drop it.
        if (race != Race.OPHIDIAN || p.isCreative() || p.isSpectator()) return;
        for (var slot : new net.minecraft.world.entity.EquipmentSlot[] {
                net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET}) {
            var worn = p.getItemBySlot(slot);
            if (!worn.isEmpty() && metalArmor(worn)) {
                p.setItemSlot(slot, ItemStack.EMPTY);
                // A full inventory drops the piece, so the armor is never lost.
                if (!p.getInventory().add(worn)) p.drop(worn, false);
                p.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.zalvoro.ophidian_no_metal"), true);
            }
        }
        // Cold slows ophidians.
        if (cold(p)) p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 40, 0, true, false, true));
    }

    /** Cold: in powder snow, or in a biome cold enough to snow. */
    public static boolean cold(net.minecraft.world.entity.LivingEntity e) {
        var pos = e.blockPosition();
        // Checks the flag and the block at the feet, covering either way of being in powder snow.
        return e.isInPowderSnow || e.level().getBlockState(pos).is(net.minecraft.world.level.block.Blocks.POWDER_SNOW)
                || e.level().getBiome(pos).value().coldEnoughToSnow(pos);
    }

    /** Elytrian and insectoid players have four arms. */
    public static boolean fourArms(@javax.annotation.Nullable net.minecraft.world.entity.LivingEntity e) {
        if (e instanceof net.minecraft.world.entity.player.Player pl) {
            var r = pl.getData(ModAttachments.PLAYER_DATA).passiveRace();
            return r == Race.ELYTRIAN || r == Race.INSECTOID;
        }
        return false;
    }


    public static boolean spear(ItemStack s) {
        // Tridents count as spears.
        if (s.getItem() instanceof net.minecraft.world.item.TridentItem) return true;
        return s.getItem() instanceof RpgWeaponItem w && w.getDef().style() == WeaponDef.Style.SPEAR;
    }

    /** Metal armor — metal RPG sets, non-leather old armor, vanilla iron/chain/gold/netherite. */
    public static boolean metalArmor(ItemStack s) {
        if (s.getItem() instanceof RpgArmorItem r) return r.getSet().metal();
        if (s.getItem() instanceof OldArmorItem o) return o.getKind() != OldArmorKind.LEATHER;
        if (s.getItem() instanceof ArmorItem v) {
            var mat = v.getMaterial();
            // Leather, turtle and any other vanilla material count as non-metal.
            return mat.equals(ArmorMaterials.IRON) || mat.equals(ArmorMaterials.CHAIN) || mat.equals(ArmorMaterials.GOLD)
                    || mat.equals(ArmorMaterials.NETHERITE);
        }
        return false;
    }
}
