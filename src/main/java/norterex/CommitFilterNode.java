/*
 * Dialog action that starts an interactive rebase from the selected log commits. It is offered
 * only when the helper finds a rebase target in the selection, and running it hands the selection
 * to the same helper, which is built once from the repo view and config.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final
class CommitFilterNode extends EditorDialog
{
    private final InteractiveRebaseHelper helper;

    public CommitFilterNode(@NotNull LogWindowSelectionModel commit, @NotNull RepoView repoView,
            @NotNull PushedCommitsChecker pushedRefs, @NotNull ConfigManager configManager)
    {
        super(RebaseTexts.getInteractiveFromLabel(), commit, repoView, pushedRefs);
        helper = new InteractiveRebaseHelper(repoView, configManager);
    }

    @Override
    protected boolean isApplicable(@NotNull LogCommitSelection parent)
    {
        return helper.hasRebaseTarget(parent);
    }

    @Override
    protected void run(@NotNull final LogCommitSelection parent)
    {
        helper.startInteractiveRebase(parent);
    }
}
