package com.miratra.git.core.executable;

import norterex.GitExecutableHolder;

/**
 * A tool executable installed on this machine that runs Git commands.
 */
public interface Executable extends GitExecutableHolder {
}
