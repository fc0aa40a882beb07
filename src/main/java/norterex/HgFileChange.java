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
}
