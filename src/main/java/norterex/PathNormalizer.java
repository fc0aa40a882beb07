package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * String helpers for slash-separated paths.
 */
public final class PathNormalizer {

    private PathNormalizer() {
    }

    /**
     * Replaces each run of slashes by a single slash, e.g. "a//b" becomes "a/b".
     */
    @NotNull
    public static String collapseSeparators(@NotNull String path) {
        final StringBuilder result = new StringBuilder(path.length());
        char last = '\0';
        for (int i = 0; i < path.length(); i++) {
            final char ch = path.charAt(i);
            if (ch != '/' || last != '/') {
                result.append(ch);
            }
            last = ch;
        }
        return result.toString();
    }

    /**
     * Surrounds the path with slashes, e.g. "a/b" becomes "/a/b/", so every component, also the
     * first and the last, stands between two slashes.
     */
    @NotNull
    public static String normalize(@NotNull String path) {
        String result = path.startsWith("/") ? path : "/" + path;
        if (!result.endsWith("/")) {
            result = result + "/";
        }
        return result;
    }
}
