package com.miratra.q.io;

/**
 * Asked while a process runs whether it should be stopped.
 */
@FunctionalInterface
public interface Cancellable {

    boolean isCancelled();
}
