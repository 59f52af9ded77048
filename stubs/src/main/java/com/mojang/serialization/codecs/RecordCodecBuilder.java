// Stand-in for Mojang's DataFixerUpper RecordCodecBuilder (the library can't be had here): one field of a record codec with its getter, and the group(...).apply(...) that builds the whole codec, kept plain.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;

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

    public static final class Instance<O> {

        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }

        public <F1, F2, F3, F4, F5> P5<O, F1, F2, F3, F4, F5> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }

        public <F1, F2, F3, F4, F5, F6> P6<O, F1, F2, F3, F4, F5, F6> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
            return new P6<>(f1, f2, f3, f4, f5, f6);
        }

        public <F1, F2, F3, F4, F5, F6, F7> P7<O, F1, F2, F3, F4, F5, F6, F7> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7) {
            return new P7<>(f1, f2, f3, f4, f5, f6, f7);
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8> P8<O, F1, F2, F3, F4, F5, F6, F7, F8> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8) {
            return new P8<>(f1, f2, f3, f4, f5, f6, f7, f8);
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8, F9> P9<O, F1, F2, F3, F4, F5, F6, F7, F8, F9> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9) {
            return new P9<>(f1, f2, f3, f4, f5, f6, f7, f8, f9);
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8, F9, F10> P10<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10) {
            return new P10<>(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10);
        }
    }

    public static final class P1<O, F1> {
        private final RecordCodecBuilder<O, F1> f1;

        P1(RecordCodecBuilder<O, F1> f1) {
            this.f1 = f1;
        }

        public <G1> P2<O, F1, G1> and(P1<O, G1> other) {
            return new P2<>(f1, other.f1);
        }

        public <G1, G2> P3<O, F1, G1, G2> and(P2<O, G1, G2> other) {
            return new P3<>(f1, other.f1, other.f2);
        }

        public <G1, G2, G3> P4<O, F1, G1, G2, G3> and(P3<O, G1, G2, G3> other) {
            return new P4<>(f1, other.f1, other.f2, other.f3);
        }

        public <G1, G2, G3, G4> P5<O, F1, G1, G2, G3, G4> and(P4<O, G1, G2, G3, G4> other) {
            return new P5<>(f1, other.f1, other.f2, other.f3, other.f4);
        }

        public <G1, G2, G3, G4, G5> P6<O, F1, G1, G2, G3, G4, G5> and(P5<O, G1, G2, G3, G4, G5> other) {
            return new P6<>(f1, other.f1, other.f2, other.f3, other.f4, other.f5);
        }

        public <G1, G2, G3, G4, G5, G6> P7<O, F1, G1, G2, G3, G4, G5, G6> and(P6<O, G1, G2, G3, G4, G5, G6> other) {
            return new P7<>(f1, other.f1, other.f2, other.f3, other.f4, other.f5, other.f6);
        }

        public <G1, G2, G3, G4, G5, G6, G7> P8<O, F1, G1, G2, G3, G4, G5, G6, G7> and(P7<O, G1, G2, G3, G4, G5, G6, G7> other) {
            return new P8<>(f1, other.f1, other.f2, other.f3, other.f4, other.f5, other.f6, other.f7);
        }

        public <G1, G2, G3, G4, G5, G6, G7, G8> P9<O, F1, G1, G2, G3, G4, G5, G6, G7, G8> and(P8<O, G1, G2, G3, G4, G5, G6, G7, G8> other) {
            return new P9<>(f1, other.f1, other.f2, other.f3, other.f4, other.f5, other.f6, other.f7, other.f8);
        }

        public <G1, G2, G3, G4, G5, G6, G7, G8, G9> P10<O, F1, G1, G2, G3, G4, G5, G6, G7, G8, G9> and(P9<O, G1, G2, G3, G4, G5, G6, G7, G8, G9> other) {
            return new P10<>(f1, other.f1, other.f2, other.f3, other.f4, other.f5, other.f6, other.f7, other.f8, other.f9);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, java.util.function.Function<F1, O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override
                public void encode(O o, Map<String, Object> out) {
                f1.encode(o, out);
                }

                @Override
                public DataResult<O> decode(Map<String, Object> in) {
                DataResult<F1> r1 = f1.decode(in);
                if (r1.isError()) {
                    return DataResult.error(() -> r1.errorMessage().orElse(""));
                }
                return DataResult.success(function.apply(r1.getOrThrow()));
                }
            });
        }
    }

    public static final class P2<O, F1, F2> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;

        P2(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, java.util.function.BiFunction<F1, F2, O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override
                public void encode(O o, Map<String, Object> out) {
                f1.encode(o, out);
                f2.encode(o, out);
                }

                @Override
                public DataResult<O> decode(Map<String, Object> in) {
                DataResult<F1> r1 = f1.decode(in);
                if (r1.isError()) {
                    return DataResult.error(() -> r1.errorMessage().orElse(""));
                }
                DataResult<F2> r2 = f2.decode(in);
                if (r2.isError()) {
                    return DataResult.error(() -> r2.errorMessage().orElse(""));
                }
                return DataResult.success(function.apply(r1.getOrThrow(), r2.getOrThrow()));
                }
            });
        }
    }

    public static final class P3<O, F1, F2, F3> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;

        P3(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function3<F1, F2, F3, O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override
                public void encode(O o, Map<String, Object> out) {
                f1.encode(o, out);
                f2.encode(o, out);
                f3.encode(o, out);
                }

                @Override
                public DataResult<O> decode(Map<String, Object> in) {
                DataResult<F1> r1 = f1.decode(in);
                if (r1.isError()) {
                    return DataResult.error(() -> r1.errorMessage().orElse(""));
                }
                DataResult<F2> r2 = f2.decode(in);
                if (r2.isError()) {
                    return DataResult.error(() -> r2.errorMessage().orElse(""));
                }
                DataResult<F3> r3 = f3.decode(in);
                if (r3.isError()) {
                    return DataResult.error(() -> r3.errorMessage().orElse(""));
                }
                return DataResult.success(function.apply(r1.getOrThrow(), r2.getOrThrow(), r3.getOrThrow()));
                }
            });
        }
    }

    public static final class P4<O, F1, F2, F3, F4> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;
        private final RecordCodecBuilder<O, F4> f4;

        P4(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function4<F1, F2, F3, F4, O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override
                public void encode(O o, Map<String, Object> out) {
                f1.encode(o, out);
                f2.encode(o, out);
                f3.encode(o, out);
                f4.encode(o, out);
                }

                @Override
                public DataResult<O> decode(Map<String, Object> in) {
                DataResult<F1> r1 = f1.decode(in);
                if (r1.isError()) {
                    return DataResult.error(() -> r1.errorMessage().orElse(""));
                }
                DataResult<F2> r2 = f2.decode(in);
                if (r2.isError()) {
                    return DataResult.error(() -> r2.errorMessage().orElse(""));
                }
                DataResult<F3> r3 = f3.decode(in);
                if (r3.isError()) {
                    return DataResult.error(() -> r3.errorMessage().orElse(""));
                }
                DataResult<F4> r4 = f4.decode(in);
                if (r4.isError()) {
                    return DataResult.error(() -> r4.errorMessage().orElse(""));
                }
                return DataResult.success(function.apply(r1.getOrThrow(), r2.getOrThrow(), r3.getOrThrow(), r4.getOrThrow()));
                }
            });
        }
    }

    public static final class P5<O, F1, F2, F3, F4, F5> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;
        private final RecordCodecBuilder<O, F4> f4;
        private final RecordCodecBuilder<O, F5> f5;

        P5(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function5<F1, F2, F3, F4, F5, O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override
                public void encode(O o, Map<String, Object> out) {
                f1.encode(o, out);
                f2.encode(o, out);
                f3.encode(o, out);
                f4.encode(o, out);
                f5.encode(o, out);
                }

                @Override
                public DataResult<O> decode(Map<String, Object> in) {
                DataResult<F1> r1 = f1.decode(in);
                if (r1.isError()) {
                    return DataResult.error(() -> r1.errorMessage().orElse(""));
                }
                DataResult<F2> r2 = f2.decode(in);
                if (r2.isError()) {
                    return DataResult.error(() -> r2.errorMessage().orElse(""));
                }
                DataResult<F3> r3 = f3.decode(in);
                if (r3.isError()) {
                    return DataResult.error(() -> r3.errorMessage().orElse(""));
                }
                DataResult<F4> r4 = f4.decode(in);
                if (r4.isError()) {
                    return DataResult.error(() -> r4.errorMessage().orElse(""));
                }
                DataResult<F5> r5 = f5.decode(in);
                if (r5.isError()) {
                    return DataResult.error(() -> r5.errorMessage().orElse(""));
                }
                return DataResult.success(function.apply(r1.getOrThrow(), r2.getOrThrow(), r3.getOrThrow(), r4.getOrThrow(), r5.getOrThrow()));
                }
            });
        }
    }

    public static final class P6<O, F1, F2, F3, F4, F5, F6> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;
        private final RecordCodecBuilder<O, F4> f4;
        private final RecordCodecBuilder<O, F5> f5;
        private final RecordCodecBuilder<O, F6> f6;

        P6(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
            this.f6 = f6;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function6<F1, F2, F3, F4, F5, F6, O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override
                public void encode(O o, Map<String, Object> out) {
                f1.encode(o, out);
                f2.encode(o, out);
                f3.encode(o, out);
                f4.encode(o, out);
                f5.encode(o, out);
                f6.encode(o, out);
                }

                @Override
                public DataResult<O> decode(Map<String, Object> in) {
                DataResult<F1> r1 = f1.decode(in);
                if (r1.isError()) {
                    return DataResult.error(() -> r1.errorMessage().orElse(""));
                }
                DataResult<F2> r2 = f2.decode(in);
                if (r2.isError()) {
                    return DataResult.error(() -> r2.errorMessage().orElse(""));
                }
                DataResult<F3> r3 = f3.decode(in);
                if (r3.isError()) {
                    return DataResult.error(() -> r3.errorMessage().orElse(""));
                }
                DataResult<F4> r4 = f4.decode(in);
                if (r4.isError()) {
                    return DataResult.error(() -> r4.errorMessage().orElse(""));
                }
                DataResult<F5> r5 = f5.decode(in);
                if (r5.isError()) {
                    return DataResult.error(() -> r5.errorMessage().orElse(""));
                }
                DataResult<F6> r6 = f6.decode(in);
                if (r6.isError()) {
                    return DataResult.error(() -> r6.errorMessage().orElse(""));
                }
                return DataResult.success(function.apply(r1.getOrThrow(), r2.getOrThrow(), r3.getOrThrow(), r4.getOrThrow(), r5.getOrThrow(), r6.getOrThrow()));
                }
            });
        }
    }

    public static final class P7<O, F1, F2, F3, F4, F5, F6, F7> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;
        private final RecordCodecBuilder<O, F4> f4;
        private final RecordCodecBuilder<O, F5> f5;
        private final RecordCodecBuilder<O, F6> f6;
        private final RecordCodecBuilder<O, F7> f7;

        P7(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
            this.f6 = f6;
            this.f7 = f7;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function7<F1, F2, F3, F4, F5, F6, F7, O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override
                public void encode(O o, Map<String, Object> out) {
                f1.encode(o, out);
                f2.encode(o, out);
                f3.encode(o, out);
                f4.encode(o, out);
                f5.encode(o, out);
                f6.encode(o, out);
                f7.encode(o, out);
                }

                @Override
                public DataResult<O> decode(Map<String, Object> in) {
                DataResult<F1> r1 = f1.decode(in);
                if (r1.isError()) {
                    return DataResult.error(() -> r1.errorMessage().orElse(""));
                }
                DataResult<F2> r2 = f2.decode(in);
                if (r2.isError()) {
                    return DataResult.error(() -> r2.errorMessage().orElse(""));
                }
                DataResult<F3> r3 = f3.decode(in);
                if (r3.isError()) {
                    return DataResult.error(() -> r3.errorMessage().orElse(""));
                }
                DataResult<F4> r4 = f4.decode(in);
                if (r4.isError()) {
                    return DataResult.error(() -> r4.errorMessage().orElse(""));
                }
                DataResult<F5> r5 = f5.decode(in);
                if (r5.isError()) {
                    return DataResult.error(() -> r5.errorMessage().orElse(""));
                }
                DataResult<F6> r6 = f6.decode(in);
                if (r6.isError()) {
                    return DataResult.error(() -> r6.errorMessage().orElse(""));
                }
                DataResult<F7> r7 = f7.decode(in);
                if (r7.isError()) {
                    return DataResult.error(() -> r7.errorMessage().orElse(""));
                }
                return DataResult.success(function.apply(r1.getOrThrow(), r2.getOrThrow(), r3.getOrThrow(), r4.getOrThrow(), r5.getOrThrow(), r6.getOrThrow(), r7.getOrThrow()));
                }
            });
        }
    }

    public static final class P8<O, F1, F2, F3, F4, F5, F6, F7, F8> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;
        private final RecordCodecBuilder<O, F4> f4;
        private final RecordCodecBuilder<O, F5> f5;
        private final RecordCodecBuilder<O, F6> f6;
        private final RecordCodecBuilder<O, F7> f7;
        private final RecordCodecBuilder<O, F8> f8;

        P8(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
            this.f6 = f6;
            this.f7 = f7;
            this.f8 = f8;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function8<F1, F2, F3, F4, F5, F6, F7, F8, O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override
                public void encode(O o, Map<String, Object> out) {
                f1.encode(o, out);
                f2.encode(o, out);
                f3.encode(o, out);
                f4.encode(o, out);
                f5.encode(o, out);
                f6.encode(o, out);
                f7.encode(o, out);
                f8.encode(o, out);
                }

                @Override
                public DataResult<O> decode(Map<String, Object> in) {
                DataResult<F1> r1 = f1.decode(in);
                if (r1.isError()) {
                    return DataResult.error(() -> r1.errorMessage().orElse(""));
                }
                DataResult<F2> r2 = f2.decode(in);
                if (r2.isError()) {
                    return DataResult.error(() -> r2.errorMessage().orElse(""));
                }
                DataResult<F3> r3 = f3.decode(in);
                if (r3.isError()) {
                    return DataResult.error(() -> r3.errorMessage().orElse(""));
                }
                DataResult<F4> r4 = f4.decode(in);
                if (r4.isError()) {
                    return DataResult.error(() -> r4.errorMessage().orElse(""));
                }
                DataResult<F5> r5 = f5.decode(in);
                if (r5.isError()) {
                    return DataResult.error(() -> r5.errorMessage().orElse(""));
                }
                DataResult<F6> r6 = f6.decode(in);
                if (r6.isError()) {
                    return DataResult.error(() -> r6.errorMessage().orElse(""));
                }
                DataResult<F7> r7 = f7.decode(in);
                if (r7.isError()) {
                    return DataResult.error(() -> r7.errorMessage().orElse(""));
                }
                DataResult<F8> r8 = f8.decode(in);
                if (r8.isError()) {
                    return DataResult.error(() -> r8.errorMessage().orElse(""));
                }
                return DataResult.success(function.apply(r1.getOrThrow(), r2.getOrThrow(), r3.getOrThrow(), r4.getOrThrow(), r5.getOrThrow(), r6.getOrThrow(), r7.getOrThrow(), r8.getOrThrow()));
                }
            });
        }
    }

    public static final class P9<O, F1, F2, F3, F4, F5, F6, F7, F8, F9> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;
        private final RecordCodecBuilder<O, F4> f4;
        private final RecordCodecBuilder<O, F5> f5;
        private final RecordCodecBuilder<O, F6> f6;
        private final RecordCodecBuilder<O, F7> f7;
        private final RecordCodecBuilder<O, F8> f8;
        private final RecordCodecBuilder<O, F9> f9;

        P9(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
            this.f6 = f6;
            this.f7 = f7;
            this.f8 = f8;
            this.f9 = f9;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function9<F1, F2, F3, F4, F5, F6, F7, F8, F9, O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override
                public void encode(O o, Map<String, Object> out) {
                f1.encode(o, out);
                f2.encode(o, out);
                f3.encode(o, out);
                f4.encode(o, out);
                f5.encode(o, out);
                f6.encode(o, out);
                f7.encode(o, out);
                f8.encode(o, out);
                f9.encode(o, out);
                }

                @Override
                public DataResult<O> decode(Map<String, Object> in) {
                DataResult<F1> r1 = f1.decode(in);
                if (r1.isError()) {
                    return DataResult.error(() -> r1.errorMessage().orElse(""));
                }
                DataResult<F2> r2 = f2.decode(in);
                if (r2.isError()) {
                    return DataResult.error(() -> r2.errorMessage().orElse(""));
                }
                DataResult<F3> r3 = f3.decode(in);
                if (r3.isError()) {
                    return DataResult.error(() -> r3.errorMessage().orElse(""));
                }
                DataResult<F4> r4 = f4.decode(in);
                if (r4.isError()) {
                    return DataResult.error(() -> r4.errorMessage().orElse(""));
                }
                DataResult<F5> r5 = f5.decode(in);
                if (r5.isError()) {
                    return DataResult.error(() -> r5.errorMessage().orElse(""));
                }
                DataResult<F6> r6 = f6.decode(in);
                if (r6.isError()) {
                    return DataResult.error(() -> r6.errorMessage().orElse(""));
                }
                DataResult<F7> r7 = f7.decode(in);
                if (r7.isError()) {
                    return DataResult.error(() -> r7.errorMessage().orElse(""));
                }
                DataResult<F8> r8 = f8.decode(in);
                if (r8.isError()) {
                    return DataResult.error(() -> r8.errorMessage().orElse(""));
                }
                DataResult<F9> r9 = f9.decode(in);
                if (r9.isError()) {
                    return DataResult.error(() -> r9.errorMessage().orElse(""));
                }
                return DataResult.success(function.apply(r1.getOrThrow(), r2.getOrThrow(), r3.getOrThrow(), r4.getOrThrow(), r5.getOrThrow(), r6.getOrThrow(), r7.getOrThrow(), r8.getOrThrow(), r9.getOrThrow()));
                }
            });
        }
    }

    public static final class P10<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;
        private final RecordCodecBuilder<O, F4> f4;
        private final RecordCodecBuilder<O, F5> f5;
        private final RecordCodecBuilder<O, F6> f6;
        private final RecordCodecBuilder<O, F7> f7;
        private final RecordCodecBuilder<O, F8> f8;
        private final RecordCodecBuilder<O, F9> f9;
        private final RecordCodecBuilder<O, F10> f10;

        P10(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
            this.f6 = f6;
            this.f7 = f7;
            this.f8 = f8;
            this.f9 = f9;
            this.f10 = f10;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, com.mojang.datafixers.util.Function10<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, O> function) {
            return new RecordCodecBuilder<>(o -> o, new MapCodec<O>() {
                @Override
                public void encode(O o, Map<String, Object> out) {
                f1.encode(o, out);
                f2.encode(o, out);
                f3.encode(o, out);
                f4.encode(o, out);
                f5.encode(o, out);
                f6.encode(o, out);
                f7.encode(o, out);
                f8.encode(o, out);
                f9.encode(o, out);
                f10.encode(o, out);
                }

                @Override
                public DataResult<O> decode(Map<String, Object> in) {
                DataResult<F1> r1 = f1.decode(in);
                if (r1.isError()) {
                    return DataResult.error(() -> r1.errorMessage().orElse(""));
                }
                DataResult<F2> r2 = f2.decode(in);
                if (r2.isError()) {
                    return DataResult.error(() -> r2.errorMessage().orElse(""));
                }
                DataResult<F3> r3 = f3.decode(in);
                if (r3.isError()) {
                    return DataResult.error(() -> r3.errorMessage().orElse(""));
                }
                DataResult<F4> r4 = f4.decode(in);
                if (r4.isError()) {
                    return DataResult.error(() -> r4.errorMessage().orElse(""));
                }
                DataResult<F5> r5 = f5.decode(in);
                if (r5.isError()) {
                    return DataResult.error(() -> r5.errorMessage().orElse(""));
                }
                DataResult<F6> r6 = f6.decode(in);
                if (r6.isError()) {
                    return DataResult.error(() -> r6.errorMessage().orElse(""));
                }
                DataResult<F7> r7 = f7.decode(in);
                if (r7.isError()) {
                    return DataResult.error(() -> r7.errorMessage().orElse(""));
                }
                DataResult<F8> r8 = f8.decode(in);
                if (r8.isError()) {
                    return DataResult.error(() -> r8.errorMessage().orElse(""));
                }
                DataResult<F9> r9 = f9.decode(in);
                if (r9.isError()) {
                    return DataResult.error(() -> r9.errorMessage().orElse(""));
                }
                DataResult<F10> r10 = f10.decode(in);
                if (r10.isError()) {
                    return DataResult.error(() -> r10.errorMessage().orElse(""));
                }
                return DataResult.success(function.apply(r1.getOrThrow(), r2.getOrThrow(), r3.getOrThrow(), r4.getOrThrow(), r5.getOrThrow(), r6.getOrThrow(), r7.getOrThrow(), r8.getOrThrow(), r9.getOrThrow(), r10.getOrThrow()));
                }
            });
        }
    }
}
