// Stand-in for Minecraft's LongTag: one NBT value.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public Tag copy() {
        return this;
    }

    public String getAsString() {
        return String.valueOf(value);
    }
}
