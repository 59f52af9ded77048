/*
 * Holds one player's RPG state (race, subrace, talent, class, progression, mana, spells, cooldowns
 * and captured doppelganger forms) and converts it to and from an NBT compound. Selections are
 * stored as string ids and resolved through each type's byId on every read, so an empty or unknown
 * id reads back as null. Setters clamp out-of-range values and cascade resets: a race change
 * clears a subrace and talent that no longer fit. An active doppelganger form overrides the
 * reported class, passives and spells. save and load mirror each other key by key, and
 * serializeNBT drops the active-form key, so a reloaded player has no form active.
 */
package com.zalvoro.rpg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/** All per-player RPG progression. */
public class PlayerRpgData implements INBTSerializable<CompoundTag> {
    // --- Character selection ---
    private String race = "";
    private String rpgClass = "";
    private String subRace = "";
    private String talent = "";
    private String valkyrieBranch = "";
    /**
     * setSkinColor and load both clamp anything below -1 up to -1, and setRace or an undead
     * setSubRace reset it here.
     */
    private int skinColor = -1; // -1 = unset
    // --- Progression ---
    private int level = 1;
    private long xp = 0;
    private int skillPoints = 0;
    private int crystalPoints = 0;
    /**
     * An EnumMap, so save writes skills in Skill declaration order; a skill with no entry reads as
     * rank 0.
     */
    private final Map<Skill, Integer> skills = new EnumMap<>(Skill.class);
    // data format version
    private int statsVersion = 2;
    public static final int STATS_VERSION = 2;
    // --- Runtime ---
    private float mana = 50f;
    private long gold = 0;
    private String selectedSpell = "";
    /** Spell quick-slots; empty slot = "". */
    public static final int QUICK_SLOTS = 6;
    /**
     * Its length must equal QUICK_SLOTS, because save, load and setQuickSlot all index 0 to
     * QUICK_SLOTS-1; no element is ever null.
     */
    private final String[] quickSlots = {"", "", "", "", "", ""};
    private int spellTableSeed = 0;
    private int metalDiet = 0;
    private long flyUntil = 0;
    private long venomUntil = 0;
    private boolean welcomed = false;
    private int questsDone = 0;
    /** Intro progress step; -1 by default. */
    private int introStep = -1;
    /**
     * Maps spell id to the absolute game time it is ready again; a missing entry reads as 0,
     * meaning no cooldown.
     */
    private final Map<String, Long> cooldowns = new HashMap<>();
    /**
     * Insertion-ordered, so save writes learned spells in the order they were learned.
     */
    private final Set<String> learnedSpells = new LinkedHashSet<>();
    /** Spell-mimic copies — most recent last, max 3 (replaced oldest-first). */
    private final List<String> copiedSpells = new ArrayList<>();
    /** Learned mimic form ids. */
    private final Set<String> mimicForms = new LinkedHashSet<>();
    /** The active mimic form id; empty = none. */
    private String mimicForm = "";
    /**
     * Enforced only by learnMimicForm; load adds every stored id without the limit.
     */
    public static final int MAX_MIMIC_FORMS = 256;
    /** Doppelganger — the captured forms. */
    private final List<CompoundTag> doppelForms = new ArrayList<>();
    /**
     * Key of the active form, "" for none; it only takes effect while the race is DOPPELGANGER.
     */
    private String doppelActive = "";
    public static final int MAX_DOPPEL_FORMS = 45;
    public static final int MAX_COPIED = 3;

    /** Last mana value sent to the client (-1 forces the first sync). */
    private float lastSentMana = -1f;

    // ── Client-local guild copy ──
    public String clientGuildName = "";
    public String clientGuildRank = "";

    // --- Accessors ---
    @Nullable
    public Race getRace() { return Race.byId(race); }

