package com.miratra.common.io;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Where the bytes of a license are read from: a file, or the answer of the license server.
 */
public interface LicenseSource {

    /** Opens the content from its start; the caller closes the stream. */
    @NotNull
    InputStream open() throws IOException;
}
