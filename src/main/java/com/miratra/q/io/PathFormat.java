package com.miratra.q.io;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import norterex.PathFormatter;

/**
 * How paths are stored in settings and shown to the user. The default stores them as they are,
 * without path variables.
 */
public final class PathFormat implements PathVariables {
    private static final PathFormat DEFAULT = new PathFormat();

    private PathFormat() {
    }

    @NotNull
    public static PathFormat getDefault() {
        return DEFAULT;
    }

    @NotNull
    public static String toDisplayString(@NotNull Path path) {
        return PathFormatter.format(path);
    }

    @NotNull
    @Override
    public Map<String, String> getVariables() {
        return Collections.emptyMap();
    }
}
