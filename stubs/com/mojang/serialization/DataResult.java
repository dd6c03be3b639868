// Stand-in for DataFixerUpper's DataResult (a decoded value or an error message; host stand-in, not Mojang's code).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    /**
     * Errors here never carry a partial value, unlike DataFixerUpper's DataResult, whose error can
     * hold one that map then transforms.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public boolean isError() { return error != null; }
    public Optional<String> errorMessage() { return isError() ? Optional.of(error.get()) : Optional.empty(); }

    public R getOrThrow() {
        if (isError()) throw new IllegalStateException(error.get());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return isError() ? error(error) : success(f.apply(value));
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<? extends T>> f) {
        return isError() ? error(error) : (DataResult<T>) f.apply(value);
    }

    public DataResult<R> mapError(UnaryOperator<String> f) {
        if (!isError()) return this;
        Supplier<String> inner = error;
        return error(() -> f.apply(inner.get()));
    }
}
