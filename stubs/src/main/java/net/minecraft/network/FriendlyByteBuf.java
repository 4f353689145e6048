// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer with var-ints, strings, byte arrays, positions, enums and NBT.
package net.minecraft.network;

import com.google.gson.JsonParser;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new DecoderException("VarInt too big");
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray() {
        return readByteArray(readableBytes());
    }

    public byte[] readByteArray(int max) {
        int length = readVarInt();
        if (length < 0 || length > max) throw new DecoderException("ByteArray with size " + length + " is bigger than allowed " + max);
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, 32767);
    }

    public FriendlyByteBuf writeUtf(String text, int max) {
        if (text.length() > max) throw new EncoderException("String too big (was " + text.length() + " characters, max " + max + ")");
        return writeByteArray(text.getBytes(StandardCharsets.UTF_8));
    }

    public String readUtf() {
        return readUtf(32767);
    }

    public String readUtf(int max) {
        String text = new String(readByteArray(max * 3), StandardCharsets.UTF_8);
        if (text.length() > max) throw new DecoderException("The received string is longer than allowed " + max);
        return text;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        // Three ints, 12 bytes, where the game packs the position into one long.
        writeInt(pos.getX());
        writeInt(pos.getY());
        writeInt(pos.getZ());
        return this;
    }

    public BlockPos readBlockPos() {
        return new BlockPos(readInt(), readInt(), readInt());
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        int ordinal = readVarInt();
        T[] values = type.getEnumConstants();
        if (ordinal < 0 || ordinal >= values.length) throw new DecoderException("Invalid " + type.getSimpleName() + " " + ordinal);
        return values[ordinal];
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        // Writes the tag as length-prefixed JSON text, not the game's binary NBT, so only this
        // readNbt reads it back; null goes as an empty string.
        return writeUtf(tag == null ? "" : NbtOps.INSTANCE.toJson(tag).toString(), Integer.MAX_VALUE / 4);
    }

    public CompoundTag readNbt() {
        String json = readUtf(Integer.MAX_VALUE / 4);
        if (json.isEmpty()) return null;
        if (NbtOps.INSTANCE.fromJson(JsonParser.parseString(json)) instanceof CompoundTag tag) return tag;
        throw new DecoderException("Not a compound tag");
    }
}
