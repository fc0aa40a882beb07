/*
 * Compiles the wildcard into a regular expression once, in the constructor, and test checks each
 * name against that expression.
 */
package norterex;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Matches names against a wildcard pattern: '*' stands for any characters, '?' for one.
 */
public final class WildcardPredicate implements Predicate<String> {

    @NotNull
    private final Pattern pattern;

    public WildcardPredicate(@NotNull String wildcard) {
        final StringBuilder regex = new StringBuilder();
        for (int i = 0; i < wildcard.length(); i++) {
            final char c = wildcard.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                // Every other character is quoted on its own, so characters such as '.' or '['
                // match only themselves.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        this.pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    @Override
    public boolean test(@NotNull String name) {
        // matches() needs the whole name to fit, so "a?" matches "ab" but not "abc".
        return pattern.matcher(name).matches();
    }
}
