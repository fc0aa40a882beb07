/*
 * Works on a commit row selection that has a root node and a content state. It asks the user for a
 * branch name in a text dialog, checks the name and then schedules git branch on the selected
 * repository.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Add Branch: creates a branch at the selected commit or ref with the name the user enters.
 */
public final class ViewRefAction extends AbstractCommitAction {
    private final RepoView repoView;

    public ViewRefAction(@NotNull RepositoryModel commit, @NotNull RepoView repoView) {
        super(commit);
        this.repoView = repoView;
        setText("Add Branch...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((CommitRowSelection) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((CommitRowSelection) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final CommitRowSelection commit = (CommitRowSelection) selection;
        final FileNode repository = commit.getRootNode(false);
        final GitRevision revision = commit.getContentState(true);
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Add Branch", "Enter the name of the new branch.", "", false, repoView.getDialogParent());
        // Everything after this runs in the dialog's callback, and any result other than OK ends
        // it without a change.
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            final String name = dialog.getText().trim();
            // The name is checked as the full ref refs/heads/<name>. A name that is blank after
            // trimming, or that fails that check, only shows a warning and creates nothing.
            if (name.isEmpty() || !GitRef.isValidName("refs/heads/" + name)) {
                Dialogs.showWarning(null, "Add Branch", "'" + name + "' is not a valid branch name.", null, false, repoView.getDialogParent());
                return;
            }
            // Runs git branch <name> <start>. The start is the full name of the revision read
            // before the dialog opened, or HEAD when that revision is null.
            ActionWrapper.schedule(repoView, repository, "Add Branch", ChangeKind.ALL, (environment, listener, options) ->
                    ActionWrapper.runGit(environment, listener, "branch", Arrays.asList(name, revision != null ? revision.getFullName() : "HEAD")));
        });
    }

    /** A commit or ref of a repository is selected: in the graph, or a branch in the Branches view. */
    private boolean accepts(@NotNull CommitRowSelection commit) {
        return commit.hasRootNode(false) && commit.getContentState(false) != null;
    }
}
