// Stand-in for DataFixerUpper's MapCodec; the mod only holds block codecs, which nothing here encodes.
package com.mojang.serialization;

public final class MapCodec<A> {
}
