// Stand-in for Minecraft's NbtOps: converts the stand-in codecs' JSON form to NBT and back.
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override
    public Tag fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag tag = new CompoundTag();
            json.getAsJsonObject().entrySet().forEach(entry -> tag.put(entry.getKey(), fromJson(entry.getValue())));
            return tag;
        }
        if (json.isJsonArray()) {
            ListTag list = new ListTag();
            json.getAsJsonArray().forEach(element -> list.add(fromJson(element)));
            return list;
        }
        // A JSON null becomes an empty compound here; the game's conversion gives the end tag.
        if (json.isJsonNull()) return new CompoundTag();
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return ByteTag.valueOf((byte) (primitive.getAsBoolean() ? 1 : 0));
        if (primitive.isString()) return StringTag.valueOf(primitive.getAsString());
        double number = primitive.getAsDouble();
        if (number != Math.rint(number)) return DoubleTag.valueOf(number);
        long whole = primitive.getAsLong();
        return whole == (int) whole ? IntTag.valueOf((int) whole) : LongTag.valueOf(whole);
    }

    @Override
    public JsonElement toJson(Tag value) {
        return switch (value) {
            case CompoundTag tag -> {
                JsonObject object = new JsonObject();
                tag.getAllKeys().forEach(key -> object.add(key, toJson(tag.get(key))));
                yield object;
            }
            case ListTag list -> {
                JsonArray array = new JsonArray();
                list.forEach(element -> array.add(toJson(element)));
                yield array;
            }
            case StringTag tag -> new JsonPrimitive(tag.value());
            default -> new JsonPrimitive(CompoundTag.number(value));
        };
    }
}
