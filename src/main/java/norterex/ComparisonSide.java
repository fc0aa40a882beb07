package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a text comparison: its lines, each with its line separator, the separators found and
 * whether the content is binary.
 */
public final class ComparisonSide implements PreviewText {

    /** Like Git, content with a NUL byte among its first bytes counts as binary. */
    private static final int BINARY_CHECK_LENGTH = 8000;

    private final boolean exists;
    private final boolean binary;
    @NotNull
    private final List<String> lines;
    @NotNull
    private final com.miratra.q.io.LineSeparators lineSeparators;
    private final boolean separatorsUnsure;

    private ComparisonSide(boolean exists, boolean binary, @NotNull List<String> lines, @NotNull com.miratra.q.io.LineSeparators lineSeparators,
                           boolean separatorsUnsure) {
        this.exists = exists;
        this.binary = binary;
        this.lines = lines;
        this.lineSeparators = lineSeparators;
        this.separatorsUnsure = separatorsUnsure;
    }

    /**
     * @param content  the content, null for a missing side
     * @param text     the content decoded
     * @param expected the separators to take for a text without any, or null
     */
    @NotNull
    static ComparisonSide of(@Nullable byte[] content, @Nullable String text, @Nullable com.miratra.q.io.LineSeparators expected) {
        if (content == null || text == null) {
            return new ComparisonSide(false, false, Collections.emptyList(), com.miratra.q.io.LineSeparators.NONE, false);
        }
        if (isBinary(content)) {
            return new ComparisonSide(true, true, Collections.emptyList(), com.miratra.q.io.LineSeparators.NONE, false);
        }
        final List<String> lines = new ArrayList<>();
        boolean lf = false;
        boolean crlf = false;
        boolean cr = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\n') {
                lf = true;
                lines.add(text.substring(start, i + 1));
                start = i + 1;
            } else if (c == '\r') {
                if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    crlf = true;
                    i++;
                } else {
                    cr = true;
                }
                lines.add(text.substring(start, i + 1));
                start = i + 1;
            }
        }
        if (start < text.length()) {
            lines.add(text.substring(start));
        }
        final com.miratra.q.io.LineSeparators separators;
        boolean unsure = false;
        if (!lf && !crlf && !cr) {
            separators = expected != null ? expected : com.miratra.q.io.LineSeparators.NONE;
            unsure = true;
        } else if (lf && !crlf && !cr) {
            separators = com.miratra.q.io.LineSeparators.LF;
        } else if (crlf && !lf && !cr) {
            separators = com.miratra.q.io.LineSeparators.CRLF;
        } else {
            separators = com.miratra.q.io.LineSeparators.MIXED;
        }
        return new ComparisonSide(true, false, Collections.unmodifiableList(lines), separators, unsure);
    }

    private static boolean isBinary(@NotNull byte[] content) {
        final int length = Math.min(content.length, BINARY_CHECK_LENGTH);
        for (int i = 0; i < length; i++) {
            if (content[i] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the file exists on this side.
     */
    public boolean exists() {
        return exists;
    }

    @NotNull
    public com.miratra.q.io.LineSeparators getLineSeparators() {
        return lineSeparators;
    }

    @Override
    public boolean hasLines() {
        return !lines.isEmpty();
    }

    @NotNull
    @Override
    public List<String> getLines() {
        return lines;
    }

    /**
     * True for a text without line separators, whose separators were taken from elsewhere.
     */
    @Override
    public boolean isLineSeparatorsUnsure() {
        return separatorsUnsure;
    }

    @Override
    public boolean isBinary() {
        return binary;
    }
}
