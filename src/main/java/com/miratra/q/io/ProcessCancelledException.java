package com.miratra.q.io;

/**
 * A running process was stopped because its caller cancelled.
 */
public class ProcessCancelledException extends ProcessException {

    public ProcessCancelledException() {
        super("The process has been cancelled.");
    }
}
