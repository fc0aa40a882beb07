package com.miratra.sc.application;

import java.io.IOException;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Turns exceptions into messages that can go into a bug report without personal data, and tells
 * which exceptions are bugs at all (I/O failures are the user's environment, not a bug).
 */
public final class ScBugSafeExceptionMessageProvider implements Function<Throwable, String>, Predicate<Throwable> {

    public static final ScBugSafeExceptionMessageProvider INSTANCE = new ScBugSafeExceptionMessageProvider();

    private ScBugSafeExceptionMessageProvider() {
    }

    /**
     * The class name and the message, with the user's home directory and name replaced.
     */
    @Override
    @NotNull
    public String apply(@NotNull Throwable throwable) {
        String message = throwable.getMessage();
        if (message == null) {
            return throwable.getClass().getName();
        }
        String home = System.getProperty("user.home");
        if (home != null && !home.isEmpty()) {
            message = message.replace(home, "~");
        }
        String user = System.getProperty("user.name");
        if (user != null && user.length() > 2) {
            message = message.replace(user, "<user>");
        }
        return throwable.getClass().getName() + ": " + message;
    }

    @Override
    public boolean test(@NotNull Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            // A method missing from the installed library version is the environment too.
            if (t instanceof IOException || t instanceof NoSuchMethodException || t instanceof NoSuchMethodError) {
                return false;
            }
        }
        return true;
    }
}
