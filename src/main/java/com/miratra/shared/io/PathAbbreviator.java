/*
 * Replaces the user's home directory at the start of a path with "~", using one shared instance
 * built from the "user.home" system property.
 */
package com.miratra.shared.io;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shortens paths for titles: the user's home directory is shown as "~".
 */
public final class PathAbbreviator {
    /**
     * The home directory is read once, when the class loads.
     */
    private static final PathAbbreviator INSTANCE = new PathAbbreviator(System.getProperty("user.home"));

    @Nullable
    private final String home;

    private PathAbbreviator(@Nullable String home) {
        this.home = home;
    }

    @NotNull
    public static PathAbbreviator getInstance() {
        return INSTANCE;
    }

    @Nullable
    public String resolve(@Nullable String path) {
        // A null or empty home, or a null path, returns the path unchanged.
        if (path == null || home == null || home.isEmpty()) {
            return path;
        }
        if (path.equals(home)) {
            return "~";
        }
        // The separator is added so that, for home "/home/u", "/home/u/src" becomes "~/src" while
        // "/home/u2/src" stays as it is.
        String prefix = home.endsWith(File.separator) ? home : home + File.separator;
        return path.startsWith(prefix) ? "~" + File.separator + path.substring(prefix.length()) : path;
    }
}