    /**
     * Re-selecting the same race keeps the skin colour, while any other race, including null,
     * resets it to -1.
     */
    public void setRace(@Nullable Race r) {
        String id = r == null ? "" : r.id;
        if (!id.equals(race)) skinColor = -1; // a different race resets the skin colour
        race = id;
        // a race change invalidates the old subrace/talent
        SubRace s = getSubRace();
        // getSubRace already filters by the new race, so a subrace of the old race comes back null
        // and is wiped together with the talent. For example, switching ELF to DWARF clears an elf
        // subrace.
        if (s == null || s.race != r) { subRace = ""; talent = ""; }
    }

    @Nullable
    public SubRace getSubRace() {
        // A stored id whose race differs from the current race reads as null, so a stale subrace
        // never surfaces.
        SubRace s = SubRace.byId(subRace);
        return s != null && s.race == getRace() ? s : null;
    }

    public void setSubRace(@Nullable SubRace s) {
        String id = s == null ? "" : s.id;
        // Only undead players lose their skin colour on a subrace change; other races keep it.
        if (!id.equals(subRace) && getRace() == Race.UNDEAD) skinColor = -1; // undead subrace change resets the colour
        subRace = id;
        // Talents only count for commoners (see getTalent), so choosing any other subrace, or
        // null, discards the talent.
        if (s != SubRace.COMMONER) talent = "";
    }

    @Nullable
    public Talent getTalent() {
        return getSubRace() == SubRace.COMMONER ? Talent.byId(talent) : null;
    }

    public void setTalent(@Nullable Talent t) { talent = t == null ? "" : t.id; }

    public ValkyrieTraits.Branch getValkyrieBranch() { return ValkyrieTraits.Branch.byId(valkyrieBranch); }

    public void setValkyrieBranch(@Nullable ValkyrieTraits.Branch b) {
        valkyrieBranch = b == null ? "" : b.id;
    }

    public int getSkinColor() { return skinColor; }
    public void setSkinColor(int skinColor) { this.skinColor = Math.max(-1, skinColor); }

    /**
     * The class that drives abilities/menus/theme. An active doppelganger form
     * with a valid class overrides the player's own class; otherwise the own
     * class is reported.
     */
    @Nullable
    public RpgClass getRpgClass() {
        // The form's class wins only if it resolves; a form whose "class" is empty or unknown
        // falls back to the player's own class.
        CompoundTag form = activeDoppelForm();
        if (form != null) {
            RpgClass copied = RpgClass.byId(form.getString("class"));
            if (copied != null) return copied;
        }
        return RpgClass.byId(rpgClass);
    }

    /** The player's own class choice, unaffected by doppelganger copies. */
    @Nullable
    public RpgClass getOwnRpgClass() { return RpgClass.byId(rpgClass); }

    public void setRpgClass(@Nullable RpgClass c) { rpgClass = c == null ? "" : c.id; }

    public boolean hasChosen() {
        // A doppelganger counts as chosen with a race alone; every other race also needs a class,
        // which may come from an active form.
        return getRace() != null && (getRpgClass() != null || getRace() == Race.DOPPELGANGER);
    }

    /** True for a player who picked a race but not yet a class of their own. */
    public boolean needsClass() { return getRace() != null && getOwnRpgClass() == null; }

    public int getLevel() { return level; }
    /**
     * These setters floor their values (level at 1, the rest at 0) and apply no upper limit.
     */
    public void setLevel(int level) { this.level = Math.max(1, level); }

    public long getXp() { return xp; }
    public void setXp(long xp) { this.xp = Math.max(0, xp); }

    public int getSkillPoints() { return skillPoints; }
    public void setSkillPoints(int skillPoints) { this.skillPoints = Math.max(0, skillPoints); }

    public int getCrystalPoints() { return crystalPoints; }
    public void setCrystalPoints(int crystalPoints) { this.crystalPoints = Math.max(0, crystalPoints); }

    public int getSkill(Skill s) { return skills.getOrDefault(s, 0); }
    public void setSkill(Skill s, int rank) { skills.put(s, Math.max(0, rank)); }

    /** Sum of every skill rank. */
    public int totalSkillRanks() {
        int t = 0;
        // Only invested skills have entries, so ranks 3 and 2 in two skills give 5 and an
        // untouched map gives 0.
        for (int v : skills.values()) t += v;
        return t;
    }

