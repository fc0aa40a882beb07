package com.miratra.git.core.executable;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ErrorHandling;
import norterex.OperationFailedException;
import norterex.ProgressMonitor;

/**
 * Runs Git commands: {@code git <verb> <args>} in a directory, with the given streams.
 */
public interface GitExecutable {

    /**
     * The version of Git, e.g. "2.39.1", or null if it cannot be told.
     */
    @Nullable
    String getVersion() throws OperationFailedException;

    /**
     * Runs the command and returns its exit code. The customizer may change the environment map
     * of the process.
     */
    int execute(@NotNull String verb, @NotNull Path directory, @Nullable Consumer envCustomizer,
                @NotNull OutputStream stdout, @NotNull OutputStream stderr, @NotNull InputStream stdin,
                boolean isolation, @Nullable String descr, @Nullable ProgressMonitor monitor,
                @NotNull ErrorHandling errorHandling, String... args) throws OperationFailedException;
}
