/*
 * Turns filter-field text into a string predicate through one shared instance. Text without
 * wildcards becomes a case-insensitive substring test. Text with wildcards becomes a regular
 * expression that is searched anywhere in the value.
 */
package norterex;

import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the text typed into a filter field into a matcher: case-insensitive, '*' and '?' as
 * wildcards, otherwise matching anywhere in the text.
 */
public final class FilterPatterns {
    public static final FilterPatterns instance = new FilterPatterns();

    private FilterPatterns() {
    }

    /**
     * An empty filter matches everything.
     */
    @NotNull
    public Predicate<String> createPattern(@Nullable String filter) {
        // Text made only of spaces counts as empty; the empty-filter predicate also accepts null.
        if (filter == null || filter.trim().isEmpty()) {
            return text -> true;
        }
        String trimmed = filter.trim();
        if (trimmed.indexOf('*') < 0 && trimmed.indexOf('?') < 0) {
            String needle = trimmed.toLowerCase(Locale.ROOT);
            return text -> text != null && text.toLowerCase(Locale.ROOT).contains(needle);
        }
        // For example, "a*b" becomes a quoted 'a', then ".*", then a quoted 'b', and find then
        // matches "xAzzBy"; each '?' stands for exactly one character.
        StringBuilder regex = new StringBuilder();
        for (char c : trimmed.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return text -> text != null && pattern.matcher(text).find();
    }
}
