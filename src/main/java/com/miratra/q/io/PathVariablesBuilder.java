package com.miratra.q.io;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Path variables built up one by one, e.g. "~" for the user home: stored paths below a variable's
 * directory are written relative to the variable.
 */
public final class PathVariablesBuilder implements PathVariables {
    /** Variable name to the directory it stands for, in the order added. */
    private final Map<String, String> variables = new LinkedHashMap<>();

    public void put(@NotNull String name, @NotNull Path directory) {
        put(name, PathUtils.toNativePath(directory));
    }

    public void put(@NotNull String name, @NotNull String directory) {
        variables.put(name, directory);
    }

    @Override
    @NotNull
    public Map<String, String> getVariables() {
        return Collections.unmodifiableMap(variables);
    }
}