    /** Clears all invested skill ranks. */
    public void resetSkills() { skills.clear(); }

    public int getStatsVersion() { return statsVersion; }
    public void setStatsVersion(int statsVersion) { this.statsVersion = statsVersion; }

    public boolean hasLearned(String spellId) { return learnedSpells.contains(spellId); }
    /**
     * Returns false when the spell was already learned, leaving the set unchanged.
     */
    public boolean learn(String spellId) { return learnedSpells.add(spellId); }

    /**
     * A read-only view over the live set, so later learn or forget calls show through it.
     */
    public java.util.Set<String> getLearnedSpells() { return Collections.unmodifiableSet(learnedSpells); }

    public void forget(String spellId) { learnedSpells.remove(spellId); }

    /** Spell-mimic talent only — the copied spells. */
    public List<String> getCopiedSpells() {
        // Copies stay stored when the talent changes but are hidden until the talent is
        // SPELL_MIMIC again.
        return getTalent() == Talent.SPELL_MIMIC ? Collections.unmodifiableList(copiedSpells) : List.of();
    }

    /** Copy a spell — false when it was already copied. */
    public boolean copySpell(String spellId) {
        if (copiedSpells.contains(spellId)) return false;
        // Appends the newest copy, then trims from the front. For example, [a, b, c] plus d
        // becomes [b, c, d].
        copiedSpells.add(spellId);
        while (copiedSpells.size() > MAX_COPIED) copiedSpells.remove(0);
        return true;
    }

    public float getLastSentMana() { return lastSentMana; }
    public void setLastSentMana(float mana) { this.lastSentMana = mana; }

    public float getMana() { return mana; }
    /**
     * Only the lower bound is enforced; no maximum mana is applied here.
     */
    public void setMana(float mana) { this.mana = Math.max(0, mana); }

    public long getGold() { return gold; }
    public void setGold(long gold) { this.gold = Math.max(0, gold); }
    /**
     * A negative amount spends gold and the result floors at 0, so 30 plus -50 leaves 0.
     */
    public void addGold(long amount) { setGold(gold + amount); }

    public String getSelectedSpell() { return selectedSpell; }
    public void setSelectedSpell(String selectedSpell) {
        this.selectedSpell = selectedSpell == null ? "" : selectedSpell;
    }

    // ── Doppelganger — captured forms, one active at a time ──

    public List<CompoundTag> getDoppelForms() { return Collections.unmodifiableList(doppelForms); }

    @Nullable
    public CompoundTag doppelForm(String key) {
        // A linear scan returning the first compound whose "key" matches, or null.
        for (CompoundTag f : doppelForms) if (f.getString("key").equals(key)) return f;
        return null;
    }

    /** Add or refresh a form; false when the form list is full and {@code key} is new. */
    public boolean putDoppelForm(CompoundTag form) {
        // An existing key is replaced in place, keeping its position, even when the list is full;
        // only a new key is refused at 45 forms.
        String key = form.getString("key");
        for (int i = 0; i < doppelForms.size(); i++) {
            if (doppelForms.get(i).getString("key").equals(key)) {
                doppelForms.set(i, form);
                return true;
            }
        }
        if (doppelForms.size() >= MAX_DOPPEL_FORMS) return false;
        doppelForms.add(form);
        return true;
    }

    public boolean removeDoppelForm(String key) {
        return doppelForms.removeIf(f -> f.getString("key").equals(key));
    }

    public String getDoppelActive() { return doppelActive; }
    public void setDoppelActive(@Nullable String key) { this.doppelActive = key == null ? "" : key; }

    @Nullable
    public CompoundTag activeDoppelForm() {
        // Null when no key is set, when the race is not DOPPELGANGER, or when the key no longer
        // matches any stored form, for example after removeDoppelForm.
        return doppelActive.isEmpty() || getRace() != Race.DOPPELGANGER
                ? null : doppelForm(doppelActive);
    }

