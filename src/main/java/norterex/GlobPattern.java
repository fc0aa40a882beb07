/*
 * Compiles a Git-style path pattern into a regular expression once, in the constructor, after
 * stripping a trailing slash (directory-only) and a leading slash. matches strips the path's own
 * leading and trailing slashes and tests the regex against the whole path when the pattern is
 * rooted, otherwise against the last segment only. Equality and hash use the original text.
 */
package norterex;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A path pattern as in Git's ignore and attributes files: "*" and "?" within a path segment,
 * "[...]" classes, "**" across segments. A pattern with a slash (but a trailing one) is rooted:
 * it matches the whole path from the root; other patterns match the file name at any depth.
 */
public final class GlobPattern {
    private final String text;
    private final boolean rooted;
    private final boolean directoryOnly;
    private final Pattern regex;

    public GlobPattern(@NotNull String text) {
        this.text = text;
        String glob = text;
        // A lone "/" is not directory-only; "build/" becomes directory-only with glob "build".
        directoryOnly = glob.endsWith("/") && glob.length() > 1;
        if (directoryOnly) {
            glob = glob.substring(0, glob.length() - 1);
        }
        // Rootedness is decided after the trailing slash is removed but before the leading one is,
        // so "/foo" and "a/b" are rooted while "foo/" is not.
        rooted = glob.indexOf('/') >= 0;
        if (glob.startsWith("/")) {
            glob = glob.substring(1);
        }
        regex = Pattern.compile(toRegex(glob));
    }

    @NotNull
    public String getText() {
        return text;
    }

    public boolean isRooted() {
        return rooted;
    }

    /** Whether the pattern matches the path, given relative to the root with slashes. */
    public boolean matches(@NotNull String path) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        // Callers must mark a directory with a trailing slash: with "build/", "build" fails and
        // "build/" matches.
        if (directoryOnly && !relative.endsWith("/")) {
            return false;
        }
        if (relative.endsWith("/")) {
            relative = relative.substring(0, relative.length() - 1);
        }
        if (rooted) {
            return regex.matcher(relative).matches();
        }
        final int slash = relative.lastIndexOf('/');
        // An unrooted pattern sees only the last segment, so "src/build/" is tested as "build".
        return regex.matcher(slash >= 0 ? relative.substring(slash + 1) : relative).matches();
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by text, so "/a" and "a" are different patterns even though both are rooted.
        return obj instanceof GlobPattern && ((GlobPattern) obj).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    private static String toRegex(String glob) {
        final StringBuilder regex = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            final char c = glob.charAt(i);
            switch (c) {
                case '*':
                    if (i + 1 < glob.length() && glob.charAt(i + 1) == '*') {
                        // "**/" matches any number of directories, a trailing "**" everything.
                        if (i + 2 < glob.length() && glob.charAt(i + 2) == '/') {
                            regex.append("(?:.*/)?");
                            i += 2;
                        } else {
                            regex.append(".*");
                            i++;
                        }
                    } else {
                        // A single star never crosses a slash.
                        regex.append("[^/]*");
                    }
                    break;
                case '?':
                    regex.append("[^/]");
                    break;
                case '[': {
                    // The search starts at i + 2 so that a "]" right after "[" belongs to the set,
                    // as in "[]a]"; an unclosed "[" is matched literally.
                    final int end = glob.indexOf(']', i + 2);
                    if (end < 0) {
                        regex.append("\\[");
                        break;
                    }
                    String set = glob.substring(i + 1, end);
                    if (set.startsWith("!")) {
                        // Glob negation "[!a-c]" becomes the regex class "[^a-c]".
                        set = "^" + set.substring(1);
                    }
                    // Backslashes inside the set are doubled so the regex treats them as literal
                    // backslashes.
                    regex.append('[').append(set.replace("\\", "\\\\")).append(']');
                    i = end;
                    break;
                }
                case '\\':
                    if (i + 1 < glob.length()) {
                        // A backslash makes the next character literal; a trailing backslash
                        // matches a backslash itself.
                        regex.append(Pattern.quote(String.valueOf(glob.charAt(++i))));
                    } else {
                        regex.append("\\\\");
                    }
                    break;
                default:
                    // Every other character is quoted, so "." matches only a dot.
                    regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return regex.toString();
    }
}
