// Stand-in for DataFixerUpper's Codec: values are written to and read from a JSON form that DynamicOps converts.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);
    Codec<Boolean> BOOL = of(JsonPrimitive::new,
            json -> json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : json.getAsInt() != 0);

    JsonElement write(A value);

    A read(JsonElement json);

    static <A> Codec<A> of(Function<A, JsonElement> writer, Function<JsonElement, A> reader) {
        return new Codec<>() {
            @Override
            public JsonElement write(A value) {
                return writer.apply(value);
            }

            @Override
            public A read(JsonElement json) {
                return reader.apply(json);
            }
        };
    }

    /**
     * Every value passes through a JSON form and then the ops' fromJson, whereas DataFixerUpper
     * codecs encode straight into the ops' own format.
     */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJson(write(value)));
        } catch (RuntimeException exception) {
            return DataResult.error(exception.getMessage());
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read(ops.toJson(input)));
        } catch (RuntimeException exception) {
            return DataResult.error(exception.getMessage());
        }
    }
}
