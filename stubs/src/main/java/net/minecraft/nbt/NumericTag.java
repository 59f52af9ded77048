// Stand-in for Minecraft's NumericTag (the game can't be had here): the common part of the number tags, kept plain.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final byte id;
    private final Number data;

    NumericTag(byte id, Number data) {
        this.id = id;
        this.data = data;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    public Number getAsNumber() {
        return data;
    }

    public int getAsInt() {
        return data.intValue();
    }

    public long getAsLong() {
        return data.longValue();
    }

    public float getAsFloat() {
        return data.floatValue();
    }

    public double getAsDouble() {
        return data.doubleValue();
    }

    public byte getAsByte() {
        return data.byteValue();
    }

    // Same type and the same value as the primitive == has it (so a NaN is unequal to itself, 0.0 equal to -0.0).
    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && other.id == id
                && other.data.longValue() == data.longValue() && other.data.doubleValue() == data.doubleValue();
    }

    @Override
    public int hashCode() {
        return Double.hashCode(data.doubleValue());
    }

    @Override
    public String toString() {
        // Bare number: no type suffix such as 1b or 1.0f, unlike the game's SNBT.
        return String.valueOf(data);
    }
}
