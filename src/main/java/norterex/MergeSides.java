package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

/**
 * Which stage of a conflicted file is shown as the local side and which as the remote side, with
 * their labels. During a rebase Git's "ours" is the upstream and "theirs" the commit being
 * rebased; there the sides are swapped, with "Swap 'ours' and 'theirs' on Rebase conflicts" on, so
 * that the local side is the user's own commit.
 */
public final class MergeSides {
    private static volatile BooleanSupplier swapOnRebase = () -> false;

    private final boolean rebasing;
    private final boolean swapped;

    private MergeSides(boolean rebasing, boolean swapped) {
        this.rebasing = rebasing;
        this.swapped = swapped;
    }

    /** The preference "Swap 'ours' and 'theirs' on Rebase conflicts", as the start sets it. */
    public static void setSwapOnRebase(@NotNull BooleanSupplier preference) {
        swapOnRebase = preference;
    }

    /**
     * @param swapAllowed whether an external conflict solver is configured; the sides of either
     *                    solver follow the preference
     */
    @NotNull
    public static MergeSides create(boolean swapAllowed, @NotNull RepositoryClientEnvironment environment) {
        final boolean rebasing = environment.getRepositoryHandle().isRebasing();
        return new MergeSides(rebasing, rebasing && swapOnRebase.getAsBoolean());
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
