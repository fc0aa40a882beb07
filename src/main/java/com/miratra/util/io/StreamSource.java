package com.miratra.util.io;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Content that can be read from the start again each time it is opened.
 */
public interface StreamSource extends com.miratra.common.io.LicenseSource {

    @NotNull
    InputStream open() throws IOException;
}
