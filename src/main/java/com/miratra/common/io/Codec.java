package com.miratra.common.io;

import org.jetbrains.annotations.NotNull;

/**
 * Stand-in for the product's string encoding: the encoded form is not reproduced here, so a text
 * is passed on exactly as it was given.
 */
public final class Codec {

    private Codec() {
    }

    @NotNull
    public static String decode(@NotNull String encoded) {
        return encoded;
    }
}
