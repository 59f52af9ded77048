package com.zalvoro.entity;

import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.SubRace;

import javax.annotation.Nullable;

/** Mobs whose textures vary by lineage. */
public interface HasLineage {
  @Nullable
  SubRace getLineage();

  void setLineage(@Nullable SubRace lineage);

  /** Texture folder: empty for the default lineage, otherwise the lineage id plus a slash. */
  static String folder(@Nullable SubRace s) {
    return s == null || LineageTraits.isDefault(s) ? "" : s.id + "/";
  }

  static String folderOf(Object entity) {
    // Anything that isn't a HasLineage gets the default folder.
    return entity instanceof HasLineage h ? folder(h.getLineage()) : "";
  }
}
