// Stand-in for the data components held by Minecraft's item and fluid stacks: typed values written by their codecs.
package net.minecraft.core.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only the values set on it, with no defaults from the item, so has and get miss components
 * the game supplies by default.
 */
public final class PatchedComponents {
    private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

    public PatchedComponents copy() {
        PatchedComponents copy = new PatchedComponents();
        copy.values.putAll(values);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? values.remove(type) : values.put(type, value));
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    public void setAll(PatchedComponents other) {
        values.putAll(other.values);
    }

    public boolean containsAll(PatchedComponents required) {
        return values.entrySet().containsAll(required.values.entrySet());
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public JsonObject write() {
        JsonObject json = new JsonObject();
        values.forEach((type, value) -> json.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(),
                ((DataComponentType) type).codec().write(value)));
        return json;
    }

    public static PatchedComponents read(JsonObject json) {
        PatchedComponents components = new PatchedComponents();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(entry.getKey()));
            if (type == null) throw new IllegalArgumentException("Unknown data component " + entry.getKey());
            components.values.put(type, type.codec().read(entry.getValue()));
        }
        return components;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PatchedComponents components && values.equals(components.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
