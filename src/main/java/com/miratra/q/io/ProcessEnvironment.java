/*
 * Holds the environment variables a process is started with, as a private copy of the given map in
 * its original order.
 */
package com.miratra.q.io;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The environment variables a process is started with.
 */
public final class ProcessEnvironment {

    @NotNull
    private final Map<String, String> variables;

    public ProcessEnvironment(@NotNull Map<String, String> variables) {
        // The copy keeps later changes to the caller's map from reaching this environment.
        this.variables = new LinkedHashMap<>(variables);
    }

    @NotNull
    public Map<String, String> getVariables() {
        return Collections.unmodifiableMap(variables);
    }
}
