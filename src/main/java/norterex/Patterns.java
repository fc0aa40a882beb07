/*
 * Builds case-insensitive match tests for quick search: a query without wildcards becomes a plain
 * substring test, and one with '*' or '?' becomes a regular expression.
 */
package norterex;

import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The quick-search patterns: a text matches when it contains the query, ignoring case; '*' in the
 * query stands for any text and '?' for one character.
 */
public final class Patterns {

    public static final PatternMatcher DEFAULT = Patterns::create;

    private Patterns() {
    }

    @NotNull
    private static Predicate create(@NotNull String query) {
        if (query.indexOf('*') < 0 && query.indexOf('?') < 0) {
            // Both sides are lower-cased with Locale.ROOT so the user's locale does not change the
            // result; an empty query matches any non-null text.
            final String lower = query.toLowerCase(Locale.ROOT);
            return text -> text != null && text.toString().toLowerCase(Locale.ROOT).contains(lower);
        }
        final StringBuilder regex = new StringBuilder();
        final StringBuilder literal = new StringBuilder();
        // Runs of ordinary characters are quoted so regex signs in them match literally, e.g.
        // "a.b*c?" gives \Qa.b\E.*\Qc\E.
        for (char c : query.toCharArray()) {
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        final Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
        // find, not matches, lets the pattern match anywhere in the text, as the plain test does.
        return text -> text != null && pattern.matcher(text.toString()).find();
    }
}
