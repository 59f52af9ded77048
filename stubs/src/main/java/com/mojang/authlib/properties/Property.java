// Stand-in for Mojang's authlib Property (the library can't be had here): a named, optionally signed value.
package com.mojang.authlib.properties;

import javax.annotation.Nullable;

public record Property(String name, String value, @Nullable String signature) {
}
