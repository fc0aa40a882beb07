/*
 * Writes timestamped lines of Git's SSH transport to one process-wide stream, which setStream
 * switches on and, given null, off again; while no stream is set, log writes nothing.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The connection log of Git's SSH transport; it writes only while a stream is set.
 */
public final class SshTransportLog {

    @Nullable
    private static volatile PrintStream stream;

    private SshTransportLog() {
    }

    public static void setStream(@Nullable PrintStream out) {
        stream = out;
    }

    public static boolean isEnabled() {
        return stream != null;
    }

    public static void log(@NotNull String message) {
        // Read once, so a concurrent setStream(null) cannot clear it between the null check and
        // the write.
        PrintStream out = stream;
        if (out == null) {
            return;
        }
        synchronized (out) {
            out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + message);
            out.flush();
        }
    }
}
