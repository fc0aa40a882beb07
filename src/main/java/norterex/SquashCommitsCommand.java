/*
 * Editor dialog action titled Squash Commits that delegates enablement to canSquash and the squash
 * to squashSelected on a SquashOperation. The operation gets this command as owner, the view as
 * both context and repository view, the view's status, and true for removeSelection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SquashCommitsCommand extends EditorDialog {
    private final AbstractSquashAction squashOperation;

    public SquashCommitsCommand(@NotNull RepositoryModel commit, @NotNull RepoView context, @NotNull RewriteResultListener settings, @NotNull PushedCommitsChecker checker, @NotNull LastChangedProvider provider) {
        super("Squash Commits", commit, context, checker);
        this.squashOperation = new SquashOperation(this, context, settings, new RepoItemProvider(context), context.getStatus(), provider, true, context);
    }

    @Override
    protected boolean isEnabled(@NotNull LogCommitSelection state) {
        return this.squashOperation.canSquash(state);
    }

    @Override
    protected void performSquash(@NotNull LogCommitSelection state) {
        this.squashOperation.squashSelected(state);
    }
}
