/*
 * Caches, for each text, the reviewer list parsed from it, with one cache per repository directory
 * held in a static map. Both forRepository and getReviewers lock, so callers share one index per
 * directory and one parse result per identical text.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The reviewers named in review comment texts by "Reviewed-by: Name &lt;email&gt;" lines, parsed once
 * per text; there is one index per repository.
 */
public final class CommentIndex {
    /**
     * MULTILINE lets the anchors match at each line. The name is taken lazily up to a '<' or the
     * line end, and the optional part in angle brackets is the email.
     */
    private static final Pattern REVIEWER_LINE = Pattern.compile("^\\s*Reviewed-by:\\s*([^<\\r\\n]*?)\\s*(?:<([^>\\r\\n]*)>)?\\s*$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    private static final Map<Path, CommentIndex> INDEXES = new HashMap<>();

    private final Map<String, List<ReviewerRecord>> reviewersByText = new HashMap<>();

    @NotNull
    public static CommentIndex forRepository(@NotNull LocalGitRepository repository) {
        synchronized (INDEXES) {
            return INDEXES.computeIfAbsent(repository.getDirectory(), directory -> new CommentIndex());
        }
    }

    private CommentIndex() {
    }

    /**
     * The reviewers named in the text, in order of appearance.
     */
    @NotNull
    public synchronized List<ReviewerRecord> getReviewers(@NotNull String text) {
        // The whole text is the key and entries are never removed, so each distinct text is parsed
        // at most once per index.
        return reviewersByText.computeIfAbsent(text, CommentIndex::parseReviewers);
    }

    @NotNull
    private static List<ReviewerRecord> parseReviewers(@NotNull String text) {
        final List<ReviewerRecord> reviewers = new ArrayList<>();
        final Matcher matcher = REVIEWER_LINE.matcher(text);
        while (matcher.find()) {
            // "Reviewed-by: Ann <a@x>" gives name Ann and email a@x. "Reviewed-by: <a@x>" uses the
            // email as the name. A bare "Reviewed-by:" line is skipped.
            final String name = matcher.group(1).trim();
            final String email = matcher.group(2) != null ? matcher.group(2).trim() : null;
            if (!name.isEmpty() || email != null) {
                reviewers.add(new ReviewerRecord(name.isEmpty() ? email : name, email));
            }
        }
        return Collections.unmodifiableList(reviewers);
    }
}
