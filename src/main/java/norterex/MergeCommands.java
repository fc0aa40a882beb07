package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Merges a revision into the current branch of a window's repository.
 */
public final class MergeCommands {
    @NotNull
    private final RepoView view;

    public MergeCommands(@NotNull RepoView view) {
        this.view = view;
    }

    /**
     * Merges the revision, with a merge commit even where a fast-forward would do when asked so;
     * the message is used for a merge commit.
     */
    public void merge(@NotNull FileNode repository, @NotNull String revision, boolean noFastForward, @Nullable String message) {
        final List<String> args = new ArrayList<>();
        if (noFastForward) {
            args.add("--no-ff");
        }
        if (message != null) {
            args.add("-m");
            args.add(message);
        }
        args.add(revision);
        ActionWrapper.schedule(view, repository, "Merge", ChangeKind.ALL, (environment, listener, options) ->
                ActionWrapper.runGit(environment, listener, "merge", args));
    }
}
