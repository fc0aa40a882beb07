package com.miratra.git.core.executable;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the Git executable to use, looked up when needed.
 */
public interface ExecutableProvider {

    @NotNull
    CgGitExecutable getExecutable();
}
