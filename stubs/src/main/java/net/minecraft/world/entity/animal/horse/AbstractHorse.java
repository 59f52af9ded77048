// Stand-in for Minecraft's AbstractHorse (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal implements OwnableEntity {
    private boolean tamed;
    @Nullable
    private UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public boolean isTamed() { return tamed; }
    public void setTamed(boolean tamed) { this.tamed = tamed; }

    @Nullable
    @Override
    public UUID getOwnerUUID() { return owner; }

    /**
     * This only records the owner and the tamed flag; Minecraft also fires the player's tame
     * advancement trigger and shows heart particles.
     */
    public boolean tameWithName(Player player) {
        this.owner = player.getUUID();
        setTamed(true);
        return true;
    }
}
