package com.miratra.git.core.executable;

import norterex.GitExecutableHolder;

/**
 * Runs Git commands for one repository, e.g. a repository's client environment; commands built for
 * the repository take it as their executable.
 */
public interface GitCommandExecutor extends GitExecutableHolder {
}
