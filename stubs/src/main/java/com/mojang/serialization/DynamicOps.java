// Stand-in for Mojang's DataFixerUpper DynamicOps (the library can't be had here): converts a format to and from the codecs' plain value tree, kept plain.
package com.mojang.serialization;

public interface DynamicOps<T> {
    Object toTree(T input);

    T fromTree(Object tree);
}
