/*
 * Holds the last guild snapshot the server sent as a single NBT compound and decodes it on demand.
 * Most accessors read their key straight from that tag, so a missing key comes back as the tag
 * default (false, 0, empty string or empty list), and the list accessors build a fresh list of
 * records on every call. apply swaps in a new tag and may stamp a feedback message, while clear
 * resets to an empty tag. Both bump a version counter, so a caller holding the last value it saw
 * can tell that the view changed. The territory map is a flat grid of cells laid out around a
 * center, and cell values of 2 and up point into a list of neighboring guild names.
 */
package com.zalvoro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

/**
 * Read-only client view of the player's guild, synced by the server.
 * Replaced as a whole on each sync.
 */
public final class ClientGuild {
    private ClientGuild() {}

    public record Member(UUID uuid, String name, String rank, boolean builder, boolean online) {}

    public record History(long time, String type, String actor, String target, long amount, long balance) {}

    public record Invite(String guild, String inviter) {}

    /** A fallen guild member and the cost to raise them. */
    public record Fallen(UUID id, String name, int level, String kind, long time, long cost) {}

    /** A pending team invitation. */
    public record TeamInvite(String team, String inviter, int size) {}

    /** A team listing row. */
    public record TeamInfo(String name, int size, String leader) {}

    /** One hunting-team member, as the view carries it. */
    public record TeamMember(UUID uuid, String name, boolean online, int level, boolean near) {}

    /** The player's own team — present iff in one. */
    public record Team(int id, String name, UUID leader, boolean leaderMe,
                       List<TeamMember> members, int hunts) {}

    /**
     * Assigned by reference in apply, so the caller's tag becomes the shared state and any later
     * change to it shows up in every accessor.
     */
    private static CompoundTag view = new CompoundTag();
    @Nullable private static Component message;
    /**
     * Wall-clock millis when the current message was set, read by message() to decide whether it
     * is still shown.
     */
    private static long messageAt;
    /**
     * Bumped on every apply and clear, even when the new tag holds the same content, so a change
     * in version() means "re-read the view" rather than "the data differs".
     */
    private static int version;

    public static void apply(CompoundTag tag, @Nullable Component msg) {
        view = tag;
        // A sync without a message keeps the previous message and its timestamp, so old feedback
        // stays visible until its 8-second window lapses.
        if (msg != null) {
            message = msg;
            messageAt = System.currentTimeMillis();
        }
        version++;
    }

    public static void clear() {
        view = new CompoundTag();
        message = null;
        version++;
    }

    public static int version() { return version; }

    /**
     * An empty tag, from startup or clear(), lacks "inGuild", which separates "not synced yet"
     * from "synced but not in a guild"; inGuild() reads false in both cases.
     */
    public static boolean loaded() { return view.contains("inGuild"); }

    /** Last result message (success/error feedback), shown for a few seconds. */
    @Nullable
    public static Component message() {
        // Visible for 8000 ms after it was set: a message set at 10000 is still returned at 17999
        // and gives null from 18000 on.
        return message != null && System.currentTimeMillis() - messageAt < 8000 ? message : null;
    }

    public static boolean inGuild() { return view.getBoolean("inGuild"); }

    public static long purse() { return view.getLong("purse"); }

    public static long creationCost() { return view.getLong("creationCost"); }

    public static long claimCost() { return view.getLong("claimCost"); }

    public static double tax() { return view.getDouble("tax"); }

    public static int maxIntendants() { return view.getInt("maxIntendants"); }

    public static String name() { return view.getString("name"); }

    public static String rank() { return view.getString("rank"); }

    public static boolean canBuild() { return view.getBoolean("canBuild"); }

    public static long treasury() { return view.getLong("treasury"); }

    public static int claims() { return view.getInt("claims"); }

    public static int teleporters() { return view.getInt("teleporters"); }

    public static boolean isMaster() { return "master".equals(rank()); }

    /** Id of my guild, or null if the view has none. */
    @Nullable
    public static UUID id() {
        // Guarded with hasUUID so that a view without a guild id gives null.
        return view.hasUUID("id") ? view.getUUID("id") : null;
    }

    /** My guild's emblem: 16×16 pixels, blank if missing or malformed. */
    public static byte[] emblem() {
        byte[] px = view.getByteArray("emblem");
        // Any length other than 256, including the empty array a missing key yields, is replaced
        // by a fresh all-zero 256-byte array, so callers can index 0..255 without checking.
        return px.length == 16 * 16 ? px : new byte[16 * 16];
    }

    /** My guild's emblem background color. */
    public static int emblemBackground() { return view.getInt("emblemBg"); }

