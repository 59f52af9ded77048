// Stand-in for Mojang's brigadier Suggestions (the library can't be had here): the completions offered for an argument.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
