package com.zalvoro.mixin;

import com.zalvoro.worldgen.StructureRivals;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs every structure's generation-point search through {@link StructureRivals}, which may decide
 * the result itself using the raw point search (generation point filtered by valid biome).
 */
@Mixin(Structure.class)
public abstract class StructureMixin {

    /**
     * This raw, structure-specific point search is reached through the shadow.
     */
    @Shadow
    protected abstract Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context);

    /**
     * The body is a placeholder; calls go to the real static method.
     */
    @Shadow
    private static boolean isValidBiome(Structure.GenerationStub stub, Structure.GenerationContext context) {
        throw new AssertionError();
    }

    @Inject(method = "findValidGenerationPoint", at = @At("HEAD"), cancellable = true)
    private void zalvoro$rivals(Structure.GenerationContext context,
                                    CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir) {
        // The raw search is handed over so the rivals logic can run the biome-checked search
        // itself without recursing into this hook.
        Optional<Structure.GenerationStub> decided =
                StructureRivals.decide((Structure) (Object) this, context, this::zalvoro$raw);
        // Null means no decision. Optional.empty() is a decision and forces "no structure here".
        if (decided != null) cir.setReturnValue(decided);
        // null: no decision - the vanilla search runs
    }

    @Unique
    private Optional<Structure.GenerationStub> zalvoro$raw(Structure.GenerationContext context) {
        return findGenerationPoint(context).filter(s -> isValidBiome(s, context));
    }
}
