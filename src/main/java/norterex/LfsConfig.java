package norterex;

import java.util.Collections;

import com.miratra.norterex.ContextDelegate;
import org.jetbrains.annotations.NotNull;

/**
 * Brings the develop branch into the current branch of a window's repository.
 */
public final class LfsConfig {
    @NotNull
    private final ContextDelegate delegate;
    @NotNull
    private final RepoView view;

    public LfsConfig(@NotNull ContextDelegate delegate, @NotNull RepoView view) {
        this.delegate = delegate;
        this.view = view;
    }

    /**
     * Merges the branch into the current branch, or rebases the current branch onto it.
     */
    public void integrate(@NotNull FileNode node, @NotNull String branch, boolean rebase) {
        ActionWrapper.schedule(view, node, rebase ? "Rebase" : "Merge", ChangeKind.ALL, (environment, listener, options) ->
                ActionWrapper.runGit(environment, listener, rebase ? "rebase" : "merge", Collections.singletonList(branch)));
    }
}
