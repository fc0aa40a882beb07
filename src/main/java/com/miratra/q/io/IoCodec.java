// Stand-in: the program's own decoding of its hidden string constants is not reproduced. decode
// hands the text back unchanged; fromBytes is the plain conversion of bytes to a number.
package com.miratra.q.io;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Conversions of the program's hidden texts and of digest bytes.
 */
public final class IoCodec {
    private IoCodec() {
    }

    @NotNull
    public static String decode(@NotNull String text) {
        return text;
    }

    /**
     * The bytes as a big-endian two's-complement number.
     */
    @NotNull
    public static BigDecimal fromBytes(@NotNull byte[] bytes) {
        return new BigDecimal(new BigInteger(bytes));
    }
}
