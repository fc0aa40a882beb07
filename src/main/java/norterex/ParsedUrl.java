package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The compiled patterns of a bug tracker link definition: an optional filter pattern picks the
 * parts of a message that may hold bug ids, an optional link pattern the text that becomes the
 * link, and the id pattern the bug id itself (its first group if it has one).
 */
public final class ParsedUrl {
    @NotNull
    private final Pattern idPattern;
    @Nullable
    private final Pattern filterPattern;
    @Nullable
    private final Pattern linkPattern;

    private ParsedUrl(@NotNull Pattern idPattern, @Nullable Pattern filterPattern, @Nullable Pattern linkPattern) {
        this.idPattern = idPattern;
        this.filterPattern = filterPattern;
        this.linkPattern = linkPattern;
    }

    @NotNull
    public static ParsedUrl parse(@NotNull String idRegex, @Nullable String filterRegex, @Nullable String linkRegex) throws RemoteFormatException {
        return new ParsedUrl(compile(idRegex), filterRegex != null ? compile(filterRegex) : null, linkRegex != null ? compile(linkRegex) : null);
    }

    /**
     * The bug ids of the text in the order they occur.
     */
    @NotNull
    public List<BugIdSpan> findBugIds(@NotNull String text) {
        List<BugIdSpan> result = new ArrayList<>();
        if (filterPattern == null) {
            findInRegion(text, 0, text.length(), result);
        } else {
            Matcher filter = filterPattern.matcher(text);
            while (filter.find()) {
                if (filter.end() > filter.start()) {
                    findInRegion(text, filter.start(), filter.end(), result);
                }
            }
        }
        return result;
    }

    private void findInRegion(@NotNull String text, int start, int end, @NotNull List<BugIdSpan> result) {
        if (linkPattern == null) {
            Matcher id = idPattern.matcher(text).region(start, end);
            while (id.find()) {
                int group = idGroup(id);
                if (id.end(group) > id.start(group)) {
                    result.add(new BugIdSpan(id.start(group), id.end(group) - 1, id.group(group)));
                }
            }
            return;
        }

        // The whole link text becomes the link; the id is looked up inside it.
        Matcher link = linkPattern.matcher(text).region(start, end);
        while (link.find()) {
            if (link.end() <= link.start()) {
                continue;
            }
            Matcher id = idPattern.matcher(link.group());
            if (id.find()) {
                int group = idGroup(id);
                if (id.end(group) > id.start(group)) {
                    result.add(new BugIdSpan(link.start(), link.end() - 1, id.group(group)));
                }
            }
        }
    }

    private static int idGroup(@NotNull Matcher matcher) {
        return matcher.groupCount() > 0 && matcher.group(1) != null ? 1 : 0;
    }

    @NotNull
    private static Pattern compile(@NotNull String regex) throws RemoteFormatException {
        try {
            return Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            throw new RemoteFormatException("Invalid regular expression '" + regex + "': " + e.getDescription(), e);
        }
    }
}
