package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Spell checker that looks up each word of a text in a dictionary. A word is a run of letters,
 * apostrophes inside it included; runs that touch digits are not checked.
 */
public class SpellCheckerBase implements SpellChecker {
    private final SpellCheckDictionary dictionary;

    protected SpellCheckerBase(@NotNull SpellCheckDictionary dictionary) {
        this.dictionary = dictionary;
    }

    @NotNull
    @Override
    public List<SpellCheckItem> check(@NotNull String text) {
        final List<SpellCheckItem> items = new ArrayList<>();
        int i = 0;
        final int length = text.length();
        while (i < length) {
            if (!Character.isLetter(text.charAt(i))) {
                i++;
                continue;
            }
            final int start = i;
            boolean digits = start > 0 && Character.isDigit(text.charAt(start - 1));
            while (i < length && (Character.isLetter(text.charAt(i))
                    || (text.charAt(i) == '\'' && i + 1 < length && Character.isLetter(text.charAt(i + 1))))) {
                i++;
            }
            digits |= i < length && Character.isDigit(text.charAt(i));
            final String word = text.substring(start, i);
            if (!digits && !dictionary.contains(word)) {
                items.add(new SpellCheckItem(start, i, word));
            }
        }
        return items;
    }

    /**
     * The dictionary's suggestions as {@link SpellSuggestion}s, in a list the caller may change.
     */
    @NotNull
    @Override
    public List getSuggestions(@NotNull String word) {
        return new ArrayList<>(dictionary.suggest(word));
    }

    @NotNull
    @Override
    public Scheduler getScheduler() {
        return dictionary.getScheduler();
    }
}
