package com.miratra.q.io;

import java.io.IOException;

/**
 * A piece of work that may fail with an I/O error.
 */
@FunctionalInterface
public interface IoRunnable {

    void run() throws IOException;
}
