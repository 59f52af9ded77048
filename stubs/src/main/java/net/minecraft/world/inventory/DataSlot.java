// Stand-in for Minecraft's DataSlot (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prevValue;

    public abstract int get();

    public abstract void set(int value);

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override public int get() { return value; }
            @Override public void set(int value) { this.value = value; }
        };
    }

    public static DataSlot shared(int[] data, int index) {
        return new DataSlot() {
            @Override public int get() { return data[index]; }
            @Override public void set(int value) { data[index] = value; }
        };
    }

    // True when the value changed since the last check (what a sync would send).
    public boolean checkAndClearUpdateFlag() {
        int now = get();
        boolean changed = now != prevValue;
        prevValue = now;
        return changed;
    }
}
