package com.zalvoro.debug;

import com.zalvoro.entity.CorpseEntity;
import com.zalvoro.magic.Resurrection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The corpse self-test: on an integrated server, once the first player has
 * joined, it lays out on a glass floor a corpse of every mob type that leaves
 * one (each once as spawned and once with a forced enchantment glint), plus
 * two of the player, and labels each of them.
 *
 * Enabled by the system property:
 *
 *   -Dzalvoro.corpseSelfTest=...
 */
public final class CorpseSelfTest {

    private CorpseSelfTest() {}

    /** Value of the system property; the test runs when it is set and not blank. */
    public static final String WORLD = System.getProperty("zalvoro.corpseSelfTest");

    /** -1 until the corpses have been placed; then how many there are. */
    public static volatile int placed = -1;

    /** Each placed corpse's label, by corpse UUID. */
    public static final Map<UUID, String> LABELS = new ConcurrentHashMap<>();

    /** Errors met while placing the corpses. */
    public static final List<String> NOTES = Collections.synchronizedList(new ArrayList<>());

    public static boolean enabled() {
        return WORLD != null && !WORLD.isBlank();
    }

    // Layout of the corpse grid on the glass floor.
    private static final int COLUMNS = 24;
    private static final int SPACING = 3;
    private static final int HALF = 40;

    private static int wait;
    private static int purge;
    private static boolean done;
    private static BlockPos center;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        var server = event.getServer();
        if (server.isDedicatedServer()) return;
        var all = server.getPlayerList().getPlayers();
        if (all.isEmpty()) return;
        ServerPlayer player = all.get(0);

        if (!done) {
            // Counts up once per tick from the first tick with a player, so placement happens on
            // the sixtieth such tick and only once, since done is then set.
            if (++wait < 60) return; // let the world settle first
            done = true;
            place(player.serverLevel(), player);
            // With the post-decrement test, the sweep runs when purge is 400, 390, ... 10, so
            // forty sweeps over about 400 ticks.
            purge = 400; // ticks during which stray entities around the grid get removed
        } else if (purge > 0 && purge-- % 10 == 0) {
            // Every tenth tick, discard anything around the grid that is neither a corpse nor a player.
            var box = new AABB(center).inflate(48.0, 24, 48.0);
            for (var stray : player.serverLevel().getEntities((Entity) null, box,
                    e -> !(e instanceof CorpseEntity) && !(e instanceof Player))) {
                stray.discard();
            }
        }
    }

    private static void place(ServerLevel level, ServerPlayer player) {
        // The floor sits HALF blocks below the build limit, high enough that no terrain interferes
        // and the player can hover 14 blocks above it.
        int floor = level.getMaxBuildHeight() - HALF;
        center = new BlockPos(player.getBlockX(), floor, player.getBlockZ());
        // A glass floor to lay the corpses on.
        for (int dx = -HALF; dx <= HALF; dx++) {
            for (int dz = -HALF; dz <= HALF; dz++) {
                level.setBlock(center.offset(dx, 0, dz), Blocks.GLASS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        player.setGameMode(GameType.CREATIVE);
        player.getAbilities().flying = true;
        player.onUpdateAbilities();
        player.teleportTo(level, center.getX() + 0.5, floor + 14, center.getZ() + 0.5, 0f, 90f);

        int i = 0;
        // Every registered entity type.
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            if (type == EntityType.PLAYER) {
                continue; // players are added separately below
            }
            String id = EntityType.getKey(type).toString();
            // Each mob twice: as spawned, then with a forced glint.
            for (boolean magicked : new boolean[]{false, true}) {
                Entity made;
                try {
                    made = type.create(level);
                } catch (Throwable t) {
                    NOTES.add(id + " : create " + t);
                    // Break rather than continue: a type that cannot be created is not retried for
                    // the glint pass.
                    break;
                }
                if (!(made instanceof Mob living)) {
                    break;
                }
                // Placed before finalizing the spawn, since the difficulty used for equipment is
                // read at the mob's position.
                living.moveTo(x(i), floor + 1, z(i), 0f, 0f);
                // Finalize the spawn the way the world does, so the mob gets its equipment.
                try {
                    EventHooks.finalizeMobSpawn(living, level, level.getCurrentDifficultyAt(living.blockPosition()),
                            MobSpawnType.COMMAND, null);
                } catch (Throwable t) {
                    NOTES.add(id + " : finalizeSpawn " + t);
                }
                // Mobs that leave no corpse are skipped.
                if (!Resurrection.leavesCorpse(living)) {
                    break;
                }
                // Note the mobs whose gear already glints at spawn.
                boolean glinting = false;
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    glinting |= living.getItemBySlot(slot).hasFoil();
                }
                if (magicked) {
                    shine(living);
                }
                // The index advances only when the corpse was actually added, so failed corpses
                // leave no gaps in the grid.
                if (add(level, living, id + (magicked ? " [glint]" : glinting ? " (glinting gear at spawn)" : ""))) {
                    i++;
                }
            }
        }

        // The player, once as is and once with a forced glint.
        if (add(level, player, "player")) {
            i++;
        }
        // The second player corpse is made from the player's current position, so the player is
        // moved onto its grid cell first.
        player.moveTo(x(i), floor + 1, z(i));
        shine(player);
        if (add(level, player, "player [glint]")) {
            i++;
        }

        // Strip the player's gear and put them back above the floor.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            player.setItemSlot(slot, ItemStack.EMPTY);
        }
        player.teleportTo(level, center.getX() + 0.5, floor + 14, center.getZ() + 0.5, 0f, 90f);
        // Published last, so a reader seeing a non-negative count knows all labels are recorded.
        placed = i;
    }

    /** Adds a corpse of the given entity and records its label. */
    private static boolean add(ServerLevel level, LivingEntity dead, String label) {
        try {
            var corpse = CorpseEntity.of(dead);
            // A rejected spawn returns false without a label, so LABELS holds only corpses that
            // entered the world.
            if (!level.addFreshEntity(corpse)) {
                return false;
            }
            LABELS.put(corpse.getUUID(), label);
            return true;
        } catch (Throwable t) {
            NOTES.add(label + " : corpse " + t);
            return false;
        }
    }

    /**
     * Forces the enchantment glint onto everything the entity wears; an empty
     * offhand or head slot is filled first so there is something to shine.
     */
    private static void shine(LivingEntity living) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Works on a copy and sets it back so the change goes through setItemSlot.
            ItemStack wearing = living.getItemBySlot(slot).copy();
            if (wearing.isEmpty() && slot == EquipmentSlot.OFFHAND) {
                wearing = new ItemStack(Items.ENCHANTED_GOLDEN_APPLE);
            }
            if (wearing.isEmpty() && slot == EquipmentSlot.HEAD) {
                wearing = new ItemStack(Items.IRON_HELMET);
            }
            if (!wearing.isEmpty()) {
                wearing.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
                living.setItemSlot(slot, wearing);
            }
        }
    }

    private static double x(int i) {
        // Columns are centred on the player: with 24 columns and spacing 3, index 0 is 36 blocks
        // west of centre and index 23 is 33 blocks east.
        return center.getX() + 0.5 + ((i % COLUMNS) - COLUMNS / 2.0) * SPACING;
    }

    private static double z(int i) {
        // Rows start 4 blocks inside the floor's north edge and step 3 blocks south every 24
        // corpses, e.g. index 50 lies in row 2, 42 blocks south of that edge.
        return center.getZ() + 0.5 - HALF + 4.0 + (i / COLUMNS) * SPACING;
    }
}
