// Stand-in for DataFixerUpper's MapCodec: decodes fields of a gson JsonObject (host stand-in, not Mojang's code).
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

@FunctionalInterface
public interface MapCodec<A> {
    DataResult<A> decode(JsonObject json);

    /** Decode-only: the getter would serve encoding, which nothing here does. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this);
    }

    default <B> MapCodec<B> map(Function<? super A, ? extends B> f) {
        return json -> decode(json).map(f);
    }

    default Codec<A> codec() {
        return json -> json != null && json.isJsonObject()
                ? decode(json.getAsJsonObject()) : DataResult.error(() -> "Not a JSON object: " + json);
    }
}
