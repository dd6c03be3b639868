// Stand-in for DataFixerUpper's RecordCodecBuilder, one field per builder (host stand-in, not Mojang's code).
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;

    public RecordCodecBuilder(MapCodec<F> field) { this.field = field; }

    /** Builds the record O from the decoded field with the given constructor. */
    public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<? super F, ? extends O> constructor) {
        return new RecordCodecBuilder<>(field.map(constructor));
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return built.field;
    }

    /** Type token tying the builders of one record codec together. */
    public static final class Instance<O> {
        private Instance() {}
    }
}
