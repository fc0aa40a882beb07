/*
 * A background thread that asks the JVM for deadlocked threads every ten seconds until the display
 * is disposed. It logs one error with a full thread dump for each set of deadlocked thread ids
 * that differs from the last one logged. Once no deadlock is found, it forgets that set.
 */
package com.miratra.sc.application;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import norterex.JdkLogger;

/**
 * Looks for deadlocked threads every few seconds while the display lives, and logs a thread dump
 * once for each new set of deadlocked threads.
 */
final class DeadlockDetectorThread extends Thread {
    /**
     * Pause between two scans, in milliseconds (10 seconds).
     */
    private static final long INTERVAL_MS = 10000;

    @NotNull
    final ApplicationBase owner;
    @NotNull
    private final Display display;
    @NotNull
    private final JdkLogger logger;

    DeadlockDetectorThread(@NotNull ApplicationBase owner, @NotNull String name, @NotNull Display display, @NotNull JdkLogger logger) {
        super(name);
        this.owner = owner;
        this.display = display;
        this.logger = logger;
    }

    @Override
    public void run() {
        final ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        // Sorted ids of the last deadlock logged; null when nothing is logged or the last scan
        // found none.
        long[] reported = null;
        while (!display.isDisposed()) {
            try {
                // Sleeps before each scan, so the first check comes ten seconds after start.
                // Disposal is seen only when the loop condition is checked after waking.
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the thread for good.
                return;
            }
            final long[] deadlocked = threads.findDeadlockedThreads();
            if (deadlocked == null) {
                // Clearing the record means the same threads deadlocking again later are logged
                // anew.
                reported = null;
                continue;
            }
            // Sorting makes the comparison independent of the order in which the JVM returns the
            // ids, e.g. {7, 3} and {3, 7} count as the same set.
            Arrays.sort(deadlocked);
            if (Arrays.equals(deadlocked, reported)) {
                continue;
            }
            reported = deadlocked;
            logger.error("Deadlock detected between " + deadlocked.length + " threads.\n" + ApplicationBase.threadDump());
        }
    }
}
