package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root of a repository as shown in a window: its directory, status, current branch and
 * repository access. FileNode, the repository node of the repository tree, has all of these.
 */
public interface RepoRoot extends RootedRepository {

    @NotNull
    RepositoryStatus getStatus();

    /** The current branch, null if HEAD is detached or not known. */
    @Nullable
    GitRef getCurrentBranch();

    /** The repository's refs and configuration, null if the repository was not read. */
    @Nullable
    RepositoryFacade getRepository();

    /**
     * The directory a merge of the repository works in: its working tree root.
     */
    @NotNull
    default java.nio.file.Path getMergeRoot() {
        return getRoot();
    }
}
