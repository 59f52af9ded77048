// Stand-in for the TerraBlender API's Regions (the host can't be had here): the registered regions; no terrain is made here.
package terrablender.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Regions {
    private static final List<Region> REGIONS = new ArrayList<>();

    // A region of the same name (from an earlier load) is replaced.
    public static void register(Region region) {
        REGIONS.removeIf(r -> r.getName().equals(region.getName()));
        REGIONS.add(region);
    }

    public static List<Region> get() {
        return Collections.unmodifiableList(REGIONS);
    }
}
