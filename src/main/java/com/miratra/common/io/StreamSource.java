package com.miratra.common.io;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Content that hands its stream to a consumer, e.g. a file's content at a commit.
 */
public interface StreamSource {

    void read(@NotNull StreamConsumer consumer) throws IOException;
}
