// Stand-in for the Curios API's SlotContext (the host can't be had here): only what this mod calls, kept plain.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
