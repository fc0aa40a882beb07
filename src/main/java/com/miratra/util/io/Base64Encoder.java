package com.miratra.util.io;

import java.util.Base64;

import org.jetbrains.annotations.NotNull;

/**
 * Base64 encoding (RFC 4648, with padding) of byte data.
 */
public class Base64Encoder {
    @NotNull
    public static String encode(@NotNull byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
