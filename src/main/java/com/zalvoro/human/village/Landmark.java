package com.zalvoro.human.village;

import com.zalvoro.human.Faction;

/**
 * The optional landmark a human village may place a fixed distance from its centre:
 * <ul>
 *   <li>{@link #NONE}  — a plain village with no landmark;</li>
 *   <li>{@link #ARENA} — a colosseum ({@link ColosseumPiece});</li>
 *   <li>{@link #TOWER} — an archmage tower ({@link ArchmageTowerPiece}).</li>
 * </ul>
 * Only Baharuth villages roll a landmark.
 */
public enum Landmark {
  /** No landmark. */
  NONE,
  /** A colosseum, {@link #ARENA_OFFSET} blocks from the village centre. */
  ARENA,
  /** An archmage tower, {@link #TOWER_OFFSET} blocks from the village centre. */
  TOWER;

  /** Distance in blocks from the village centre to the arena's site. */
  public static final int ARENA_OFFSET = 74;

  /** Distance in blocks from the village centre to the tower's site. */
  public static final int TOWER_OFFSET = 60;

  /** The landmark for a village with this seed and faction. */
  public static Landmark roll(long seed, Faction faction) {
    if (faction != Faction.BAHARUTH) return NONE; // only Baharuth villages get a landmark
    // Uses seed bits from 20 upward, so this split doesn't follow the low bits that may have
    // picked the faction. Values 0 to 49 give ARENA and 50 to 99 give TOWER.
    return Math.floorMod(seed >>> 20, 100) < 50 ? ARENA : TOWER; // even split between arena and tower
  }

  /** The fallback when this landmark's site fails: ARENA ↔ TOWER, NONE stays NONE. */
  public Landmark other() {
    return this == ARENA ? TOWER : this == TOWER ? ARENA : NONE;
  }

  public static Landmark byId(int id) {
    // Any id outside the enum's range falls back to NONE instead of throwing, so stored ids stay
    // readable if constants change.
    return id >= 0 && id < values().length ? values()[id] : NONE;
  }

}
