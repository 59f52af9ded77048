/*
 * Lets a guild master claim the settlement structure they stand in and makes its uncontrolled
 * residents friendly with entities controlled by that guild's members. `proclaim` finds the
 * structure through `settlementAt`, records it in the world-saved `Data` under the settlement key
 * and tags the residents already inside. Afterwards every target change passes through `onTarget`,
 * which asks `allied` in both directions. `allyGuild` then reads the key cached on the entity or,
 * failing that, searches the saved boxes by position. Each conquest lives only in `Data.entries`,
 * so nothing is allied until a proclamation has been saved there.
 */
package com.zalvoro.guild;

import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.human.FactionMember;
import com.zalvoro.human.HumanCommonerEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.map.MapService;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.tribe.TribeMember;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Conquests. A guild master proclaims a settlement, and its uncontrolled folk become
 * allies of the entities controlled by that guild's members: neither side targets the other.
 */
public final class ConquestDecrees {

    /** What one proclamation costs. */
    public static final long PRICE = 20_000L;
    /** How far around a settlement's bounding box still counts as part of it. */
    public static final int MARGIN = 16;

    /**
     * Key in an entity's persistent data holding the settlement key it belongs to, so later checks
     * can skip the box search.
     */
    private static final String TAG = "zalvoro.conquest";

    private ConquestDecrees() {}

    /* ------------------------------------------------ settlements */

    /** Map categories that count as settlements. */
    private static final Set<String> SETTLEMENTS = Set.of(
            "village", "castle", "lizard_village", "dwarf_hold",
            "elf_city", "lycan_village");

    /**
     * `key` is the structure id, "@", and the packed start-chunk long, so it names one structure
     * instance; `dim` is the dimension location as a string.
     */
    public record Settlement(String key, String id, String category, String dim, BoundingBox box) {
        /**
         * Only the category feeds the name, so two villages read the same.
         */
        public Component name() {
            return Component.translatable("map.zalvoro.place." + category);
        }
    }

    /** Every conquered settlement and the guild that holds it, saved with the world. */
    public static final class Data extends SavedData {

        /**
         * Stored in the overworld's data storage, so this one map holds conquests for every
         * dimension.
         */
        private static final String NAME = "zalvoro_conquests";

        /** {@link Settlement#key} → the conquered land. */
        private final Map<String, Entry> entries = new LinkedHashMap<>();

        /**
         * `guild` may point at a guild that no longer exists; readers check it through
         * `GuildSavedData.getGuild`.
         */
        record Entry(Settlement place, UUID guild) {}

        public static Data get(MinecraftServer server) {
            // Loads the saved entries on first access, or starts from an empty map when none were
            // saved.
            return server.overworld().getDataStorage().computeIfAbsent(
                    new Factory<>(Data::new, Data::load), NAME);
        }

        @Nullable
        Entry at(String dim, BlockPos pos) {
            // Linear scan in insertion order, so where margins overlap the earliest conquest wins.
            // A box spanning x 100..150 matches any x from 84 to 166, since both bounds are
            // inclusive.
            for (Entry e : entries.values()) {
                if (e.place.dim().equals(dim) && e.place.box().inflatedBy(MARGIN).isInside(pos)) return e;
            }
            return null;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // Each entry becomes one compound; the box is six ints, the min corner then the max
            // corner.
            ListTag list = new ListTag();
            for (Entry e : entries.values()) {
                CompoundTag t = new CompoundTag();
                Settlement s = e.place;
                t.putString("key", s.key());
                t.putString("id", s.id());
                t.putString("category", s.category());
                t.putString("dim", s.dim());
                t.putIntArray("box", new int[]{s.box().minX(), s.box().minY(), s.box().minZ(),
                        s.box().maxX(), s.box().maxY(), s.box().maxZ()});
                t.putUUID("guild", e.guild);
                list.add(t);
            }
            tag.put("alliances", list);
            return tag;
        }

