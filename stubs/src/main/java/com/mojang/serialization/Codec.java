// Stand-in for Mojang's DataFixerUpper Codec (the library can't be had here): a small working codec over a plain value tree (Map<String, Object>, List<Object>, String, Number, Boolean), kept plain.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Unlike the library's Codec, whose encode and decode go through a DynamicOps and whose decode
 * also hands back the input left over, this stub works on a plain tree and decode gives the value
 * alone.
 */
public interface Codec<A> {
    // Turns the value into the plain tree.
    Object encode(A value);

    // Reads the value back from the plain tree.
    DataResult<A> decode(Object tree);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            // An exception thrown while encoding becomes an error result here; the library's
            // encodeStart lets it propagate.
            return DataResult.success(ops.fromTree(encode(value)));
        } catch (RuntimeException e) {
            return DataResult.error(e::toString);
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops.toTree(input));
    }

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public DataResult<A> decode(Object tree) {
                if (tree == null) {
                    return DataResult.error(() -> "No value");
                }
                try {
                    return decoder.apply(tree);
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Bad value " + tree + ": " + e);
                }
            }
        };
    }

    Codec<String> STRING = of(s -> s, t -> t instanceof String s ? DataResult.success(s) : DataResult.error(() -> "Not a string: " + t));
    Codec<Boolean> BOOL = of(b -> b, t -> t instanceof Boolean b ? DataResult.success(b) : DataResult.error(() -> "Not a boolean: " + t));
    Codec<Integer> INT = of(i -> i, t -> t instanceof Number n ? DataResult.success(n.intValue()) : DataResult.error(() -> "Not a number: " + t));
    Codec<Long> LONG = of(l -> l, t -> t instanceof Number n ? DataResult.success(n.longValue()) : DataResult.error(() -> "Not a number: " + t));
    Codec<Float> FLOAT = of(f -> f, t -> t instanceof Number n ? DataResult.success(n.floatValue()) : DataResult.error(() -> "Not a number: " + t));

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(i -> i >= min && i <= max ? DataResult.success(i)
                : DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(f -> f >= min && f <= max ? DataResult.success(f)
                : DataResult.error(() -> "Value " + f + " outside of range [" + min + ":" + max + "]"));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        Codec<A> self = this;
        return of(self::encode, t -> self.decode(t).flatMap(check));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(s -> self.encode(from.apply(s)), t -> self.decode(t).flatMap(a -> {
            DataResult<? extends S> r = to.apply(a);
            return r.isSuccess() ? DataResult.success(r.getOrThrow()) : DataResult.error(() -> r.errorMessage().orElse(""));
        }));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) {
                out.add(self.encode(a));
            }
            return out;
        }, t -> {
            if (!(t instanceof List<?> in)) {
                return DataResult.error(() -> "Not a list: " + t);
            }
            List<A> out = new ArrayList<>();
            for (Object o : in) {
                DataResult<A> r = self.decode(o);
                if (r.isError()) {
                    return DataResult.error(() -> r.errorMessage().orElse(""));
                }
                out.add(r.getOrThrow());
            }
            return DataResult.success(List.copyOf(out));
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue),
                a -> a.equals(defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }
}
