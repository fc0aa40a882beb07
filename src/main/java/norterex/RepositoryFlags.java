/*
 * Immutable snapshot of the five in-progress operation states of a local Git repository, read by
 * the of factory and kept unchanged afterwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Operations that are in progress in a repository, read once when a model entry is built.
 */
public final class RepositoryFlags {
    private final boolean merging;
    private final boolean rebasing;
    private final boolean cherryPicking;
    private final boolean reverting;
    private final boolean bisecting;

    /**
     * Private so that instances come only from of, which reads all five states in one call.
     */
    private RepositoryFlags(boolean merging, boolean rebasing, boolean cherryPicking, boolean reverting, boolean bisecting) {
        this.merging = merging;
        this.rebasing = rebasing;
        this.cherryPicking = cherryPicking;
        this.reverting = reverting;
        this.bisecting = bisecting;
    }

    /**
     * Later changes in the repository, such as a finished merge, are not reflected here; build a
     * new snapshot through of to see them.
     */
    @NotNull
    public static RepositoryFlags of(@NotNull LocalGitRepository repository) {
        return new RepositoryFlags(repository.isMerging(), repository.isRebasing(), repository.isCherryPicking(),
                                   repository.isReverting(), repository.isBisecting());
    }

    public boolean isMerging() {
        return merging;
    }

    public boolean isRebasing() {
        return rebasing;
    }

    public boolean isCherryPicking() {
        return cherryPicking;
    }

    public boolean isReverting() {
        return reverting;
    }

    public boolean isBisecting() {
        return bisecting;
    }
}
