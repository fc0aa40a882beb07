/*
 * Offers, for one selected log commit, a confirmed push of the current branch up to that commit
 * onto the branch of the same name on the repository's remote. isAcceptable and isMatching both
 * defer to accepts, so the action is enabled only when the commit has a change whose repository
 * has a current branch and a remote name. processEntry checks the same conditions again, builds a
 * refspec and asks for confirmation. Only on OK does it schedule git push.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Push Commits: pushes the current branch up to the selected commit to the branch of the same name on the remote.
 */
public final class PushCommitsAction extends AbstractCommitAction {
    private final Tracker tracker;
    private final RepoView repoView;
    private final Object uiSettings;
    private final Object context;

    public PushCommitsAction(@NotNull Tracker tracker, @NotNull LogWindowSelectionModel commit, @NotNull RepoView repoView, @NotNull Object uiSettings, @NotNull Object context) {
        super(commit);
        this.tracker = tracker;
        this.repoView = repoView;
        this.uiSettings = uiSettings;
        this.context = context;
        setText("Push Commits...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
        final Change change = commit.getPathFilter().getChange();
        // If any part accepts requires is missing, the method returns without showing the dialog.
        if (change == null) {
            return;
        }
        final FileNode root = change.getRepository();
        final GitRef branch = root.getCurrentBranch();
        final String remote = root.getRemoteName();
        if (branch == null || remote == null) {
            return;
        }
        // The refspec sends a commit to a branch. For commit abc123 on branch main it is
        // abc123:refs/heads/main, so the remote branch moves to the selected commit and the later
        // local commits are not sent.
        final String refSpec = change.getCommitId().getId() + ":refs/heads/" + branch.getShortName();
        new ConfirmDialog("sgPushCommitsConfirm", "Push Commits",
                "Do you want to push '" + branch.getShortName() + "' up to commit " + CommitIdFormat.shorten(change.getCommitId()) + " to '" + remote + "'?",
                "The commits after the selected one stay local.", "Push", false, repoView.getDialogParent())
                .open(option -> {
                    // Any other answer, such as cancelling, closes the dialog without pushing
                    // anything.
                    if (option == ConfirmDialog.OK) {
                        ActionWrapper.schedule(repoView, root, "Push Commits", ChangeKind.ALL, (environment, listener, options) ->
                                ActionWrapper.runGit(environment, listener, "push", Arrays.asList(remote, refSpec)));
                    }
                });
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        final Change change = commit.getPathFilter().getChange();
        return change != null && change.getRepository().getCurrentBranch() != null && change.getRepository().getRemoteName() != null;
    }
}
