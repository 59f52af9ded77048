// Stand-in for the Curios API's ISlotType (the host can't be had here): only what this mod calls, kept plain.
package top.theillusivec4.curios.api.type;

public interface ISlotType {
    String getIdentifier();

    int getOrder();

    int getSize();
}
