// Stand-in: the reduced base-32 text of the licence's hashed domain list is not reproduced. The
// bytes are handed back unchanged, one character each, so no listed domain digest matches.
package com.miratra.q.io;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Bytes in a text form, for comparison with stored digests.
 */
public final class ByteEncoding {
    @NotNull
    private final byte[] bytes;

    private ByteEncoding(@NotNull byte[] bytes) {
        this.bytes = bytes;
    }

    @NotNull
    public static ByteEncoding encodeBytesAsReducedBase32(@NotNull byte[] bytes) {
        return new ByteEncoding(bytes);
    }

    @NotNull
    public String getText() {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
