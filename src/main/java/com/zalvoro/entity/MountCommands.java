package com.zalvoro.entity;

import net.minecraft.world.entity.player.Player;

/**
 * A mount that can be given commands.
 */
public interface MountCommands {
    /** Follow the rider */
    int FOLLOW = 0;

    /** Stay where it is */
    int STAY = 1;

    /** Wander around */
    int WANDER = 2;

    /**
     * Get the mount's current command
     *
     * @return  FOLLOW, STAY, or WANDER as an int
     */
    int getMountCommand();

    /**
     * Set the mount's command
     *
     * @param command   Command to set on the mount, either FOLLOW, STAY, or
     *                  WANDER
     */
    void setMountCommand(int command);

    /**
     * See whether a player may give orders to this mount.
     *
     * @param rider   The player being checked
     * @return        true if the player may give orders to this mount
     */
    boolean acceptsOrdersFrom(Player rider);
}
