package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The words of one language that spell checking compares against.
 */
public interface SpellCheckDictionary {
    /** Whether the word is spelled correctly. */
    boolean contains(@NotNull String word);

    /** Replacements for a misspelled word, best first. */
    @NotNull
    List<SpellSuggestion> suggest(@NotNull String word);

    /** Where to register checks to rerun when the dictionary changes. */
    @NotNull
    SpellChecker.Scheduler getScheduler();
}
