package norterex;

import java.util.Collections;
import java.util.List;

import com.miratra.common.io.LineEnding;

import org.jetbrains.annotations.NotNull;

/**
 * One side of a change as loaded for the preview: its lines with their separators, or the reason
 * it has none (binary, too large).
 */
public final class ContentSide implements PreviewText {
    @NotNull
    private final List<String> lines;
    private final boolean binary;
    private final boolean tooLarge;
    private final boolean separatorsUnsure;
    @NotNull
    private final LineEnding lineEnding;

    ContentSide(@NotNull List<String> lines, boolean binary, boolean tooLarge, boolean separatorsUnsure,
                @NotNull LineEnding lineEnding) {
        this.lines = Collections.unmodifiableList(lines);
        this.binary = binary;
        this.tooLarge = tooLarge;
        this.separatorsUnsure = separatorsUnsure;
        this.lineEnding = lineEnding;
    }

    @Override
    public boolean hasLines() {
        return !binary && !tooLarge;
    }

    @NotNull
    @Override
    public List<String> getLines() {
        return lines;
    }

    @Override
    public boolean isLineSeparatorsUnsure() {
        return separatorsUnsure;
    }

    @Override
    public boolean isBinary() {
        return binary;
    }

    /** Whether the content was too large to be shown as text. */
    public boolean isTooLarge() {
        return tooLarge;
    }

    /** The line separators of the text. */
    @NotNull
    public LineEnding getLineEnding() {
        return lineEnding;
    }
}
