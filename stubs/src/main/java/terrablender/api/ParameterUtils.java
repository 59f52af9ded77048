// Stand-in for the TerraBlender API's ParameterUtils (the host can't be had here): the climate bands this mod names.
package terrablender.api;

import net.minecraft.world.level.biome.Climate;

public class ParameterUtils {
    /**
     * Only the bands named here exist; TerraBlender's enums hold every band of each climate
     * parameter.
     */
    public enum Temperature {
        COOL(-0.45F, -0.15F), NEUTRAL(-0.15F, 0.2F);

        private final Climate.Parameter parameter;

        Temperature(float min, float max) {
            this.parameter = Climate.Parameter.span(min, max);
        }

        public Climate.Parameter parameter() {
            return parameter;
        }

        public static Climate.Parameter span(Temperature min, Temperature max) {
            return new Climate.Parameter(min.parameter.min(), max.parameter.max());
        }
    }

    public enum Humidity {
        DRY(-0.35F, -0.1F), WET(0.1F, 0.3F);

        private final Climate.Parameter parameter;

        Humidity(float min, float max) {
            this.parameter = Climate.Parameter.span(min, max);
        }

        public Climate.Parameter parameter() {
            return parameter;
        }

        public static Climate.Parameter span(Humidity min, Humidity max) {
            return new Climate.Parameter(min.parameter.min(), max.parameter.max());
        }
    }

    public enum Continentalness {
        NEAR_INLAND(-0.11F, 0.03F), FAR_INLAND(0.3F, 1.0F);

        private final Climate.Parameter parameter;

        Continentalness(float min, float max) {
            this.parameter = Climate.Parameter.span(min, max);
        }

        public Climate.Parameter parameter() {
            return parameter;
        }

        public static Climate.Parameter span(Continentalness min, Continentalness max) {
            return new Climate.Parameter(min.parameter.min(), max.parameter.max());
        }
    }

    public enum Erosion {
        EROSION_3(-0.2225F, 0.05F), EROSION_6(0.55F, 1.0F);

        private final Climate.Parameter parameter;

        Erosion(float min, float max) {
            this.parameter = Climate.Parameter.span(min, max);
        }

        public Climate.Parameter parameter() {
            return parameter;
        }

        public static Climate.Parameter span(Erosion min, Erosion max) {
            return new Climate.Parameter(min.parameter.min(), max.parameter.max());
        }
    }

    public enum Weirdness {
        LOW_SLICE_VARIANT_ASCENDING(0.05F, 0.26666668F),
        MID_SLICE_NORMAL_ASCENDING(-1.0F, -0.93333334F),
        MID_SLICE_VARIANT_ASCENDING(0.26666668F, 0.4F),
        MID_SLICE_VARIANT_DESCENDING(0.93333334F, 1.0F);

        private final Climate.Parameter parameter;

        Weirdness(float min, float max) {
            this.parameter = Climate.Parameter.span(min, max);
        }

        public Climate.Parameter parameter() {
            return parameter;
        }
    }
}
