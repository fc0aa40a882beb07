package norterex;

import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is needed to compare a branch with its upstream: the local and the remote commit, their
 * merge base and how the snapshot of a commit is loaded, under the next free snapshot number.
 */
public final class TrackingSetup {
    @NotNull
    private final CommitId local;
    @Nullable
    private final CommitId mergeBase;
    @NotNull
    private final CommitId remote;
    @NotNull
    private final BiFunction<CommitId, Object, Object> snapshotLoader;
    private final int index;
    @Nullable
    private final TrackingConfig tracking;
    @NotNull
    private final RepositoryFlags flags;

    private TrackingSetup(@NotNull CommitId local, @Nullable CommitId mergeBase, @NotNull CommitId remote,
                          @NotNull BiFunction<CommitId, Object, Object> snapshotLoader, int index, @Nullable TrackingConfig tracking,
                          @NotNull RepositoryFlags flags) {
        this.local = local;
        this.mergeBase = mergeBase;
        this.remote = remote;
        this.snapshotLoader = snapshotLoader;
        this.index = index;
        this.tracking = tracking;
        this.flags = flags;
    }

    @NotNull
    public static TrackingSetup create(@NotNull CommitId local, @Nullable CommitId mergeBase, @NotNull CommitId remote,
                                       @NotNull BiFunction<CommitId, Object, Object> snapshotLoader, int index,
                                       @Nullable TrackingConfig tracking, @NotNull CommitNet net, @NotNull RefResolver resolver,
                                       @Nullable BranchState settings, @NotNull RepositoryFlags flags, @NotNull RefUpdater loader,
                                       @NotNull LocalGitRepository repository) {
        return new TrackingSetup(local, mergeBase, remote, snapshotLoader, index, tracking, flags);
    }

    @NotNull
    public CommitId getLocal() {
        return local;
    }

    @Nullable
    public CommitId getMergeBase() {
        return mergeBase;
    }

    @NotNull
    public CommitId getRemote() {
        return remote;
    }

    /** The number the next snapshot is stored under. */
    public int getIndex() {
        return index;
    }

    @Nullable
    public TrackingConfig getTracking() {
        return tracking;
    }

    @NotNull
    public RepositoryFlags getFlags() {
        return flags;
    }

    /** Loads the snapshot of the commit with the given settings. */
    @Nullable
    public Object loadSnapshot(@NotNull CommitId commit, @Nullable Object settings) {
        return snapshotLoader.apply(commit, settings);
    }
}
