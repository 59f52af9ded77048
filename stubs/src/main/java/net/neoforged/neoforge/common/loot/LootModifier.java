// Stand-in for NeoForge's LootModifier (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    // The "conditions" list: the stand-in knows no condition types, so only an empty list decodes; a condition in it
    // fails the modifier's decoding with its type named.
    public static final Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = Codec.of(
            conditions -> List.of(),
            tree -> !(tree instanceof List<?> list) ? DataResult.error(() -> "Not a list of loot conditions: " + tree)
                    : list.isEmpty() ? DataResult.success(new LootItemCondition[0])
                    : DataResult.error(() -> "Loot condition type not supported by the stand-in: "
                            + (list.get(0) instanceof Map<?, ?> c ? c.get("condition") : list.get(0))));

    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditionsIn) {
        this.conditions = conditionsIn;
    }

    protected static <T extends LootModifier> RecordCodecBuilder.P1<T, LootItemCondition[]> codecStart(RecordCodecBuilder.Instance<T> instance) {
        return instance.group(LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(lm -> lm.conditions));
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return generatedLoot;
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