    /** The active form's spell list. */
    public List<String> getDoppelSpells() {
        CompoundTag f = activeDoppelForm();
        if (f == null) return List.of();
        List<String> out = new ArrayList<>();
        // A missing or non-string "spells" entry yields an empty list, so the result is empty
        // rather than null.
        net.minecraft.nbt.ListTag l = f.getList("spells", net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < l.size(); i++) out.add(l.getString(i));
        return out;
    }

    /** The race whose passives the player currently benefits from. */
    @Nullable
    public Race passiveRace() {
        CompoundTag f = activeDoppelForm();
        if (f == null) return getRace();
        // Lookup order is the explicit "race" field, then the race of the "subrace", then HUMAN
        // for a "player" kind, otherwise null. A present but unknown "race" id gives null without
        // trying the fallbacks.
        if (f.contains("race")) return Race.byId(f.getString("race"));
        // forms without a race field — infer it
        SubRace s = SubRace.byId(f.getString("subrace"));
        if (s != null) return s.race;
        return f.getString("kind").equals("player") ? Race.HUMAN : null;
    }

    /** Own subrace without an active form; otherwise the form's subrace if it fits the passive race, else null. */
    @Nullable
    public SubRace passiveSubRace() {
        if (activeDoppelForm() == null) return getSubRace();
        SubRace s = getDoppelSubRace();
        // For example, a form whose subrace belongs to another race than passiveRace reports no
        // subrace.
        return s != null && s.race == passiveRace() ? s : null;
    }

    /** The class the player uses for abilities and passives. */
    @Nullable
    public RpgClass passiveClass() {
        CompoundTag f = activeDoppelForm();
        // Unlike getRpgClass, an active form's class is used even when it resolves to null, with
        // no fallback to the player's own class.
        return f == null ? getRpgClass() : RpgClass.byId(f.getString("class"));
    }

    // ── Doppel-active accessors — the copied form drives the player ──

    @Nullable
    public SubRace getDoppelSubRace() {
        CompoundTag f = activeDoppelForm();
        return f == null ? null : SubRace.byId(f.getString("subrace"));
    }

    public int getDoppelLevel() {
        CompoundTag f = activeDoppelForm();
        // Returns 0 without an active form or when the form's class is unknown, otherwise the
        // stored "level" (0 if absent).
        return f == null || RpgClass.byId(f.getString("class")) == null
                ? 0 : f.getInt("level");
    }

    // ── Mimic forms — stored by id ──

    public List<String> getMimicForms() { return List.copyOf(mimicForms); }

    public boolean learnMimicForm(String id) {
        // At the cap the add is never attempted; below it, a duplicate id returns false.
        return mimicForms.size() < MAX_MIMIC_FORMS && mimicForms.add(id);
    }

    public boolean knowsMimicForm(String id) { return mimicForms.contains(id); }

    public String getMimicForm() { return mimicForm; }

    public void setMimicForm(@Nullable String id) { this.mimicForm = id == null ? "" : id; }

    // ── Metal diet: cumulative metal points, capped at Integer.MAX_VALUE ──
    public int getMetalDiet() { return metalDiet; }
    public void addMetalDiet(int points) {
        // Negative points count as 0, and the sum is computed in long before capping, so
        // Integer.MAX_VALUE - 5 plus 10 stays at Integer.MAX_VALUE instead of wrapping.
        this.metalDiet = (int) Math.min(Integer.MAX_VALUE, (long) this.metalDiet + Math.max(0, points));
    }

    // ── Spell table seed ──
    public int getSpellTableSeed() { return spellTableSeed; }
    public void setSpellTableSeed(int seed) { this.spellTableSeed = seed; }

    /** Spell id in a quick-slot, or "" when empty. */
    public String getQuickSlot(int slot) {
        // Out-of-range slots read as empty instead of throwing.
        return slot >= 0 && slot < QUICK_SLOTS ? quickSlots[slot] : "";
    }