        static Data load(CompoundTag tag, HolderLookup.Provider registries) {
            Data d = new Data();
            ListTag list = tag.getList("alliances", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                int[] b = t.getIntArray("box");
                // A malformed entry is skipped instead of failing the whole load; a repeated key
                // overwrites the earlier entry.
                if (b.length != 6 || !t.hasUUID("guild")) continue;
                Settlement s = new Settlement(t.getString("key"), t.getString("id"), t.getString("category"),
                        t.getString("dim"), new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]));
                d.entries.put(s.key(), new Entry(s, t.getUUID("guild")));
            }
            return d;
        }
    }

    /** The settlement category of a structure id, or null when it is not a settlement. */
    @Nullable
    public static String settlementCategory(ResourceLocation id) {
        // Any id ending in "_camp" is returned before the set check, so camps count as settlements
        // whatever the map category says.
        if (id.getPath().endsWith("_camp")) return "tribe_camp";
        String c = MapService.category(id);
        return SETTLEMENTS.contains(c) ? c : null;
    }

    /**
     * The settlement whose bounding box, widened by {@link #MARGIN}, contains {@code pos},
     * found through the structure references of the loaded chunks around it.
     */
    @Nullable
    public static Settlement settlementAt(ServerLevel level, BlockPos pos) {
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        String dim = level.dimension().location().toString();
        // Searches the 3x3 chunks around `pos`. Because the margin is one chunk wide, a box whose
        // pieces sit in a neighbouring chunk can still reach `pos`.
        ChunkPos c = new ChunkPos(pos);
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                // `getChunkNow` yields null for unloaded chunks, so the search never loads terrain
                // and can miss a settlement whose chunks are not loaded.
                LevelChunk here = level.getChunkSource().getChunkNow(c.x + dx, c.z + dz);
                if (here == null) continue;
                for (Map.Entry<Structure, LongSet> ref : here.getAllReferences().entrySet()) {
                    ResourceLocation id = registry.getKey(ref.getKey());
                    String category = id == null ? null : settlementCategory(id);
                    if (category == null) continue;
                    // Each reference is the packed position of the structure's start chunk,
                    // unpacked with `ChunkPos.getX`/`getZ`; that chunk must also be loaded.
                    for (long startPos : ref.getValue()) {
                        LevelChunk startChunk = level.getChunkSource().getChunkNow(
                                ChunkPos.getX(startPos), ChunkPos.getZ(startPos));
                        if (startChunk == null) continue;
                        StructureStart start = startChunk.getStartForStructure(ref.getKey());
                        // An invalid start means no structure was actually placed there.
                        if (start == null || !start.isValid()) continue;
                        BoundingBox box = start.getBoundingBox();
                        if (!box.inflatedBy(MARGIN).isInside(pos)) continue;
                        // The first matching start is returned; when several match, which one wins
                        // depends on the iteration order of the references.
                        return new Settlement(id + "@" + startPos, id.toString(), category, dim, box);
                    }
                }
            }
        }
        return null;
    }

    /* ---------------------------------------- the sweep & cheer */

    /** Settlement folk: living, non-player residents of the listed kinds that nobody controls. */
    public static boolean folk(@Nullable Entity e) {
        // Players never count, whatever else they are.
        if (!(e instanceof LivingEntity) || e instanceof Player) return false;
        boolean folk = e instanceof HumanGuardEntity || e instanceof HumanCommonerEntity
                || e instanceof MerchantEntity || e instanceof AbstractVillager
                || e instanceof IronGolem
                || e instanceof DwarfEntity
                || e instanceof ElfEntity
                || e instanceof LizardmanEntity
                || e instanceof TribeMember
                || e instanceof LycanthropeEntity
                || e instanceof FactionMember;
        // Anything with a controller is excluded, so controlled creatures of these kinds are not
        // folk.
        return folk && AllyUtil.controllerId(e) == null;
    }

    /** The guild whose standard flies over {@code entity}'s land, if any. */
    @Nullable
    public static UUID allyGuild(ServerLevel level, Entity entity) {
        Data data = Data.get(level.getServer());
        // With no conquests at all this returns before touching the entity's data.
        if (data.entries.isEmpty() || !folk(entity)) return null;
        String key = entity.getPersistentData().getString(TAG);
        // `getString` yields an empty string for a missing key, which means the entity has not
        // been tagged yet.
        Data.Entry entry = key.isEmpty() ? null : data.entries.get(key);
        // A cached key whose entry is gone also lands here and falls back to the position search.
        if (entry == null) {
            entry = data.at(level.dimension().location().toString(), entity.blockPosition());
            if (entry == null) return null;
            // Once tagged, the entity keeps this land's alliance wherever it walks, because the
            // cached key is used without any position check.
            entity.getPersistentData().putString(TAG, entry.place.key());
        }
        // A land whose guild no longer exists has no ally.
        return GuildSavedData.get(level.getServer()).getGuild(entry.guild) == null ? null : entry.guild;
    }

    private static boolean ofGuild(ServerLevel level, UUID guild, Entity other) {
        // The other entity's controller is mapped to the guild it belongs to; uncontrolled
        // entities never match.
        UUID controller = AllyUtil.controllerId(other);
        if (controller == null) return false;
        Guild g = GuildSavedData.get(level.getServer()).getGuildOf(controller);
        return g != null && g.getId().equals(guild);
    }

    /** Whether either entity is folk allied with the guild whose member controls the other. */
    public static boolean allied(ServerLevel level, Entity a, Entity b) {
        // Checked both ways, since either the attacker or the target may be the folk.
        if (Data.get(level.getServer()).entries.isEmpty()) return false;
        UUID ga = allyGuild(level, a);
        if (ga != null && ofGuild(level, ga, b)) return true;
        UUID gb = allyGuild(level, b);
        return gb != null && ofGuild(level, gb, a);
    }

    /** Allies do not target each other. */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewAboutToBeSetTarget();
        // A cleared target (null) is never blocked, and the check runs only server-side.
        if (target == null || !(event.getEntity().level() instanceof ServerLevel level)) return;
        if (allied(level, event.getEntity(), target)) event.setCanceled(true);
    }

    /* ----------------------------------- the proclamation */

    /**
     * Declares the settlement the player stands in an ally of their guild. Only the guild
     * master may do so; the decree stack is not touched here.
     */
    public static boolean proclaim(ServerPlayer player, ItemStack decree) {
        MinecraftServer server = player.server;
        GuildSavedData guilds = GuildSavedData.get(server);
        Guild guild = guilds.getGuildOf(player.getUUID());
        if (guild == null) {
            fail(player, "message.zalvoro.decree.no_guild");
            return false;
        }
        // Membership is checked before rank, so a player without a guild gets the no-guild message
        // rather than the leader-only one.
        if (guild.getRank(player.getUUID()) != Guild.Rank.MASTER) {
            fail(player, "message.zalvoro.decree.leader_only");
            return false;
        }

        ServerLevel level = player.serverLevel();
        // The settlement is looked up at the player's own block position.
        Settlement place = settlementAt(level, player.blockPosition());
        if (place == null) {
            fail(player, "message.zalvoro.decree.no_settlement");
            return false;
        }

        Data data = Data.get(server);
        Data.Entry current = data.entries.get(place.key());
        // An entry whose guild has vanished yields no holder, so another guild may proclaim over
        // it and the `put` below replaces it.
        Guild holder = current == null ? null : guilds.getGuild(current.guild);
        // A settlement held by an existing guild cannot be proclaimed again.
        if (holder != null) {
            // The holder is compared by identity against the player's guild.
            if (holder == guild) fail(player, "message.zalvoro.decree.already_ours", place.name());
            else fail(player, "message.zalvoro.decree.taken", place.name(), holder.getName());
            return false;
        }

        data.entries.put(place.key(), new Data.Entry(place, guild.getId()));
        // Marks the saved data dirty so the new conquest is written with the world.
        data.setDirty();

        // Tag the folk already in the area right away.
        AABB area = AABB.of(place.box()).inflate(MARGIN);
        // Folk inside the box widened by the margin are tagged at once, replacing any key they
        // held from an overlapping conquest.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, area, ConquestDecrees::folk)) {
            e.getPersistentData().putString(TAG, place.key());
            // And make them drop any target controlled by this guild.
            if (e instanceof Mob mob && mob.getTarget() != null
                    && ofGuild(level, guild.getId(), mob.getTarget())) {
                // Clearing the target directly does not pass through `onTarget`, so it happens
                // here.
                mob.setTarget(null);
            }
        }

        // A null player argument sends the sound to every nearby player, the proclaimer included.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.0f, 0.8f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                player.getX(), player.getY(1.0), player.getZ(), 40, 1.5, 1.0, 1.5, 0.1);

        Component news = Component.translatable("message.zalvoro.decree.proclaimed",
                player.getDisplayName(), place.name(), guild.getName()).withStyle(ChatFormatting.GOLD);
        // Only members online now get the news; nothing is queued for offline members.
        for (UUID member : guild.getMembers().keySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(member);
            if (p != null) p.sendSystemMessage(news);
        }
        return true;
    }

    private static void fail(ServerPlayer player, String key, Object... args) {
        // Failures appear on the action bar, not in chat.
        player.displayClientMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED), true);
    }
}
