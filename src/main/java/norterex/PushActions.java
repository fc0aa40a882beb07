package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Push actions of the Log's commit menu that depend on the repository's hosting provider.
 */
final class PushActions {

    private PushActions() {
    }

    /**
     * Pushes the commits of the local branch for review, to "refs/for/" of the branch on the
     * repository's remote; only offered where the hosting provider handles the repository and the
     * repository has a remote.
     */
    @Nullable
    static ActionBase createPushCommitsAction(@NotNull FileNode repository, @NotNull GitRef branch, @NotNull ProviderView provider,
                                              @NotNull RepoView view) {
        final String remote = repository.getRemoteName();
        if (!branch.isLocalBranch() || remote == null || provider.getHandler(repository) == null) {
            return null;
        }
        final String target = branch.getShortName();
        final ActionBase action = new ActionBase() {
            @Override
            protected void execute() {
                ActionWrapper.schedule(view, repository, "Push for Review", ChangeKind.ALL, (environment, listener, options) ->
                        ActionWrapper.runGit(environment, listener, "push", Arrays.asList(remote, branch.getName() + ":refs/for/" + target)));
            }
        };
        action.setText("Push '" + target + "' for Review");
        return action;
    }
}