    /** Set (or clear, with "") a quick-slot — a spell occupies at most one slot. */
    public void setQuickSlot(int slot, String spellId) {
        if (slot < 0 || slot >= QUICK_SLOTS) return;
        String id = spellId == null ? "" : spellId;
        // Clearing the id from every slot first keeps each spell in at most one slot. If slot 4
        // holds "fire", setQuickSlot(1, "fire") empties slot 4 and then fills slot 1; an empty id
        // clears only the target slot.
        if (!id.isEmpty())
            for (int i = 0; i < QUICK_SLOTS; i++)
                if (quickSlots[i].equals(id)) quickSlots[i] = "";
        quickSlots[slot] = id;
    }

    // ── Per-spell cooldowns: absolute game time each spell is ready again ──
    public long getCooldownEnd(String spellId) { return cooldowns.getOrDefault(spellId, 0L); }
    /**
     * Stores the end time as given and overwrites any earlier entry.
     */
    public void setCooldownEnd(String spellId, long gameTime) { cooldowns.put(spellId, gameTime); }
    public void clearCooldowns() { cooldowns.clear(); }

    public long getFlyUntil() { return flyUntil; }
    public void setFlyUntil(long flyUntil) { this.flyUntil = flyUntil; }

    public long getVenomUntil() { return venomUntil; }
    public void setVenomUntil(long venomUntil) { this.venomUntil = venomUntil; }

    public boolean isWelcomed() { return welcomed; }
    public void setWelcomed(boolean welcomed) { this.welcomed = welcomed; }

    public int getQuestsDone() { return questsDone; }
    public void addQuestDone() { questsDone++; }

    /** Current intro step; -1 by default. */
    public int getIntroStep() { return introStep; }
    public void setIntroStep(int step) { this.introStep = step; }

    // --- Persistence ---
    public CompoundTag save() {
        // Writes every persistent field under a fixed key: skills go under "stats" keyed by skill
        // id, and quick slots go as quick0 to quick5. lastSentMana and the client guild fields are
        // not written.
        CompoundTag tag = new CompoundTag();
        tag.putString("race", race);
        tag.putString("class", rpgClass);
        tag.putString("subRace", subRace);
        tag.putString("talent", talent);
        tag.putString("valkyrieBranch", valkyrieBranch);
        tag.putInt("skinColor", skinColor);
        tag.putInt("level", level);
        tag.putLong("xp", xp);
        tag.putInt("skillPoints", skillPoints);
        tag.putInt("crystalPoints", crystalPoints);
        CompoundTag sk = new CompoundTag();
        skills.forEach((s, v) -> sk.putInt(s.id, v));
        tag.put("stats", sk);
        tag.putInt("statsVersion", statsVersion);
        tag.putFloat("mana", mana);
        tag.putLong("gold", gold);
        tag.putString("spell", selectedSpell);
        for (int i = 0; i < QUICK_SLOTS; i++) tag.putString("quick" + i, quickSlots[i]);
        tag.putInt("spellSeed", spellTableSeed);
        tag.putInt("metalDiet", metalDiet);
        tag.putLong("flyUntil", flyUntil);
        tag.putLong("venomUntil", venomUntil);
        tag.putBoolean("welcomed", welcomed);
        tag.putInt("questsDone", questsDone);
        tag.putInt("introStep", introStep);
        CompoundTag cd = new CompoundTag();
        // Every entry is written as a long keyed by spell id, including ones whose time has
        // already passed.
        cooldowns.forEach(cd::putLong);
        tag.put("cooldowns", cd);
        ListTag learned = new ListTag();
        for (String id : learnedSpells) learned.add(StringTag.valueOf(id));
        tag.put("learned", learned);
        ListTag copied = new ListTag();
        for (String id : copiedSpells) copied.add(StringTag.valueOf(id));
        tag.put("copied", copied);
        ListTag forms = new ListTag();
        for (String id : mimicForms) forms.add(StringTag.valueOf(id));
        tag.put("mimicForms", forms);
        tag.putString("mimicForm", mimicForm);
        ListTag doppel = new ListTag();
        doppel.addAll(doppelForms);
        tag.put("doppelForms", doppel);
        tag.putString("doppelActive", doppelActive);
        return tag;
    }

