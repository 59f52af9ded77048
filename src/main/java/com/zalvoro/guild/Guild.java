package com.zalvoro.guild;

import com.zalvoro.guild.quest.GuildQuest;
import com.zalvoro.guild.quest.MaterialRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * A guild: a treasury plus a roster with ranks, builders, claims, quests,
 * material requests, teams, an emblem, a base and teleporters.
 */
public class Guild {

    /**
     * A guild teleporter stop: a named block position in a dimension.
     */
    public static final class Teleporter {
        public final int id;
        private String name;
        public final ResourceKey<Level> dimension;
        public final BlockPos pos;

        public Teleporter(int id, String name, ResourceKey<Level> dimension, BlockPos pos) {
            this.id = id;
            // A null name becomes "" so callers never see null. setName also strips surrounding
            // whitespace, but the constructor stores the name unstripped.
            this.name = name == null ? "" : name;
            this.dimension = dimension;
            // The position is copied as immutable, so a mutable position passed in cannot move the
            // stop later.
            this.pos = pos.immutable();
        }
        public String getName() { return name; }
        public void setName(String name) { this.name = name == null ? "" : name.strip(); }
    }

    /** Cap on how many log entries we keep (oldest are dropped). */
    public static final int MAX_HISTORY = 200;

    public enum Rank {
        MASTER("master", 2),
        INTENDANT("intendant", 1),
        MEMBER("member", 0);

        public final String id;
        public final int power; // higher = more authority

        Rank(String id, int power) {
            this.id = id;
            this.power = power;
        }

        public Component displayName() {
            return Component.translatable("guild_rank.zalvoro." + id);
        }

        /**
         * An unknown id falls back to MEMBER rather than failing. Loading a bad rank therefore
         * demotes the player instead of dropping him.
         */
        public static Rank byId(String id) {
            // The legacy id "officer" maps to intendant.
            if ("officer".equals(id)) return INTENDANT;
            for (Rank r : values()) if (r.id.equals(id)) return r;
            return MEMBER;
        }
    }

    /** A logged guild event (newest at the end of {@link #history}).
     * {@code balance} is the treasury at the time the event was logged. */
    public record HistoryEntry(long time, HistoryType type, String actor, String target, long amount, long balance) {

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putLong("time", time);
            t.putString("type", type.id);
            t.putString("actor", actor);
            t.putString("target", target);
            t.putLong("amount", amount);
            t.putLong("balance", balance);
            return t;
        }

