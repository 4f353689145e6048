// Stand-in for Minecraft's NullOps: a format that keeps nothing, used to check that a value encodes.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.mojang.serialization.DynamicOps;

public final class NullOps implements DynamicOps<Object> {
    public static final NullOps INSTANCE = new NullOps();

    @Override
    public Object fromJson(JsonElement json) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement toJson(Object value) {
        return JsonNull.INSTANCE;
    }
}
