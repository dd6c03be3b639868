// Stand-in for DataFixerUpper's MapCodec: decodes fields of a gson JsonObject (host stand-in, not Mojang's code).
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Function;

@FunctionalInterface
public interface MapCodec<A> {
    DataResult<A> decode(JsonObject json);

    default <B> MapCodec<B> map(Function<? super A, ? extends B> f) {
        return json -> decode(json).map(f);
    }
}
