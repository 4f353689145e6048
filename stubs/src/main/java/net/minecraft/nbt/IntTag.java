// Stand-in for Minecraft's IntTag: one NBT value.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public Tag copy() {
        return this;
    }

    public String getAsString() {
        return String.valueOf(value);
    }
}
