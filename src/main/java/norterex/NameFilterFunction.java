/*
 * Supplies the text filter's match test and the name each entry is matched on: createPredicate
 * builds a test from the filter text, and formatName turns a list entry into the string that test
 * receives.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the files whose name matches the filter text as Preferences > User Interface > File Name
 * Matches says.
 */
class NameFilterFunction extends TextFilter {
    final StateHandler preferences;

    NameFilterFunction(StateHandler preferences, boolean enabled) {
        super(enabled);
        this.preferences = preferences;
    }

    @Override
    @NotNull
    public Predicate createPredicate(@NotNull String s) {
        FilePattern pattern = this.preferences.getFilePattern(false);
        // The cast means the predicate accepts only Strings, such as formatName results.
        return name -> pattern.matches((String) name, s);
    }

    public String formatName(@NotNull FileEntry entry) {
        return entry.getFile().getName();
    }

    @Override
    public String formatName(@NotNull Object entry) {
        // A RepoFile is named from its path directly instead of being converted with
        // HgFileChange.toFileEntry.
        if (entry instanceof RepoFile) {
            return ((RepoFile) entry).getPath().getName();
        }
        return this.formatName(HgFileChange.toFileEntry(entry));
    }
}
