// Stand-in for Mojang's DataFixerUpper Type (the library can't be had here): a data-fixing type; none are used here.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
