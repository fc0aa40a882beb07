package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The changed files a commit dialog lists, its staged or its local changes, each with its states
 * in the index and the working tree.
 */
public final class CommitChangeList extends ChangeEntryList {

    private CommitChangeList(@NotNull Collection<ChangeEntryItem> items) {
        super(items);
    }

    @NotNull
    public static CommitChangeList create(@NotNull Collection<ChangeEntryItem> items) {
        return new CommitChangeList(items);
    }

    /**
     * The unstaged changes of the list that the status options let through: untracked files only with
     * includeUntracked, files missing from the index or the working tree only with
     * includeMissing.
     */
    @NotNull
    public static CommitChangeList create(@NotNull CommitChangeList list, boolean includeUntracked, boolean includeMissing) {
        final List<ChangeEntryItem> items = new ArrayList<>();
        for (ChangeEntryItem item : list.getItems()) {
            final IndexStatusType staged = item.getIndexStatusType();
            final boolean included;
            if (IndexStatusType.isClean(staged)) {
                // only staged: the working tree is as the index
                included = false;
            } else if (staged == IndexStatusType.MISSING) {
                included = includeMissing;
            } else if (staged == IndexStatusType.UNTRACKED) {
                included = includeUntracked;
            } else {
                included = item.getWorkingTreeStatusType() != WorkingTreeStatusType.MISSING || includeMissing;
            }
            if (included) {
                items.add(item);
            }
        }
        return new CommitChangeList(items);
    }

    /**
     * The listed changes, in the order they were found.
     */
    @NotNull
    public List<ChangeEntryItem> getItems() {
        final List<ChangeEntryItem> items = new ArrayList<>();
        for (ChangeEntry entry : getEntries()) {
            items.add((ChangeEntryItem) entry);
        }
        return items;
    }

    /**
     * The paths of the listed files.
     */
    @NotNull
    public PathSet getPaths() {
        final PathSet paths = new PathSet();
        for (ChangeEntry entry : getEntries()) {
            paths.add(entry.getFile().getPath());
        }
        return paths;
    }
}
