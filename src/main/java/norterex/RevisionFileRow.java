package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the files pane of a Mercurial log: a file the selected revision changed, shown at that
 * revision and compared with the revision's parents.
 */
public final class RevisionFileRow implements FileRow {

    @NotNull
    private final DataSource entry;
    @NotNull
    private final CommitId revision;
    @NotNull
    private final RepoPath logPath;
    @Nullable
    private final TargetHolder firstParent;
    @Nullable
    private final TargetHolder secondParent;

    /**
     * @param repository the repository the log is shown for
     * @param file       the changed file
     * @param selection  the revision that changed it, with its parents
     * @param logPath    the path the log is shown for
     */
    public RevisionFileRow(@NotNull RootedRepository repository, @NotNull RepoPath file, @NotNull RevisionSelection selection,
                           @NotNull RepoPath logPath) {
        this.entry = new DataSourceImpl(repository, file);
        this.revision = selection.getFocus();
        this.logPath = logPath;
        // Parents are optional, as in the graph's targets: a root revision has none, a non-merge
        // revision only a first one.
        this.firstParent = selection.getParent() != null ? new ParentRef(selection.getParent(), -1) : null;
        this.secondParent = firstParent != null && selection.getCompare() != null ? new ParentRef(selection.getCompare(), -1) : null;
    }

    @NotNull
    @Override
    public DataSource getEntry() {
        return entry;
    }

    /** The changed file. */
    @NotNull
    @Override
    public RepoPath getRevision() {
        return entry.getPath();
    }

    @NotNull
    @Override
    public CommitId getHead() {
        return revision;
    }

    @NotNull
    @Override
    public RepoPath getRepository() {
        return logPath;
    }

    /** A file the revision changed was looked up in that revision. */
    @NotNull
    @Override
    public FileLog getContext() {
        return FileLog.FOUND;
    }

    @NotNull
    @Override
    public CommitId getBase() {
        return revision;
    }

    @Nullable
    @Override
    public TargetHolder getTargetCommit() {
        return firstParent;
    }

    @Nullable
    @Override
    public TargetHolder getExtraCommit() {
        return secondParent;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RevisionFileRow)) {
            return false;
        }
        final RevisionFileRow other = (RevisionFileRow) o;
        return DataSource.isSame(entry, other.entry) && revision.equals(other.revision);
    }

    @Override
    public int hashCode() {
        return entry.getPath().hashCode() * 31 + revision.hashCode();
    }

    @Override
    public String toString() {
        return entry.getPath().getPath();
    }
}
