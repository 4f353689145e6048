// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * Error results here keep no partial value; DataFixerUpper's error takes a message supplier
     * and can carry a partial result.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message == null ? "error" : message);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> mapper) {
        return isSuccess() ? success(mapper.apply(value)) : error(error);
    }

    public R getOrThrow() {
        if (!isSuccess()) throw new IllegalStateException(error);
        return value;
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (!isSuccess()) throw exception.apply(error);
        return value;
    }
}
