package norterex;

import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;

/**
 * Makes matchers of filter patterns: a pattern is a regular expression found anywhere in the
 * text; a pattern that is no valid regular expression matches its literal text.
 */
public final class RegexFactory {
    private static final RegexFactory CASE_SENSITIVE = new RegexFactory(0);
    private static final RegexFactory IGNORE_CASE = new RegexFactory(Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    private final int flags;

    private RegexFactory(int flags) {
        this.flags = flags;
    }

    @NotNull
    public static RegexFactory get(boolean ignoreCase) {
        return ignoreCase ? IGNORE_CASE : CASE_SENSITIVE;
    }

    @NotNull
    public Predicate<String> createPattern(@NotNull String pattern) {
        Pattern compiled;
        try {
            compiled = Pattern.compile(pattern, flags);
        }
        catch (PatternSyntaxException e) {
            compiled = Pattern.compile(Pattern.quote(pattern), flags);
        }
        final Pattern regex = compiled;
        return text -> text != null && regex.matcher(text).find();
    }
}
