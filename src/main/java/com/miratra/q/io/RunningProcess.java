package com.miratra.q.io;

/**
 * A started process that can be stopped.
 */
@FunctionalInterface
public interface RunningProcess {
    /** Ends the process at once. */
    void killProcess();
}
