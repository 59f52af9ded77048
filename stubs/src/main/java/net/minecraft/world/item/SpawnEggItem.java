// Stand-in for Minecraft's SpawnEggItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    // Eggs by the entity type they spawn; subclasses whose type comes later put themselves in.
    protected static final Map<EntityType<?>, SpawnEggItem> BY_ID = new IdentityHashMap<>();

    private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
        if (defaultType != null) BY_ID.put(defaultType, this);
    }

    public static SpawnEggItem byId(EntityType<?> type) { return BY_ID.get(type); }

    /**
     * Ignores the stack, unlike the game, which can read another type from its entity data.
     */
    public EntityType<?> getType(ItemStack stack) { return defaultType; }
}
