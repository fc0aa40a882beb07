package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Filters text typed into a ref name field: white space becomes '-', and characters that Git
 * does not allow in ref names (control characters, ~ ^ : ? * [ \) are dropped.
 */
public final class RefNameInputFilter {

    private static final String FORBIDDEN = "~^:?*[\\";

    private RefNameInputFilter() {
    }

    @NotNull
    public static String filter(@NotNull String text) {
        final StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                result.append('-');
            } else if (c >= 32 && c != 127 && FORBIDDEN.indexOf(c) < 0) {
                result.append(c);
            }
        }
        return result.toString();
    }
}