    /**
     * Managers are the master plus any "intendant"; rank strings are compared exactly.
     */
    public static boolean isManager() { return isMaster() || "intendant".equals(rank()); }

    @Nullable
    public static Invite invite() {
        // Without this check, getCompound would return an empty tag and produce an Invite with
        // empty strings instead of null.
        if (!view.contains("invite")) return null;
        CompoundTag i = view.getCompound("invite");
        return new Invite(i.getString("guild"), i.getString("inviter"));
    }

    public static List<Member> members() {
        List<Member> out = new ArrayList<>();
        ListTag list = view.getList("members", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag m = list.getCompound(i);
            out.add(new Member(m.getUUID("uuid"), m.getString("name"), m.getString("rank"),
                    m.getBoolean("builder"), m.getBoolean("online")));
        }
        return out;
    }

    public static List<Fallen> fallen() {
        List<Fallen> out = new ArrayList<>();
        ListTag list = view.getList("fallen", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag f = list.getCompound(i);
            out.add(new Fallen(f.getUUID("id"), f.getString("name"), f.getInt("level"),
                    f.getString("kind"), f.getLong("time"), f.getLong("cost")));
        }
        return out;
    }

    public static int countRank(String rank) {
        int n = 0;
        // Calls members() and so re-decodes the whole member list each time it is counted.
        for (Member m : members()) if (m.rank().equals(rank)) n++;
        return n;
    }

    public static List<History> history() {
        List<History> out = new ArrayList<>();
        ListTag list = view.getList("history", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            out.add(new History(t.getLong("time"), t.getString("type"), t.getString("actor"),
                    t.getString("target"), t.getLong("amount"), t.getLong("balance")));
        }
        return out;
    }

    // ===== Territory map =====

    public static int mapCenterX() { return view.getCompound("map").getInt("cx"); }

    public static int mapCenterZ() { return view.getCompound("map").getInt("cz"); }

    public static int mapRadius() { return view.getCompound("map").getInt("radius"); }

    /** Value of a map cell around the center (0 outside the map); ≥2 = other
     *  guild (index → {@link #otherGuild}). */
    public static int cell(int dx, int dz) {
        int r = mapRadius();
        int size = r * 2 + 1;
        int[] cells = view.getCompound("map").getIntArray("cells");
        // Cells are stored row by row along z, each row 2r+1 wide, with the center at offset (r,
        // r). For example, with r=2 the rows are 5 wide, and dx=1, dz=-1 gives (−1+2)*5 + (1+2) =
        // 8.
        int idx = (dz + r) * size + (dx + r);
        // Indices outside the array read as 0. This covers a missing map, where getIntArray
        // returns an empty array, and z offsets beyond the radius.
        return idx >= 0 && idx < cells.length ? cells[idx] : 0;
    }

    /** Name of a neighboring guild by its cell value (2+). */
    public static String otherGuild(int cellValue) {
        ListTag names = view.getCompound("map").getList("others", Tag.TAG_STRING);
        // Names are offset by 2 because cell values below 2 mean something else, so value 2 maps
        // to index 0; anything outside the list gives "?".
        int i = cellValue - 2;
        return i >= 0 && i < names.size() ? names.getString(i) : "?";
    }

    // ===== Hunting teams =====

    public static int teamMax() { return Math.max(1, view.getInt("teamMax")); }

    @Nullable
    public static TeamInvite teamInvite() {
        if (!view.contains("teamInvite")) return null;
        CompoundTag i = view.getCompound("teamInvite");
        return new TeamInvite(i.getString("team"), i.getString("inviter"), i.getInt("size"));
    }

    /** Teams listed by the server. */
    public static List<TeamInfo> teams() {
        List<TeamInfo> out = new ArrayList<>();
        ListTag list = view.getList("teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            out.add(new TeamInfo(t.getString("name"), t.getInt("size"), t.getString("leader")));
        }
        return out;
    }

    @Nullable
    public static Team team() {
        // The team key is present only while the player is in a team, so its absence gives null.
        if (!view.contains("team")) return null;
        CompoundTag t = view.getCompound("team");
        List<TeamMember> members = new ArrayList<>();
        net.minecraft.nbt.ListTag list = t.getList("members", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag m = list.getCompound(i);
            members.add(new TeamMember(m.getUUID("uuid"), m.getString("name"),
                    m.getBoolean("online"), m.getInt("level"), m.getBoolean("near")));
        }
        // The leader flag is read from "leader_me", spelled differently from the camel-case keys
        // used elsewhere in the view.
        return new Team(t.getInt("id"), t.getString("name"), t.getUUID("leader"),
                t.getBoolean("leader_me"), members, t.getInt("hunts"));
    }
}
