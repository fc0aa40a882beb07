/*
 * Splits a text into plain pieces and bug-id links for a message sink. Every expansion of every
 * project group scans the whole text for bug ids. The matches are merged into one ordered set, and
 * that set is walked once. Gaps between links go out through report, and each link goes out
 * through reportWithDetail.
 */
package norterex;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public final class BugIdLinker {
    private final Project source;

    public BugIdLinker(@NotNull Project source) {
        if (source == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            this.source = source;
        }
    }

    public void linkBugIds(@NotNull String text, @NotNull MessageSink sink) {
        if (text == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else if (sink == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        } else {
            // The set keeps matches from all expansions together. It holds a single entry for
            // matches that the comparator ranks equal, and it iterates in the comparator's order.
            SortedSet<BugIdMatch> merged = new TreeSet<>(new BugIdComparator(this));

            for (ProjectExpansion group : this.source.getGroups()) {
                for (RemoteSpec entry : group.getExpansions()) {
                    List<BugIdSpan> spans = entry.getParsedUrl().findBugIds(text);

                    for (BugIdSpan span : spans) {
                        merged.add(new BugIdMatch(entry, span));
                    }
                }
            }

            // This is the index of the last character already emitted as a link; -1 means none
            // yet, so the first gap starts at index 0.
            int offset = -1;

            for (BugIdMatch pair : merged) {
                BugIdSpan span = pair.second;
                // skip spans overlapping an already emitted one
                if (span.getStart() > offset) {
                    // Spans include both ends. For a span 4..5 in "see 12 now", the gap emitted
                    // here is text[0,4) = "see ".
                    emitText(text.substring(offset + 1, span.getStart()), sink);
                    String label = pair.first.getLabel();
                    String value;
                    if (label != null) {
                        value = label.replace("%BUGID%", span.getBugId());
                    } else {
                        // With no label, the link text is the span itself: text[4,6) = "12" for
                        // the span 4..5.
                        value = text.substring(span.getStart(), span.getEnd() + 1);
                    }

                    // The detail is the expansion's name with %BUGID% filled in, whatever the
                    // label was.
                    sink.reportWithDetail(value, pair.first.getName().replace("%BUGID%", span.getBugId()));
                    offset = span.getEnd();
                }
            }

            if (offset - 1 < text.length()) {
                // Emits the text after the last link. With offset 5 in the 10-character text this
                // is text[6,10) = " now", and with no links it is the whole text.
                emitText(text.substring(offset + 1, text.length()), sink);
            }
        }
    }

    /**
     * Reports only non-empty text, so adjacent links or a link at either end produce no empty
     * message.
     */
    private static void emitText(@NotNull String text, @NotNull MessageSink sink) {
        if (text == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else if (sink == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        } else if (text.length() != 0) {
            sink.report(text);
        }
    }
}
