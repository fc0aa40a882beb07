package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A replacement the dictionary proposes for a misspelled word.
 */
public final class SpellSuggestion {
    @NotNull
    private final String word;

    public SpellSuggestion(@NotNull String word) {
        this.word = word;
    }

    @NotNull
    public String getWord() {
        return word;
    }

    @Override
    public String toString() {
        return word;
    }
}
