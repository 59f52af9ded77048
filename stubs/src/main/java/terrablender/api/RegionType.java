// Stand-in for the TerraBlender API's RegionType (the host can't be had here): only what this mod calls, kept plain.
package terrablender.api;

public enum RegionType {
    OVERWORLD
}
