// Stand-in for Minecraft's FriendlyByteBuf (the game can't be had here): a netty ByteBuf over another one, with the var-int, string, array and UUID reads and writes this mod calls, kept plain.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new IllegalStateException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) {
                throw new IllegalStateException("VarLong too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int len = readVarInt(buf);
        if (len > maxLength * 3 || len < 0) {
            throw new IllegalStateException("String too long: " + len + " bytes");
        }
        String s = buf.toString(buf.readerIndex(), len, StandardCharsets.UTF_8);
        buf.skipBytes(len);
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        }
        return s;
    }

    /**
     * Only the character count is checked in this stub; Minecraft also throws when the UTF-8 byte
     * count passes three times maxLength.
     */
    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static byte[] readByteArray(ByteBuf buf, int maxLength) {
        int len = readVarInt(buf);
        if (len > maxLength || len < 0) {
            throw new IllegalStateException("Byte array too long: " + len + " > " + maxLength);
        }
        byte[] out = new byte[len];
        buf.readBytes(out);
        return out;
    }

    public static void writeByteArray(ByteBuf buf, byte[] bytes) {
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static CompoundTag readNbt(ByteBuf buf) {
        return NbtIo.read(buf);
    }

    public static void writeNbt(ByteBuf buf, CompoundTag tag) {
        NbtIo.write(tag, buf);
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public String readUtf() {
        return readUtf(this, MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        return readUtf(this, maxLength);
    }

    public FriendlyByteBuf writeUtf(String s) {
        writeUtf(this, s, MAX_STRING_LENGTH);
        return this;
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        writeUtf(this, s, maxLength);
        return this;
    }

    public byte[] readByteArray() {
        return readByteArray(this, readableBytes());
    }

    public byte[] readByteArray(int maxLength) {
        return readByteArray(this, maxLength);
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeByteArray(this, bytes);
        return this;
    }

    /**
     * The length prefix is not checked in this stub, unlike Minecraft, which throws when it
     * exceeds the readable bytes divided by eight.
     */
    public long[] readLongArray() {
        int len = readVarInt();
        long[] out = new long[len];
        for (int i = 0; i < len; i++) {
            out[i] = readLong();
        }
        return out;
    }

    public FriendlyByteBuf writeLongArray(long[] values) {
        writeVarInt(values.length);
        for (long v : values) {
            writeLong(v);
        }
        return this;
    }

    public int[] readVarIntArray(int maxLength) {
        int len = readVarInt();
        if (len > maxLength) {
            throw new IllegalStateException("VarIntArray with size " + len + " is bigger than allowed " + maxLength);
        }
        int[] out = new int[len];
        for (int i = 0; i < len; i++) {
            out[i] = readVarInt();
        }
        return out;
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int v : values) {
            writeVarInt(v);
        }
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public CompoundTag readNbt() {
        return readNbt(this);
    }

    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        writeNbt(this, tag);
        return this;
    }
}
