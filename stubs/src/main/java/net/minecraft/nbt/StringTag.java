// Stand-in for Minecraft's StringTag: one NBT value.
package net.minecraft.nbt;

/**
 * Null is kept here and prints as "null"; Minecraft's StringTag refuses a null string.
 */
public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    public String getAsString() {
        return String.valueOf(value);
    }
}
