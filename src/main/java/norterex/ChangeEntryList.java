package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A list of changed files with their states, in the order they were found.
 */
public abstract class ChangeEntryList {
    @NotNull
    private final List<ChangeEntry> entries;

    protected ChangeEntryList(@NotNull Collection entries) {
        this.entries = Collections.unmodifiableList(new ArrayList<ChangeEntry>((Collection<ChangeEntry>) entries));
    }

    @NotNull
    public List<ChangeEntry> getEntries() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    /** All files of the list, to be added. */
    @NotNull
    public AddSelection getAddSelection() {
        final List<RepoFile> files = new ArrayList<>();
        for (ChangeEntry entry : entries) {
            files.add(entry.getFile());
        }
        return new AddSelection(files);
    }
}
