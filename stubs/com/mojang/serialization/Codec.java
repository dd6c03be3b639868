// Stand-in for DataFixerUpper's Codec, decode-only from gson JsonElements (host stand-in, not Mojang's code).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

@FunctionalInterface
public interface Codec<A> {
    DataResult<A> parse(JsonElement json);

    Codec<String> STRING = json -> json instanceof JsonPrimitive p && p.isString()
            ? DataResult.success(p.getAsString()) : DataResult.error(() -> "Not a string: " + json);
    Codec<Float> FLOAT = json -> json instanceof JsonPrimitive p && p.isNumber()
            ? DataResult.success(p.getAsFloat()) : DataResult.error(() -> "Not a number: " + json);

    default MapCodec<A> fieldOf(String name) {
        return obj -> {
            JsonElement value = obj.get(name);
            if (value == null) return DataResult.error(() -> "No key " + name + " in " + obj);
            return parse(value).mapError(e -> name + ": " + e);
        };
    }

    default Codec<List<A>> listOf() {
        return json -> {
            if (!(json instanceof JsonArray array)) return DataResult.error(() -> "Not a list: " + json);
            List<A> out = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                int index = i;
                DataResult<A> element = parse(array.get(i));
                // Stops at the first bad element with no partial result; DataFixerUpper's listOf
                // keeps decoding and returns the good elements as a partial result with the error.
                if (element.isError()) return element.mapError(e -> "[" + index + "] " + e).map(x -> null);
                out.add(element.getOrThrow());
            }
            return DataResult.success(out);
        };
    }

    default <B> Codec<B> map(Function<? super A, ? extends B> f) {
        return json -> parse(json).map(f);
    }

    default <B> Codec<B> flatMap(Function<? super A, ? extends DataResult<? extends B>> f) {
        return json -> parse(json).flatMap(f);
    }
}
