// Stand-in for the TerraBlender API's Regions (the host can't be had here): the registered regions; no terrain is made here.
package terrablender.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Regions {
    private static final List<Region> REGIONS = new ArrayList<>();

    public static void register(Region region) {
        for (Region r : REGIONS) {
            if (r.getName().equals(region.getName())) throw new IllegalArgumentException("Region already registered: " + region.getName());
        }
        REGIONS.add(region);
    }

    public static List<Region> get() {
        return Collections.unmodifiableList(REGIONS);
    }
}
