package com.miratra.q.io;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Access to the environment variables of this process.
 */
public final class QEnvAccess {

    private QEnvAccess() {
    }

    /**
     * A modifiable copy of the environment. On Windows names are case-insensitive; with
     * upperCaseNames they are put in upper case so that each variable appears once.
     */
    @NotNull
    public static Map<String, String> getEnvironment(boolean upperCaseNames) {
        final Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
            final String name = upperCaseNames ? entry.getKey().toUpperCase(Locale.ROOT) : entry.getKey();
            result.put(name, entry.getValue());
        }
        return result;
    }
}
