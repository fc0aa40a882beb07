package com.miratra.git.core.executable;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the Git executable that environments run.
 */
public interface GitExecutableProvider {

    @NotNull
    CgGitExecutable getGitExecutable();
}
