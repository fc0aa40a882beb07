/*
 * Tests whether a name matches any glob in a delimited list, such as "*.txt,*.md". The constructor
 * translates each non-blank glob into an anchored regex, and test tries the patterns in order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Matches names against a list of glob patterns separated by a delimiter, e.g. "*.txt,*.md". A
 * name matches if any pattern matches it; '*' stands for any characters, '?' for one.
 */
final class ListMatcher implements Predicate {

    private final List<Pattern> patterns = new ArrayList<>();

    ListMatcher(@NotNull String patternList, char delimiter) {
        // The delimiter is quoted so that characters like '|' or '.' split literally. Blank
        // entries are skipped, so an empty list gives no patterns and test is always false.
        for (final String glob : patternList.split(Pattern.quote(String.valueOf(delimiter)))) {
            final String trimmed = glob.trim();
            if (!trimmed.isEmpty()) {
                patterns.add(toRegex(trimmed));
            }
        }
    }

    @Override
    public boolean test(Object name) {
        // A null name is tested as the text "null".
        final String text = String.valueOf(name);
        for (final Pattern pattern : patterns) {
            // matches() requires the whole name to match, so "*.txt" does not match "a.txt.bak".
            if (pattern.matcher(text).matches()) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    private static Pattern toRegex(@NotNull String glob) {
        final StringBuilder regex = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            final char c = glob.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                // Each other character is quoted, so a regex metacharacter such as the '.' in
                // "*.md" matches only itself.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString());
    }
}
