// Stand-in for Mojang's DataFixerUpper RecordCodecBuilder (the library can't be had here): one field of a record codec with its getter, and the group(...).apply(...) that builds the whole codec, kept plain.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    void encode(O object, Map<String, Object> out) {
        codec.encode(getter.apply(object), out);
    }

    DataResult<F> decode(Map<String, Object> in) {
        return codec.decode(in);
    }

    /**
     * The library's Instance has a group for each arity up to sixteen, and P1 joins with many
     * more; this stub has only one, two, three, five and ten fields, and P1's and takes only three
     * or five.
     */
    public static final class Instance<O> {

        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(List.of(f1));
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <F1, F2, F3, F4, F5> P5<O, F1, F2, F3, F4, F5> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5) {
            return new P5<>(List.of(f1, f2, f3, f4, f5));
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8, F9, F10> P10<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10) {
            return new P10<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10));
        }
    }

    // The fields of a group in order: every arity's apply builds its codec here and only spreads the decoded values.
    abstract static class Product<O> {
        final List<RecordCodecBuilder<O, ?>> fields;

        Product(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        static <T> T arg(Object[] values, int i) {
            return (T) values[i];
        }

        RecordCodecBuilder<O, O> build(Function<Object[], O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override
                public void encode(O o, Map<String, Object> out) {
                    for (RecordCodecBuilder<O, ?> f : fields) {
                        f.encode(o, out);
                    }
                }

                @Override
                public DataResult<O> decode(Map<String, Object> in) {
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        DataResult<?> r = fields.get(i).decode(in);
                        // Decoding stops at the first field that fails and reports only its
                        // message; the library decodes every field and joins the messages of all
                        // that fail.
                        if (r.isError()) {
                            return DataResult.error(() -> r.errorMessage().orElse(""));
                        }
                        values[i] = r.getOrThrow();
                    }
                    return DataResult.success(function.apply(values));
                }
            });
        }
    }

    public static final class P1<O, F1> extends Product<O> {
        P1(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        private List<RecordCodecBuilder<O, ?>> with(Product<O> other) {
            return Stream.concat(fields.stream(), other.fields.stream()).toList();
        }

        public <G1, G2, G3> P4<O, F1, G1, G2, G3> and(P3<O, G1, G2, G3> other) {
            return new P4<>(with(other));
        }

        public <G1, G2, G3, G4, G5> P6<O, F1, G1, G2, G3, G4, G5> and(P5<O, G1, G2, G3, G4, G5> other) {
            return new P6<>(with(other));
        }

        /**
         * The instance argument goes unused in this stub; the library's apply builds the result
         * through it.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<F1, O> function) {
            return build(v -> function.apply(arg(v, 0)));
        }
    }

    public static final class P2<O, F1, F2> extends Product<O> {
        P2(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, java.util.function.BiFunction<F1, F2, O> function) {
            return build(v -> function.apply(arg(v, 0), arg(v, 1)));
        }
    }

    public static final class P3<O, F1, F2, F3> extends Product<O> {
        P3(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function3<F1, F2, F3, O> function) {
            return build(v -> function.apply(arg(v, 0), arg(v, 1), arg(v, 2)));
        }
    }

    public static final class P4<O, F1, F2, F3, F4> extends Product<O> {
        P4(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function4<F1, F2, F3, F4, O> function) {
            return build(v -> function.apply(arg(v, 0), arg(v, 1), arg(v, 2), arg(v, 3)));
        }
    }

    public static final class P5<O, F1, F2, F3, F4, F5> extends Product<O> {
        P5(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function5<F1, F2, F3, F4, F5, O> function) {
            return build(v -> function.apply(arg(v, 0), arg(v, 1), arg(v, 2), arg(v, 3), arg(v, 4)));
        }
    }

    public static final class P6<O, F1, F2, F3, F4, F5, F6> extends Product<O> {
        P6(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function6<F1, F2, F3, F4, F5, F6, O> function) {
            return build(v -> function.apply(arg(v, 0), arg(v, 1), arg(v, 2), arg(v, 3), arg(v, 4), arg(v, 5)));
        }
    }

    public static final class P10<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10> extends Product<O> {
        P10(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function10<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, O> function) {
            return build(v -> function.apply(arg(v, 0), arg(v, 1), arg(v, 2), arg(v, 3), arg(v, 4), arg(v, 5), arg(v, 6), arg(v, 7), arg(v, 8), arg(v, 9)));
        }
    }
}
