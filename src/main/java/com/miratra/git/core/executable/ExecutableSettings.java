package com.miratra.git.core.executable;

/**
 * Settings of how an executable prepares its commands.
 */
public final class ExecutableSettings {
    /** A plain executable; running a command needs no preparation. */
    public static final ExecutionListener DEFAULT = ExecutableKind.DEFAULT;

    private ExecutableSettings() {
    }
}
