// Stand-in for Minecraft's MobEffect (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, AttributeTemplate> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    public boolean isInstantenous() { return false; }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    // Returns false when the effect should end now.
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    public void applyInstantenousEffect(@Nullable Entity source, @Nullable Entity indirectSource, LivingEntity target, int amplifier, double health) {
        applyEffectTick(target, amplifier);
    }

    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeTemplate(id, amount, operation));
        return this;
    }

    public void addAttributeModifiers(AttributeMap map, int amplifier) {
        attributeModifiers.forEach((attribute, template) -> {
            AttributeInstance inst = map.getInstance(attribute);
            if (inst != null) {
                inst.removeModifier(template.id());
                inst.addPermanentModifier(template.create(amplifier));
            }
        });
    }

    public void removeAttributeModifiers(AttributeMap map) {
        attributeModifiers.forEach((attribute, template) -> {
            AttributeInstance inst = map.getInstance(attribute);
            if (inst != null) inst.removeModifier(template.id());
        });
    }

    // "effect.<namespace>.<path>" from the registry name.
    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.MOB_EFFECT.getKey(this);
        // An unregistered effect gets "effect.unregistered" here, where Minecraft's
        // Util.makeDescriptionId yields "effect.unregistered_sadface"; Minecraft also caches the
        // id after its first lookup instead of querying the registry each call.
        return key == null ? "effect.unregistered" : "effect." + key.getNamespace() + "." + key.getPath();
    }

    public Component getDisplayName() {
        return Component.translatable(getDescriptionId());
    }

    record AttributeTemplate(ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        AttributeModifier create(int amplifier) {
            return new AttributeModifier(id, amount * (amplifier + 1), operation);
        }
    }
}
