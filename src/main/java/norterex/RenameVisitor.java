package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the files that only the old tree (deleted) or only the new tree (added) has, so that
 * the rename finder can pair them.
 */
public class RenameVisitor implements TreeComparisonListener {

    @NotNull
    private final RenameFinder finder;

    public RenameVisitor(@NotNull RenameFinder finder) {
        this.finder = finder;
    }

    @Override
    public void onPair(TreeComparison comparison) {
        final GitTreeEntry oldEntry = comparison.getEntry(0);
        final GitTreeEntry newEntry = comparison.getEntry(1);
        final boolean oldFile = isFile(oldEntry);
        final boolean newFile = isFile(newEntry);
        if (oldFile && !newFile) {
            finder.detector.add(new Candidate(comparison.getPath(), oldEntry, ChangeAction.DELETE));
        }
        else if (newFile && !oldFile) {
            finder.detector.add(new Candidate(comparison.getPath(), newEntry, ChangeAction.ADD));
        }
    }

    @Override
    public void onFinish(TreeComparison comparison) {
    }

    /** Submodule links never take part, even though their mode counts as a file. */
    private static boolean isFile(@NotNull GitTreeEntry entry) {
        return !entry.isSkipped() && entry.getObjectId() != null && entry.getFileMode().isFile() && entry.getFileMode() != EntryType.GITLINK;
    }

    private static final class Candidate extends AbstractDiffEntry {

        Candidate(@NotNull String path, @NotNull GitTreeEntry entry, @NotNull ChangeAction action) {
            super(path, ShaUtils.wrapObjectId(entry.getObjectId().getObjectId()), action);
        }
    }
}
