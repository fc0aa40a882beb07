package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the spelling of texts with the dictionary of one language.
 */
public interface SpellChecker {
    /** The misspelled words of the text, in text order. */
    @NotNull
    List<SpellCheckItem> check(@NotNull String text);

    /** Replacements for a misspelled word, best first. */
    @NotNull
    List<String> getSuggestions(@NotNull String word);

    /** Where to register checks to rerun when the dictionary changes. */
    @NotNull
    Scheduler getScheduler();

    interface Scheduler {
        /** Runs the check once after the next change of the dictionary. */
        void schedule(@NotNull DialogParent owner, @NotNull Runnable check);
    }
}
