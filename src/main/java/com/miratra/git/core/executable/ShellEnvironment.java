package com.miratra.git.core.executable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.miratra.q.io.ParseException;

import org.jetbrains.annotations.NotNull;

import norterex.ActionExecutor;
import norterex.Log;
import norterex.LogFactory;

/**
 * The environment variables of the user's login shell, which an application started from the
 * desktop does not get (e.g. PATH additions from the shell profile).
 */
public final class ShellEnvironment {

    public static final Log LOGGER = LogFactory.get("norterex.shell.env");

    private static final long TIMEOUT_SECONDS = 10;

    private static final long POLL_MILLIS = 50;

    private final ActionExecutor actions;

    public ShellEnvironment(@NotNull ActionExecutor actions) {
        this.actions = actions;
    }

    /**
     * Runs the login shell with "env -0" and reads the variables it prints. The shell's own
     * output of its startup files in front of them makes the result unreadable.
     */
    @NotNull
    public Map<String, String> read() throws ParseException {
        String shell = System.getenv("SHELL");
        if (shell == null || shell.isEmpty()) {
            shell = "/bin/sh";
        }

        byte[] output;
        try {
            Process process = new ProcessBuilder(shell, "-l", "-c", "env -0").redirectErrorStream(false).start();
            process.getOutputStream().close();
            // stderr is drained in the background so a chatty profile cannot block the shell.
            InputStream errors = process.getErrorStream();
            actions.runInBackground(() -> drain(errors));
            // Only bytes already available are read, so a process started by the profile that keeps
            // stdout open cannot block the read past the shell's exit or the timeout.
            InputStream stdout = process.getInputStream();
            ByteArrayOutputStream collected = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
            boolean exited = false;
            while (true) {
                int available = stdout.available();
                if (available > 0) {
                    int count = stdout.read(buffer, 0, Math.min(available, buffer.length));
                    if (count < 0) {
                        break;
                    }
                    collected.write(buffer, 0, count);
                } else if (exited || System.nanoTime() >= deadline) {
                    break;
                } else {
                    exited = process.waitFor(POLL_MILLIS, TimeUnit.MILLISECONDS);
                }
            }
            output = collected.toByteArray();
            if (!exited && !process.waitFor(0, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new ParseException(shell + " did not finish within " + TIMEOUT_SECONDS + " seconds");
            }
            if (process.exitValue() != 0) {
                throw new ParseException(shell + " exited with " + process.exitValue());
            }
        } catch (IOException e) {
            throw new ParseException("Could not run " + shell, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ParseException("Interrupted while reading the environment of " + shell, e);
        }

        return parse(new String(output, StandardCharsets.UTF_8));
    }

    @NotNull
    static Map<String, String> parse(@NotNull String output) throws ParseException {
        Map<String, String> result = new LinkedHashMap<>();
        for (String entry : output.split("\0")) {
            if (entry.isEmpty()) {
                continue;
            }
            int equals = entry.indexOf('=');
            if (equals <= 0) {
                throw new ParseException("Unexpected output of the shell: " + entry);
            }
            result.put(entry.substring(0, equals), entry.substring(equals + 1));
        }
        if (result.isEmpty()) {
            throw new ParseException("The shell printed no environment variables");
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) >= 0; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void drain(InputStream in) {
        try {
            readAll(in);
        } catch (IOException e) {
            LOGGER.warn("reading the shell's error output failed", e);
        }
    }
}
