// Stand-in for NeoForge's DeferredSpawnEggItem (the host can't be had here): a spawn egg whose entity type is
// resolved when used, not when the item is made.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

public class DeferredSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Properties props) {
        super(null, backgroundColor, highlightColor, props);
        this.typeSupplier = type;
    }

    // Once the type exists, this egg is also found by it.
    @Override
    public EntityType<?> getType(ItemStack stack) {
        EntityType<?> type = typeSupplier.get();
        BY_ID.putIfAbsent(type, this);
        return type;
    }
}