        static HistoryEntry load(CompoundTag t) {
            return new HistoryEntry(t.getLong("time"), HistoryType.byId(t.getString("type")),
                    t.getString("actor"), t.getString("target"), t.getLong("amount"), t.getLong("balance"));
        }
    }

    public enum HistoryType {
        QUEST_TAX("quest_tax"),
        DEPOSIT("deposit"),
        WITHDRAW("withdraw"),
        GIFT("gift"),
        CLAIM("claim"),
        CLAIM_PURSE("claim_purse"),
        QUEST_POST("quest_post"),
        QUEST_REFUND("quest_refund"),
        QUEST_REWARD("quest_reward"),
        MARKET_TAX("market_tax");

        public final String id;
        HistoryType(String id) { this.id = id; }

        /**
         * An unknown id loads as DEPOSIT.
         */
        public static HistoryType byId(String id) {
            for (HistoryType t : values()) if (t.id.equals(id)) return t;
            return DEPOSIT;
        }
    }

    private final UUID id;
    private final String name;
    private final Map<UUID, Rank> members = new LinkedHashMap<>();
    /** Last-known names, for display when a member is offline. */
    private final Map<UUID, String> memberNames = new LinkedHashMap<>();
    /** Members granted building rights. Managers can always build; this list
     * lets chosen MEMBERS build too without managerial control. */
    private final Set<UUID> builders = new HashSet<>();
    private final List<HistoryEntry> history = new ArrayList<>();
    /** Claimed chunks: dimension -> packed ChunkPos longs. */
    private final Map<ResourceKey<Level>, Set<Long>> claims = new LinkedHashMap<>();
    private long treasury = 0;

    /** The guild's chosen base. Null dimension/pos = not yet set. */
    @Nullable
    private ResourceKey<Level> baseDimension;
    @Nullable
    private BlockPos basePos;

    /** Teleporter stops, at most one per block. */
    private final List<Teleporter> teleporters = new ArrayList<>();
    /** Next teleporter id to hand out (saved). */
    private int nextTeleporterId = 1;
    /** Max teleporters a single guild may place. */
    public static final int MAX_TELEPORTERS = 20;

    /** The guild's quests. */
    private final List<GuildQuest> quests = new ArrayList<>();
    private int nextQuestId = 1;
    /** Open material requests. */
    private final List<MaterialRequest> requests = new ArrayList<>();
    private int nextRequestId = 1;
    /** Guild teams: named sub-groups of members (see {@link Team}). */
    private final List<Team> teams = new ArrayList<>();
    private int nextTeamId = 1;

    /** Emblem: an {@code EMBLEM_SIZE} x {@code EMBLEM_SIZE} grid of palette
     * indices, each 0..{@link #DYES}. */
    public static final int EMBLEM_SIZE = 16;
    public static final int EMBLEM_PIXELS = EMBLEM_SIZE * EMBLEM_SIZE;
    /** Number of dye colors; pixel indices may also equal {@link #DYES}. */
    public static final int DYES = 16;
    /** Pixel indices, each 0..DYES. */
    private byte[] emblem = new byte[EMBLEM_PIXELS];
    /** The badge backdrop color, a dye index 0..DYES-1. */
    private int emblemBackground = 0;

    public Guild(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getTreasury() {
        return treasury;
    }

    public void setTreasury(long treasury) {
        // A negative treasury is clamped to 0.
        this.treasury = Math.max(0, treasury);
    }

    public Map<UUID, Rank> getMembers() {
        return members;
    }

    public byte[] getEmblem() {
        return emblem;
    }

    /** The badge backdrop color (a dye index 0..{@link #DYES}-1). */
    public int getEmblemBackground() {
        return emblemBackground;
    }

    public static boolean validEmblem(byte[] pixels, int background) {
        if (pixels == null || pixels.length != EMBLEM_PIXELS) return false;
        if (background < 0 || background >= DYES) return false;
        // A pixel equal to DYES is allowed, giving DYES + 1 possible values, 0..16. The
        // background, however, must be a real dye, 0..DYES-1.
        for (byte p : pixels) if (p < 0 || p > DYES) return false;
        return true;
    }

    /** Sets the emblem. Rejects malformed input so a bad packet can't
     * corrupt the stored grid. */
    public void setEmblem(byte[] pixels, int background) {
        if (!validEmblem(pixels, background)) return;
        // A copy is stored, so the caller's array cannot alter the emblem later.
        this.emblem = pixels.clone();
        this.emblemBackground = background;
    }

    public String getMemberName(UUID uuid) {
        // For a member with no recorded name, this falls back to the first 8 characters of the
        // UUID string.
        return memberNames.getOrDefault(uuid, uuid.toString().substring(0, 8));
    }

    public void setMember(UUID uuid, String name, Rank rank) {
        members.put(uuid, rank);
        memberNames.put(uuid, name);
        // Managers build freely via their rank, so a stale builder entry is dropped.
        if (rank != Rank.MEMBER) builders.remove(uuid);
    }

    public void removeMember(UUID uuid) {
        members.remove(uuid);
        memberNames.remove(uuid);
        builders.remove(uuid);
        leaveTeam(uuid);
        // A departing member drops out of quests; quests for which dropping
        // him reports true are removed.
        quests.removeIf(q -> q.dropParticipant(uuid));
    }

    public List<Team> getTeams() {
        return teams;
    }

    @Nullable
    public Team getTeam(int id) {
        for (Team t : teams) if (t.getId() == id) return t;
        return null;
    }

    @Nullable
    public Team getTeamOf(UUID player) {
        for (Team t : teams) if (t.isMember(player)) return t;
        return null;
    }

    public Team createTeam(String name, UUID leader) {
        Team t = new Team(nextTeamId++, name, leader);
        teams.add(t);
        return t;
    }

    /** Removes {@code player} from whatever team they're on; the team is
     * disbanded when removing them reports true. */
    public void leaveTeam(UUID player) {
        Team t = getTeamOf(player);
        // The team itself decides, through remove's return value, when it should be disbanded.
        if (t != null && t.remove(player)) teams.remove(t);
    }

    public boolean removeTeam(Team t) {
        return teams.remove(t);
    }

    public List<GuildQuest> getQuests() {
        return quests;
    }

    /** The guild quests a player currently holds, in posting order. */
    public List<GuildQuest> getQuestsOf(UUID player) {
        List<GuildQuest> out = new ArrayList<>();
        for (GuildQuest q : quests) {
            if (q.isTakenBy(player)) out.add(q);
        }
        return out;
    }

    public int nextQuestId() {
        return nextQuestId++;
    }

    @Nullable
    public GuildQuest getQuest(int id) {
        for (GuildQuest q : quests) if (q.getId() == id) return q;
        return null;
    }

    public List<MaterialRequest> getRequests() {
        return requests;
    }

    public int nextRequestId() {
        return nextRequestId++;
    }

    @Nullable
    public MaterialRequest getRequest(int id) {
        for (MaterialRequest r : requests) if (r.getId() == id) return r;
        return null;
    }

    public Rank getRank(UUID uuid) {
        // A non-member also reports MEMBER, so callers must check isMember before trusting the
        // rank.
        return members.getOrDefault(uuid, Rank.MEMBER);
    }

    public boolean isMember(UUID uuid) {
        return members.containsKey(uuid);
    }

    public boolean isManager(UUID uuid) {
        // The isMember check is needed because getRank defaults non-members to MEMBER. Any rank
        // with power of at least INTENDANT counts as a manager.
        return isMember(uuid) && getRank(uuid).power >= Rank.INTENDANT.power;
    }

    /** How many members currently hold exactly this rank. */
    public int countRank(Rank rank) {
        int n = 0;
        for (Rank r : members.values()) if (r == rank) n++;
        return n;
    }

    /** Managers (master/intendants) build freely; a MEMBER builds only if granted. */
    public boolean canBuild(UUID uuid) {
        // The builder set is only honoured while the player is still a member.
        return isManager(uuid) || (isMember(uuid) && builders.contains(uuid));
    }

    /** Whether a member holds the explicit building grant (managers always build). */
    public boolean isBuilder(UUID uuid) {
        return builders.contains(uuid);
    }

    /** Grant or revoke a member's building rights. */
    public void setBuilder(UUID uuid, boolean allowed) {
        // Nothing stops a grant to a manager or a non-member, but canBuild ignores such entries.
        if (allowed) builders.add(uuid);
        else builders.remove(uuid);
    }

    public List<HistoryEntry> getHistory() {
        return history;
    }

    /** Appends a ledger entry (oldest dropped past {@link #MAX_HISTORY}). Call
     * AFTER mutating the treasury so {@code balance} reflects the post-event total. */
    public void log(HistoryType type, String actor, String target, long amount) {
        // The entry records the treasury as it is at this moment, so call this after changing the
        // balance. Entries are removed from the front, keeping the newest MAX_HISTORY entries.
        history.add(new HistoryEntry(System.currentTimeMillis(), type, actor, target, amount, treasury));
        while (history.size() > MAX_HISTORY) history.remove(0);
    }

    /** Claimed chunks: dimension -> packed ChunkPos longs. */
    public Map<ResourceKey<Level>, Set<Long>> getClaims() {
        return claims;
    }

    public int claimCount() {
        int n = 0;
        for (Set<Long> s : claims.values()) n += s.size();
        return n;
    }

    void addClaim(ResourceKey<Level> dim, long chunk) {
        // LinkedHashSet keeps claim order stable across a save and load.
        claims.computeIfAbsent(dim, d -> new LinkedHashSet<>()).add(chunk);
    }

    void removeClaim(ResourceKey<Level> dim, long chunk) {
        Set<Long> set = claims.get(dim);
        if (set != null) {
            set.remove(chunk);
            // A dimension whose last claim is removed loses its entry, so claims never holds an
            // empty set.
            if (set.isEmpty()) claims.remove(dim);
        }
    }

    /** Sets the guild's base (dimension + block). */
    public void setBase(ResourceKey<Level> dimension, BlockPos pos) {
        this.baseDimension = dimension;
        this.basePos = pos;
    }

    public List<Teleporter> getTeleporters() {
        return teleporters;
    }

    @Nullable
    public Teleporter getTeleporter(int id) {
        for (Teleporter t : teleporters) if (t.id == id) return t;
        return null;
    }

    @Nullable
    public Teleporter teleporterAt(ResourceKey<Level> dimension, BlockPos pos) {
        for (Teleporter t : teleporters) if (t.pos.equals(pos) && t.dimension.equals(dimension)) return t;
        return null;
    }

    public boolean isTeleporterAt(ResourceKey<Level> dimension, BlockPos pos) {
        return teleporterAt(dimension, pos) != null;
    }

    /** Registers a teleporter stop (idempotent per block — an existing one at the
     * same spot is returned unchanged). */
    public Teleporter addTeleporter(ResourceKey<Level> dimension, BlockPos pos, String name) {
        Teleporter existing = teleporterAt(dimension, pos);
        if (existing != null) return existing;
        // Ids come from a counter that only goes up, so a removed stop's id is never reused within
        // a run.
        Teleporter t = new Teleporter(nextTeleporterId++, name, dimension, pos);
        teleporters.add(t);
        return t;
    }

    public boolean removeTeleporterAt(ResourceKey<Level> dimension, BlockPos pos) {
        return teleporters.removeIf(t -> t.pos.equals(pos) && t.dimension.equals(dimension));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putString("name", name);
        tag.putLong("treasury", treasury);
        ListTag list = new ListTag();
        members.forEach((uuid, rank) -> {
            CompoundTag m = new CompoundTag();
            m.putUUID("uuid", uuid);
            m.putString("rank", rank.id);
            m.putString("name", getMemberName(uuid));
            m.putBoolean("builder", builders.contains(uuid));
            list.add(m);
        });
        tag.put("members", list);
        ListTag hist = new ListTag();
        for (HistoryEntry e : history) hist.add(e.save());
        tag.put("history", hist);
        ListTag claimList = new ListTag();
        claims.forEach((dim, chunks) -> {
            CompoundTag c = new CompoundTag();
            c.putString("dim", dim.location().toString());
            c.put("chunks", new LongArrayTag(chunks.stream().mapToLong(Long::longValue).toArray()));
            claimList.add(c);
        });
        tag.put("claims", claimList);
        ListTag questList = new ListTag();
        for (GuildQuest q : quests) questList.add(q.save());
        tag.put("quests", questList);
        tag.putInt("nextQuestId", nextQuestId);
        ListTag requestList = new ListTag();
        for (MaterialRequest r : requests) requestList.add(r.save());
        tag.put("requests", requestList);
        tag.putInt("nextRequestId", nextRequestId);
        ListTag teamList = new ListTag();
        for (Team t : teams) teamList.add(t.save());
        tag.put("teams", teamList);
        tag.putInt("nextTeamId", nextTeamId);
        // A clone is written, so later edits to the live grid do not reach the tag.
        tag.putByteArray("emblem", emblem.clone());
        tag.putInt("emblemBg", emblemBackground);
        // The base is written only when both the dimension and the position are set.
        if (baseDimension != null && basePos != null) {
            tag.putString("baseDim", baseDimension.location().toString());
            tag.putIntArray("basePos", new int[]{basePos.getX(), basePos.getY(), basePos.getZ()});
        }
        ListTag tps = new ListTag();
        for (Teleporter t : teleporters) {
            CompoundTag c = new CompoundTag();
            c.putInt("id", t.id);
            c.putString("name", t.getName());
            c.putString("dim", t.dimension.location().toString());
            c.putIntArray("pos", new int[]{t.pos.getX(), t.pos.getY(), t.pos.getZ()});
            tps.add(c);
        }
        tag.put("teleporters", tps);
        tag.putInt("nextTpId", nextTeleporterId);
        return tag;
    }

    public static Guild load(CompoundTag tag) {
        Guild g = new Guild(tag.getUUID("id"), tag.getString("name"));
        g.treasury = tag.getLong("treasury");
        ListTag list = tag.getList("members", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag m = list.getCompound(i);
            UUID uuid = m.getUUID("uuid");
            g.setMember(uuid, m.getString("name"), Guild.Rank.byId(m.getString("rank")));
            // The builder flag is applied after setMember, since setMember clears the builder
            // entry for any rank other than MEMBER. A saved manager with builder=true therefore
            // still loads without a builder entry.
            if (m.getBoolean("builder")) g.builders.add(uuid);
        }
        ListTag hist = tag.getList("history", Tag.TAG_COMPOUND);
        // Load runs in dependency order: members first, because the quest, team and builder
        // filters below test membership against the roster already rebuilt here.
        for (int i = 0; i < hist.size(); i++) g.history.add(HistoryEntry.load(hist.getCompound(i)));
        ListTag claimList = tag.getList("claims", Tag.TAG_COMPOUND);
        for (int i = 0; i < claimList.size(); i++) {
            CompoundTag c = claimList.getCompound(i);
            // A claim entry with an unparsable dimension is skipped whole, along with all its
            // chunks.
            ResourceLocation dim = ResourceLocation.tryParse(c.getString("dim"));
            if (dim == null) continue;
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dim);
            for (long chunk : c.getLongArray("chunks")) g.addClaim(key, chunk);
        }
        ListTag questList = tag.getList("quests", Tag.TAG_COMPOUND);
        for (int i = 0; i < questList.size(); i++) {
            GuildQuest q = GuildQuest.load(questList.getCompound(i));
            // Keep only quests with a known template, a taker, and at least one
            // current member as taker or participant.
            boolean anyMember = g.members.containsKey(q.getTaker());
            for (java.util.UUID p : q.getParticipants()) if (g.members.containsKey(p)) anyMember = true;
            // A quest is dropped if its template no longer resolves, if it has no taker, or if
            // neither the taker nor any participant is still in the guild.
            if (q.template() != null && q.getTaker() != null && anyMember) g.quests.add(q);
        }
        // Both the saved counter and every loaded quest id bound the next id, so a stale or
        // missing counter can never hand out an id already in use. Example: a saved 3 with a
        // loaded quest id 7 gives 8; a missing key reads 0, which becomes 1.
        g.nextQuestId = Math.max(1, tag.getInt("nextQuestId"));
        for (GuildQuest q : g.quests) g.nextQuestId = Math.max(g.nextQuestId, q.getId() + 1);
        ListTag requestList = tag.getList("requests", Tag.TAG_COMPOUND);
        for (int i = 0; i < requestList.size(); i++) {
            MaterialRequest r = MaterialRequest.load(requestList.getCompound(i));
            if (r != null) g.requests.add(r);
        }
        g.nextRequestId = Math.max(1, tag.getInt("nextRequestId"));
        for (MaterialRequest r : g.requests) g.nextRequestId = Math.max(g.nextRequestId, r.getId() + 1);
        ListTag teamList = tag.getList("teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < teamList.size(); i++) {
            Team t = Team.load(teamList.getCompound(i));
            if (t == null) continue;
            // Drop members who have since left the guild; keep the team only if it
            // still has members AND its leader survived.
            for (java.util.UUID m : new ArrayList<>(t.getMembers())) {
                if (!g.members.containsKey(m)) t.remove(m);
            }
            // A team that loses its leader is discarded whole, even if other members remain.
            if (t.size() > 0 && g.members.containsKey(t.getLeader())) g.teams.add(t);
        }
        g.nextTeamId = Math.max(1, tag.getInt("nextTeamId"));
        for (Team t : g.teams) g.nextTeamId = Math.max(g.nextTeamId, t.getId() + 1);
        // Drop participants who are no longer members, then remove quests
        // left without a taker.
        g.quests.removeIf(q -> {
            // The loop iterates over a copy because dropParticipant may change the participant
            // collection during iteration.
            for (java.util.UUID p : new ArrayList<>(q.getParticipants())) {
                if (!g.members.containsKey(p)) q.dropParticipant(p);
            }
            return q.getTaker() == null;
        });
        // setEmblem validates its input, so an emblem with a bad length or an out-of-range value
        // is ignored and the blank default grid stays.
        if (tag.contains("emblem")) g.setEmblem(tag.getByteArray("emblem"), tag.getInt("emblemBg"));
        // Guild base.
        if (tag.contains("baseDim")) {
            ResourceLocation dim = ResourceLocation.tryParse(tag.getString("baseDim"));
            int[] p = tag.getIntArray("basePos");
            // A base with a bad dimension or a position that is not exactly three ints stays
            // unset.
            if (dim != null && p.length == 3) {
                g.baseDimension = ResourceKey.create(Registries.DIMENSION, dim);
                g.basePos = new BlockPos(p[0], p[1], p[2]);
            }
        }
        // Teleporters.
        ListTag tps = tag.getList("teleporters", Tag.TAG_COMPOUND);
        for (int i = 0; i < tps.size(); i++) {
            CompoundTag c = tps.getCompound(i);
            ResourceLocation dim = ResourceLocation.tryParse(c.getString("dim"));
            int[] p = c.getIntArray("pos");
            if (dim == null || p.length != 3) continue;
            // Loaded stops bypass addTeleporter, so the one-per-block rule and MAX_TELEPORTERS are
            // not applied to saved data.
            g.teleporters.add(new Teleporter(c.getInt("id"), c.getString("name"),
                    ResourceKey.create(Registries.DIMENSION, dim), new BlockPos(p[0], p[1], p[2])));
        }
        // The teleporter counter is bounded the same way as the quest counter, by the saved value
        // and by each loaded stop's id + 1.
        g.nextTeleporterId = Math.max(1, tag.getInt("nextTpId"));
        for (Teleporter t : g.teleporters) g.nextTeleporterId = Math.max(g.nextTeleporterId, t.id + 1);
        // Legacy: migrate a single-teleporter save into the list as an unnamed stop.
        if (tag.contains("tpDim")) {
            ResourceLocation dim = ResourceLocation.tryParse(tag.getString("tpDim"));
            int[] p = tag.getIntArray("tpPos");
            if (dim != null && p.length == 3) {
                g.addTeleporter(ResourceKey.create(Registries.DIMENSION, dim), new BlockPos(p[0], p[1], p[2]), "");
            }
        }
        return g;
    }
}
