// Stand-in for NeoForge's DamageContainer (the host can't be had here): one hit's damage, its source and the
// reduction modifiers listeners add; the host's damage code reads them back.
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    private final DamageSource source;
    private float newDamage;
    private final Map<Reduction, List<IReductionFunction>> modifiers = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float damage) {
        this.source = source;
        this.newDamage = damage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    public void addModifier(Reduction type, IReductionFunction reductionFunction) {
        modifiers.computeIfAbsent(type, t -> new ArrayList<>()).add(reductionFunction);
    }

    // The host's damage code: the vanilla reduction of one kind, passed through the added modifiers in order.
    public float modifyReduction(Reduction type, float reduction) {
        for (IReductionFunction f : modifiers.getOrDefault(type, List.of())) reduction = f.modify(this, reduction);
        return reduction;
    }

    public enum Reduction {
        MOB_EFFECTS, ARMOR, ENCHANTMENTS, ABSORPTION
    }

    @FunctionalInterface
    public interface IReductionFunction {
        float modify(DamageContainer container, float reductionIn);
    }
}
