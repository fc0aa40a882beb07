package com.miratra.q.io;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paths as they are shown to the user.
 */
public final class FileNames {

    private static final FileNames INSTANCE = new FileNames();
    // Longest abbreviated path before middle segments are left out.
    private static final int MAX_LENGTH = 60;

    @NotNull
    public static FileNames getInstance() {
        return INSTANCE;
    }

    @Nullable
    public static String toDisplayString(@Nullable Path path) {
        return PathUtils.toDisplayString(path);
    }

    @Nullable
    public static String toDisplayPath(@Nullable Path path) {
        return toDisplayString(path);
    }

    @NotNull
    private final String home;

    private FileNames() {
        home = System.getProperty("user.home", "");
    }

    /**
     * Shortens a full path: the home directory becomes "~", and a path that is still long keeps its
     * first segment and its last two, e.g. "~/…/projects/app".
     */
    @NotNull
    public String abbreviate(@NotNull String fullPath) {
        String path = fullPath;
        if (!home.isEmpty() && (path.equals(home) || path.startsWith(home + File.separator))) {
            path = "~" + path.substring(home.length());
        }
        if (path.length() <= MAX_LENGTH) {
            return path;
        }
        String separator = File.separator;
        String[] segments = path.split(java.util.regex.Pattern.quote(separator));
        if (segments.length <= 3) {
            return path;
        }
        return segments[0] + separator + "\u2026" + separator + segments[segments.length - 2] + separator + segments[segments.length - 1];
    }
}
