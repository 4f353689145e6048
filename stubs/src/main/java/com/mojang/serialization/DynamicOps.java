// Stand-in for DataFixerUpper's DynamicOps: converts between a format and the JSON form that the stand-in codecs write.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    T fromJson(JsonElement json);

    JsonElement toJson(T value);
}
