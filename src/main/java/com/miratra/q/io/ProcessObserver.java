package com.miratra.q.io;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Watches a started process: told when it starts, and whenever it writes output.
 */
public interface ProcessObserver {
    void processStarted(@NotNull List command, @Nullable Path executionDir, @NotNull RunningProcess process);

    void onActivity();
}
