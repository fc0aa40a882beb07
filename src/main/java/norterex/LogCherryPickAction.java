package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Cherry-Pick of a log window: applies the commit selected in the graph to the current branch,
 * after the user confirmed it. Conflicts stop the cherry-pick and are reported by git.
 */
final class LogCherryPickAction extends AbstractCommitAction {
    private static final String TITLE = "Cherry-Pick";

    @NotNull
    private final RepoView repoView;

    LogCherryPickAction(@NotNull Commit2 commit, @NotNull RepoView repoView) {
        super(commit);
        this.repoView = repoView;
        setText(TITLE + "...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final Change change = ((Commit2) selection).getPathFilter().getChange();
        if (change == null) {
            return;
        }
        final FileNode repository = change.getRepository();
        final DialogParent parent = repoView.getDialogParent();
        if (!AbstractRepoAction.checkPreconditions(repository, TITLE, parent)) {
            return;
        }
        final String commitId = change.getCommitId().getId();
        new ConfirmDialog("sgLogCherryPickConfirm", TITLE, "Do you want to cherry-pick commit " + commitId + " onto the current branch?",
                "The changes of the commit are applied to the working tree and committed.", TITLE, false, parent)
                .open(option -> {
                    if (option == ConfirmDialog.OK) {
                        ActionWrapper.schedule(repoView, repository, TITLE, ChangeKind.ALL, (environment, listener, options) ->
                                ActionWrapper.runGit(environment, listener, "cherry-pick", Collections.singletonList(commitId)));
                    }
                });
    }

    private boolean accepts(@NotNull Commit2 commit) {
        return commit.getPathFilter().getChange() != null;
    }
}
