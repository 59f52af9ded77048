package com.zalvoro.guild.quest;

import com.zalvoro.guild.TeamManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * A live (taken) board quest. Solo contracts bind to one taker; team contracts hold a
 * participant list instead.
 */
public class GuildQuest {
    private final int id;
    private final String templateId;
    @Nullable private UUID taker;
    private int[] progress;
    /**
     * Non-empty participants make this a team contract; isTeam and save both depend on that.
     */
    private final List<UUID> participants = new ArrayList<>(); // team contracts; empty = solo
    private String teamName = "";
    private int teamSize = 1;
    private int wave; // current wave index, 0-based
    /**
     * Any positive level also replaces the template's reward and XP with level-scaled values.
     */
    private int bountyLevel; // a godkin bounty's level; 0 for every other contract

    public GuildQuest(int id, String templateId, @Nullable UUID taker) {
        this.id = id;
        this.templateId = templateId;
        this.taker = taker;
        GuildQuestCatalog.Template t = template();
        // An unknown template gives an empty progress array, and every completion check then fails
        // or returns zero.
        progress = new int[t == null ? 0 : t.targets().size()];
    }

    public int getId() { return id; }
    public String getTemplateId() { return templateId; }
    @Nullable public UUID getTaker() { return taker; }
    public int[] getProgress() { return progress; }

    /** The contract's reward — a bounty's level sets its own purse. */
    public long getReward() { return bountyLevel > 0 ? GodkinBounty.reward(bountyLevel)
            : (template() == null ? 0 : template().reward()); }
    /** The contract's XP — level-scaled for a bounty, otherwise the template's. */
    public long getXp() { return bountyLevel > 0 ? GodkinBounty.xp(bountyLevel)
            : (template() == null ? 0 : template().xp()); }
    public int getBountyLevel() { return bountyLevel; }
    /**
     * Negative levels are stored as 0, which turns off the bounty reward and XP.
     */
    public void setBountyLevel(int level) { bountyLevel = Math.max(0, level); }
    @Nullable public GuildQuestCatalog.Template template() { return GuildQuestCatalog.get(templateId); }

    /** Solo takers and team members alike may play/resolve this contract. */
    public boolean isTakenBy(UUID player) { return player.equals(taker) || participants.contains(player); }

    // ---- Team contracts ----
    public boolean isTeam() { return !participants.isEmpty(); }
    public List<UUID> getParticipants() { return participants; }
    public String getTeamName() { return teamName; }
    /**
     * Never below 1, so goal scaling always has a headcount to use.
     */
    public int getTeamSize() { return Math.max(1, teamSize); }

    /** Turn the contract into a team contract with a fixed headcount. */
    public void setTeam(String name, List<UUID> members) {
        participants.clear();
        participants.addAll(members);
        teamName = name == null ? "" : name;
        // The headcount is fixed at accept time and is not lowered when a participant leaves.
        teamSize = Math.max(1, members.size());
    }

    /** Removes a participant. Returns true once no one holds the contract any more; if the taker
     *  left, the next participant becomes taker. {@code teamSize} keeps the accept-time headcount. */
    public boolean dropParticipant(UUID player) {
        // On a solo contract nothing changes; it just reports whether the leaver was the taker.
        if (participants.isEmpty()) return player.equals(taker);
        participants.remove(player);
        if (participants.isEmpty()) { taker = null; return true; }
        // The taker is handed to whoever is now first in the participant list.
        if (player.equals(taker)) taker = participants.get(0);
        return false;
    }

    /** How many of target {@code i} must be put down: scaled by team size unless the target is unique. */
    public int goal(int i) {
        GuildQuestCatalog.Template t = template();
        if (t == null || i < 0 || i >= t.targets().size()) return 0;
        GuildQuestCatalog.Target target = t.targets().get(i);
        int base = target.count();
        return GuildQuestCatalog.unique(target) ? base : TeamManager.scaledCount(base, getTeamSize());
    }

    // ---- Finite waves ----
    public int getWave() { return wave; }
    public void setWave(int wave) { this.wave = Math.max(0, wave); }

    /** A wave clears once every target it demands is at its (party-scaled) goal. */
    public boolean waveComplete(int[] targets) {
        // Wave indices past the progress array count as unfinished, not as errors.
        for (int i : targets) if (i >= progress.length || progress[i] < goal(i)) return false;
        return true;
    }

    /** Every target of the contract met. */
    public boolean huntComplete() {
        GuildQuestCatalog.Template t = template();
        if (t == null) return false;
        for (int i = 0; i < t.targets().size(); i++)
            if (i >= progress.length || progress[i] < goal(i)) return false;
        return true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", id);
        tag.putString("template", templateId);
        if (taker != null) tag.putUUID("taker", taker);
        tag.putIntArray("progress", progress);
        if (wave > 0) tag.putInt("wave", wave);
        if (bountyLevel > 0) tag.putInt("bounty", bountyLevel);
        if (!participants.isEmpty()) {
            ListTag list = new ListTag();
            for (UUID p : participants) { CompoundTag t = new CompoundTag(); t.putUUID("uuid", p); list.add(t); }
            tag.put("participants", list);
            tag.putString("teamName", teamName);
            tag.putInt("teamSize", teamSize);
        }
        // Format marker written into the tag; load does not read it.
        tag.putInt("v", 3);
        return tag;
    }

    public static GuildQuest load(CompoundTag tag) {
        GuildQuest q = new GuildQuest(tag.getInt("id"), tag.getString("template"),
                tag.hasUUID("taker") ? tag.getUUID("taker") : null);
        int[] saved = tag.getIntArray("progress");
        // Only overlapping entries are copied, so a template whose target count changed loads
        // without index errors.
        for (int i = 0; i < Math.min(saved.length, q.progress.length); i++) q.progress[i] = saved[i];
        q.wave = Math.max(0, tag.getInt("wave"));
        q.bountyLevel = Math.max(0, tag.getInt("bounty"));
        // Type 10 is a compound tag; entries missing a uuid are skipped.
        ListTag list = tag.getList("participants", 10);
        for (int i = 0; i < list.size(); i++)
            if (list.getCompound(i).hasUUID("uuid")) q.participants.add(list.getCompound(i).getUUID("uuid"));
        q.teamName = tag.getString("teamName");
        // A missing teamSize reads as 0 and is raised to 1.
        q.teamSize = Math.max(1, tag.getInt("teamSize"));
        // A team contract's taker is always one of its participants.
        if (!q.participants.isEmpty() && (q.taker == null || !q.participants.contains(q.taker)))
            q.taker = q.participants.get(0);
        return q;
    }
}
