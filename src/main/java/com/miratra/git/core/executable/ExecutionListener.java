package com.miratra.git.core.executable;

import org.jetbrains.annotations.NotNull;

/**
 * Told before an executable runs a command.
 */
public interface ExecutionListener {

    void executeCommand(@NotNull CgGitExecutable executable);
}
