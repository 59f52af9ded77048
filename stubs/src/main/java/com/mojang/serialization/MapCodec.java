// Stand-in for Mojang's DataFixerUpper MapCodec (the library can't be had here): reads and writes the fields of one object of the plain value tree, kept plain.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * The library's MapCodec works through DynamicOps, MapLike and RecordBuilder; this stub uses a
 * plain map.
 */
public abstract class MapCodec<A> {
    public abstract void encode(A value, Map<String, Object> out);

    public abstract DataResult<A> decode(Map<String, Object> in);

    public static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, Map<String, Object> out) {
                out.put(name, codec.encode(value));
            }

            @Override
            public DataResult<A> decode(Map<String, Object> in) {
                if (!in.containsKey(name)) {
                    return DataResult.error(() -> "No key " + name);
                }
                DataResult<A> r = codec.decode(in.get(name));
                return r.isSuccess() ? r : DataResult.error(() -> name + ": " + r.errorMessage().orElse(""));
            }
        };
    }

    public static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public void encode(Optional<A> value, Map<String, Object> out) {
                value.ifPresent(v -> out.put(name, codec.encode(v)));
            }

            @Override
            public DataResult<Optional<A>> decode(Map<String, Object> in) {
                // A key present with a null value, as JSON null gives, counts as present here and
                // fails with No value; the library's JsonOps treats a JSON null member as absent,
                // so the field is empty there.
                if (!in.containsKey(name)) {
                    return DataResult.success(Optional.empty());
                }
                DataResult<A> r = codec.decode(in.get(name));
                return r.isSuccess() ? DataResult.success(Optional.of(r.getOrThrow()))
                        : DataResult.error(() -> name + ": " + r.errorMessage().orElse(""));
            }
        };
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public void encode(A v, Map<String, Object> out) {
            }

            @Override
            public DataResult<A> decode(Map<String, Object> in) {
                return DataResult.success(value);
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void encode(S value, Map<String, Object> out) {
                self.encode(from.apply(value), out);
            }

            @Override
            public DataResult<S> decode(Map<String, Object> in) {
                return self.decode(in).map(to);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(value -> {
            Map<String, Object> out = new LinkedHashMap<>();
            self.encode(value, out);
            return out;
        }, tree -> {
            if (!(tree instanceof Map<?, ?> m)) {
                return DataResult.error(() -> "Not a map: " + tree);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> in = (Map<String, Object>) m;
            return self.decode(in);
        });
    }

    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return codec().encodeStart(ops, value);
    }

    public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return codec().parse(ops, input);
    }
}
