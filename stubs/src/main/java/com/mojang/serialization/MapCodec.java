// Stand-in for DataFixerUpper's MapCodec: a codec for values written as JSON objects.
package com.mojang.serialization;

public record MapCodec<A>(Codec<A> codec) {
}
