package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A misspelled word found in a text, from start (inclusive) to end (exclusive).
 */
public final class SpellCheckItem {
    private final int start;
    private final int end;
    private final String word;

    public SpellCheckItem(int start, int end, @NotNull String word) {
        this.start = start;
        this.end = end;
        this.word = word;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @NotNull
    public String getWord() {
        return word;
    }
}
