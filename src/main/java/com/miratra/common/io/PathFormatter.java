/*
 * Gives static access to display formatting, which it leaves entirely to norterex.PathFormatter,
 * and through a single shared instance adds shorten, which replaces a leading home directory with
 * a tilde.
 */
package com.miratra.common.io;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paths as they are shown to the user; the formatting itself is norterex.PathFormatter's.
 */
public final class PathFormatter {

    private static final PathFormatter INSTANCE = new PathFormatter();

    private PathFormatter() {
    }

    @NotNull
    public static PathFormatter getInstance() {
        return INSTANCE;
    }

    @NotNull
    public static String format(@Nullable Path path) {
        return norterex.PathFormatter.format(path);
    }

    @NotNull
    public static String format(@Nullable String path) {
        return norterex.PathFormatter.format(path);
    }

    /**
     * Shortens a displayed path by writing the user's home directory as "~".
     */
    @NotNull
    public String shorten(@NotNull String displayPath) {
        String home = System.getProperty("user.home");
        // The home must end at a separator in the path, or end with one itself, so with home
        // /home/user, /home/user/x becomes ~/x while /home/username stays unchanged.
        if (home != null && !home.isEmpty() && displayPath.startsWith(home)
                && (displayPath.length() == home.length()
                    || isSeparator(displayPath.charAt(home.length()))
                    || isSeparator(home.charAt(home.length() - 1)))) {
            return "~" + displayPath.substring(home.length());
        }
        return displayPath;
    }

    private static boolean isSeparator(char c) {
        return c == '/' || c == File.separatorChar;
    }
}
