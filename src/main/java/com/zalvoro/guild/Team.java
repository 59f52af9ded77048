package com.zalvoro.guild;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * A hunt team inside a guild: a named group of at most {@link #MAX} members, one of them the
 * leader. Saved with its guild.
 */
public class Team {
    /** Most members a team holds, the leader included. */
    private static final int MAX = 6;

    private final int id;
    private final String name;
    private UUID leader;
    // Insertion order, so rosters list the founder first and then members by joining.
    private final Set<UUID> members = new LinkedHashSet<>();

    /**
     * The leader is always the first member, and counts toward MAX.
     */
    public Team(int id, String name, UUID leader) {
        this.id = id;
        this.name = name;
        this.leader = leader;
        members.add(leader);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UUID getLeader() {
        return leader;
    }

    /** Hands the lead to another member; the old leader stays on the team. */
    public void setLeader(UUID leader) {
        // A leader who wasn't yet a member joins here.
        members.add(leader);
        this.leader = leader;
    }

    /** The members, the leader included; read-only. */
    public Collection<UUID> getMembers() {
        return Collections.unmodifiableSet(members);
    }

    public boolean isMember(UUID player) {
        return members.contains(player);
    }

    public boolean isLeader(UUID player) {
        return leader.equals(player);
    }

    public boolean isFull() {
        return members.size() >= MAX;
    }

    public int size() {
        return members.size();
    }

    /** Adds a member; false when the team is full (or already holds them). */
    public boolean add(UUID player) {
        if (isFull()) return false;
        // The set's add returns false for a duplicate.
        return members.add(player);
    }

    /**
     * Removes a member. Returns true when the team should be disbanded: it is left empty, or the
     * one removed was its leader (a team never goes on without its leader).
     */
    public boolean remove(UUID player) {
        members.remove(player);
        // Removing someone who isn't a member changes nothing. It still reports disband when the
        // team is empty or the one named is the leader.
        return members.isEmpty() || leader.equals(player);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putInt("id", id);
        t.putString("name", name);
        t.putUUID("leader", leader);
        ListTag list = new ListTag();
        for (UUID m : members) {
            CompoundTag c = new CompoundTag();
            c.putUUID("uuid", m);
            list.add(c);
        }
        t.put("members", list);
        return t;
    }

    /** The saved team, or null when the entry has no leader and is unusable. */
    @Nullable
    public static Team load(CompoundTag t) {
        if (!t.hasUUID("leader")) return null;
        // The constructor puts the leader in first. The leader's own entry in the list is then a
        // set duplicate and is ignored.
        Team team = new Team(t.getInt("id"), t.getString("name"), t.getUUID("leader"));
        ListTag list = t.getList("members", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            // Limit kept on load too, so a hand-edited save can't overfill a team.
            if (c.hasUUID("uuid") && !team.isFull()) team.members.add(c.getUUID("uuid"));
        }
        return team;
    }
}
