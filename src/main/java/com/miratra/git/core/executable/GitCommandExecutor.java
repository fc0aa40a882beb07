package com.miratra.git.core.executable;

/**
 * Runs Git commands for one repository, e.g. a repository's client environment; commands built for
 * the repository take it as their executable.
 */
public interface GitCommandExecutor extends GitExecutable {
}
