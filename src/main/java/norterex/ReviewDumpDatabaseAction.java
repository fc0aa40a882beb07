/*
 * Writes the review state of the selected commit's repository to a text file the user chooses, one
 * entry per line. The review threads of the pull request state come first, when the repository's
 * hosting handler exposes such a state. Every comment from the hosting menu items follows, with
 * threads expanded into their replies. The action is offered only when the selection resolves to a
 * repository root.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.jetbrains.annotations.NotNull;

/**
 * Debug: writes the pull requests and comments the hosting provider of the repository has read to
 * a file the user chooses.
 */
public final class ReviewDumpDatabaseAction extends AbstractCommitAction {
    private final RepoView repoView;
    private final ProviderView hosting;

    public ReviewDumpDatabaseAction(@NotNull LogWindowSelectionModel commit, @NotNull RepoView repoView, @NotNull ProviderView hosting) {
        super(commit);
        this.repoView = repoView;
        this.hosting = hosting;
        setText("Dump Review Database");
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
        final FileNode root = commit.getRootNode(false);
        if (root == null) {
            return;
        }
        final FileDialog dialog = new FileDialog(repoView.getDialogParent().getShell(), SWT.SAVE);
        dialog.setText("Dump Review Database");
        dialog.setFileName("reviews.txt");
        final String target = dialog.open();
        // Cancelling the save dialog returns null and ends the action before anything is
        // collected.
        if (target == null) {
            return;
        }
        final StringBuilder text = new StringBuilder();
        final ProviderView handler = hosting.getHandler(root);
        // Only an AbstractPullRequestHosting handler yields pull request state; any other handler,
        // or a state without review threads, adds no pull request lines.
        final PullRequestSource source = handler instanceof AbstractPullRequestHosting ? ((AbstractPullRequestHosting) handler).getState(root) : null;
        if (source != null && source.getReviewThreads() != null) {
            for (Object pullRequest : source.getReviewThreads()) {
                text.append(pullRequest).append('\n');
            }
        }
        // the comments, each thread with its replies
        for (Object item : hosting.getMenuItems(root)) {
            // A ChildComment is flattened with its replies into a list, and any other item counts
            // as a single comment; each is written as its source text.
            for (Object comment : item instanceof ChildComment ? PullRequestSource.flattenComments((ChildComment) item) : Collections.singletonList(item)) {
                text.append(((BaseComment) comment).getSource()).append('\n');
            }
        }
        try {
            Files.write(Paths.get(target), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is reported in an error dialog with the exception message and is not
            // rethrown.
            Dialogs.showError(null, "Dump Review Database", "The file could not be written.", e.getMessage(), false, repoView.getDialogParent());
        }
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        return commit.getRootNode(false) != null;
    }
}
