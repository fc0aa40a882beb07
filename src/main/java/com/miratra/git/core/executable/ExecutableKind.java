package com.miratra.git.core.executable;

import org.jetbrains.annotations.NotNull;

/**
 * The kind of a Git executable, told before each command it runs.
 */
public enum ExecutableKind implements ExecutionListener {
    /** A plain executable; running a command needs no preparation. */
    DEFAULT;

    @Override
    public void executeCommand(@NotNull CgGitExecutable executable) {
    }
}
