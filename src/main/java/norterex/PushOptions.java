package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The push options of a repository window: how far a push may overwrite remote branches, whether
 * a repository's pre-push hook is asked about, and per repository whether pushed branches get the
 * pushed remote branch as their upstream.
 */
public interface PushOptions {

    /**
     * How far a push may overwrite remote branches when force is not chosen directly.
     */
    @NotNull
    PushMode getMode();

    @NotNull
    default PushMode getPushOptions() {
        return getMode();
    }

    /**
     * Whether a push asks if the repository's pre-push hook shall run.
     */
    boolean getFlags();

    default boolean getRefFinder() {
        return getFlags();
    }

    /**
     * Whether pushing a branch of the repository makes the pushed remote branch its upstream, so
     * tracking need not be configured separately.
     */
    boolean getFlags(@NotNull RepoRoot root);

    default boolean getTrackingState(@NotNull FileNode root) {
        return getFlags(root);
    }
}
