package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which stage of a conflicted file is shown as the local side and which as the remote side, with
 * their labels. During a rebase Git's "ours" is the upstream and "theirs" the commit being
 * rebased; there the sides are swapped so that the local side is the user's own commit.
 */
public final class MergeSides {
    private final boolean rebasing;
    private final boolean swapped;

    private MergeSides(boolean rebasing, boolean swapped) {
        this.rebasing = rebasing;
        this.swapped = swapped;
    }

    /**
     * @param swapAllowed whether the solver may show the sides swapped
     */
    @NotNull
    public static MergeSides create(boolean swapAllowed, @NotNull RepositoryClientEnvironment environment) {
        final boolean rebasing = environment.getRepositoryHandle().isRebasing();
        return new MergeSides(rebasing, rebasing && swapAllowed);
    }

    /** Whether "theirs" is shown as the local side and "ours" as the remote side. */
    public boolean isSwapped() {
        return swapped;
    }

    /**
     * @param withStage whether Git's name of the stage, "ours" or "theirs", is added
     */
    @NotNull
    public String localLabel(boolean withStage) {
        final String label = rebasing && !swapped ? "Upstream" : "Local";
        return withStage ? label + " (" + (swapped ? "theirs" : "ours") + ")" : label;
    }

    @NotNull
    public String remoteLabel(boolean withStage) {
        final String label = rebasing && !swapped ? "Rebased Commit" : rebasing ? "Upstream" : "Remote";
        return withStage ? label + " (" + (swapped ? "ours" : "theirs") + ")" : label;
    }
}
