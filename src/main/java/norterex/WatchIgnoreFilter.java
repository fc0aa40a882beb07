package norterex;

import java.nio.file.Path;

/**
 * Decides which file system changes of a watched repository are not reported.
 */
public interface WatchIgnoreFilter {

    /**
     * @param path          the changed path in the repository
     * @param kind          what happened to it
     * @param watchedFSPath the changed file
     */
    boolean shallIgnore(RepoPath path, ChangeKind kind, Path watchedFSPath);
}