    /**
     * Missing keys fall back to the tag getters' defaults ("", 0, false, empty lists), except
     * skinColor and introStep, which default to -1, statsVersion, which defaults to 0, and level,
     * which is floored at 1.
     */
    public void load(CompoundTag tag) {
        race = tag.getString("race");
        rpgClass = tag.getString("class");
        subRace = tag.getString("subRace");
        talent = tag.getString("talent");
        valkyrieBranch = tag.getString("valkyrieBranch");
        // A stored class id such as "valkyrie_x" becomes VALKYRIE with branch "x", unless a branch
        // was already saved, in which case that branch is kept.
        if (rpgClass.startsWith("valkyrie_")) { // "valkyrie_<branch>" ids map to VALKYRIE plus a branch
            if (valkyrieBranch.isEmpty())
                valkyrieBranch = ValkyrieTraits.Branch.byId(rpgClass.substring("valkyrie_".length())).id;
            rpgClass = RpgClass.VALKYRIE.id;
        }
        skinColor = tag.contains("skinColor") ? Math.max(-1, tag.getInt("skinColor")) : -1;
        level = Math.max(1, tag.getInt("level"));
        xp = tag.getLong("xp");
        skillPoints = tag.getInt("skillPoints");
        crystalPoints = tag.getInt("crystalPoints");
        skills.clear();
        // a missing statsVersion loads as 0
        statsVersion = tag.contains("statsVersion") ? tag.getInt("statsVersion") : 0;
        CompoundTag sk = tag.getCompound("stats");
        for (Skill s : Skill.values()) {
            // Only int-typed entries for known skill ids load; unknown or wrongly typed entries
            // are ignored.
            if (sk.contains(s.id, net.minecraft.nbt.Tag.TAG_INT)) skills.put(s, sk.getInt(s.id));
        }
        mana = tag.getFloat("mana");
        gold = tag.getLong("gold");
        selectedSpell = tag.getString("spell");
        for (int i = 0; i < QUICK_SLOTS; i++) quickSlots[i] = tag.getString("quick" + i);
        metalDiet = tag.getInt("metalDiet");
        spellTableSeed = tag.getInt("spellSeed");
        flyUntil = tag.getLong("flyUntil");
        venomUntil = tag.getLong("venomUntil");
        welcomed = tag.getBoolean("welcomed");
        questsDone = Math.max(0, tag.getInt("questsDone"));
        introStep = tag.contains("introStep") ? tag.getInt("introStep") : -1;
        cooldowns.clear();
        CompoundTag cd = tag.getCompound("cooldowns");
        // Replaces all cooldowns with the stored ones, with no check against the current game
        // time.
        for (String key : cd.getAllKeys()) cooldowns.put(key, cd.getLong(key));
        learnedSpells.clear();
        ListTag learned = tag.getList("learned", net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < learned.size(); i++) learnedSpells.add(learned.getString(i));
        copiedSpells.clear();
        ListTag copied = tag.getList("copied", net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < copied.size(); i++) copiedSpells.add(copied.getString(i));
        mimicForms.clear();
        ListTag forms = tag.getList("mimicForms", net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < forms.size(); i++) mimicForms.add(forms.getString(i));
        mimicForm = tag.getString("mimicForm");
        doppelForms.clear();
        net.minecraft.nbt.ListTag doppel = tag.getList(
                "doppelForms", net.minecraft.nbt.Tag.TAG_COMPOUND);
        // Forms load without the MAX_DOPPEL_FORMS limit that putDoppelForm applies.
        for (int i = 0; i < doppel.size(); i++) doppelForms.add(doppel.getCompound(i));
        doppelActive = tag.getString("doppelActive");
    }

    @Override
    public CompoundTag serializeNBT(net.minecraft.core.HolderLookup.Provider provider) {
        // save() itself still contains "doppelActive"; only this capability serialization path
        // removes it.
        CompoundTag tag = save();
        // the active doppelganger form is not persisted here
        tag.remove("doppelActive");
        return tag;
    }

    @Override
    public void deserializeNBT(net.minecraft.core.HolderLookup.Provider provider, CompoundTag nbt) {
        // Delegates fully to load, which resets every collection before refilling it, so no state
        // from before the load survives.
        load(nbt);
    }
}
