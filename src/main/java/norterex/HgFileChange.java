package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file of a Mercurial working copy together with its status: a row of the Mercurial window's
 * file list and an item of its changes view.
 */
public interface HgFileChange extends CommitInfo {

    /** The path of the file inside its repository. */
    @NotNull
    RepoPath getPath();

    /** The repository the file belongs to. */
    @NotNull
    RepositoryRef getRepository();

    /** The repository and path of the file. */
    @NotNull
    RepoRef getLocation();

    /** The source the file's contents are read from; equal sources stand for the same file. */
    @NotNull
    DataSource getSource();

    /**
     * A row of a files table as the file columns read it: a file entry as it is, a file change as
     * the entry of its file with the change's status.
     */
    @NotNull
    static FileEntry toFileEntry(@NotNull Object row) {
        if (!(row instanceof HgFileChange)) {
            return (FileEntry) row;
        }
        final HgFileChange change = (HgFileChange) row;
        final FileStatus status = change.getStatus();
        final FileState state;
        if (status == FileStatus.UNCHANGED) {
            state = FileState.Clean;
        } else if (status == FileStatus.ADDED || status == FileStatus.UNTRACKED) {
            state = FileState.Added;
        } else if (status == FileStatus.REMOVED || status == FileStatus.MISSING) {
            state = FileState.Removed;
        } else if (status == FileStatus.COPIED) {
            state = FileState.Copied;
        } else {
            state = FileState.Modified;
        }
        return new FileEntry(PathResolver.resolve(change.getSource().getRoot(), change.getPath()), change.getPath(), status,
                state, null, null);
    }
}
