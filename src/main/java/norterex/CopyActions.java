/*
 * Builds the Copy actions of a log window, each putting plain text drawn from the current
 * selection onto the system clipboard. The commit actions turn each selected commit that has an id
 * into a Change against the selection's root and join one text per change with a separator chosen
 * per action. The file actions format each selected file row's path against the root node and join
 * the results with newlines. Each action is acceptable only while its kind of selection yields at
 * least one entry, and copy skips an empty result, so the clipboard keeps its old content.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The Copy actions of a log window: commit messages, ids, and names or paths of the selected
 * files, one per line, to the clipboard.
 */
public final class CopyActions {
    private CopyActions() {
    }

    @NotNull
    public static ActionBase commitMessage(@NotNull RepositoryModel commit, @NotNull Display display) {
        // Messages are trimmed and separated by a blank line, so several selected commits paste as
        // separate paragraphs.
        return new CopyCommitsAction("Copy Message", commit, display, change -> change.getMessage().trim(), "\n\n");
    }

    @NotNull
    public static ActionBase hash(@NotNull RepositoryModel commit, @NotNull Display display) {
        return new CopyCommitsAction("Copy ID", commit, display, change -> change.getCommitId().getId(), "\n");
    }

    @NotNull
    public static ActionBase hashAlternative(@NotNull LogWindowSelectionModel commit, @NotNull Display display) {
        return new CopyCommitsAction("Copy Short ID", commit, display, change -> CommitIdFormat.shorten(change.getCommitId()), "\n");
    }

    @NotNull
    public static ActionBase name(@NotNull LogWindowSelectionModel commit, @NotNull Display display) {
        // A root path has no name of its own, so the root node's name stands in for it.
        return new CopyFilesAction("Copy Name", commit, display, (root, path) -> path.isRoot() ? root.getName() : path.getName());
    }

    @NotNull
    public static ActionBase path(@NotNull LogWindowSelectionModel commit, @NotNull Display display) {
        // Resolves the path without its root part against the root node's path, so each line is
        // the file's location under that root rather than a repository-relative path.
        return new CopyFilesAction("Copy Path", commit, display, (root, path) -> root.getPath().resolve(path.getUnrootedPath()).toString());
    }

    @NotNull
    public static ActionBase relativePath(@NotNull LogWindowSelectionModel commit, @NotNull Display display) {
        return new CopyFilesAction("Copy Relative Path", commit, display, (root, path) -> path.getUnrootedPath());
    }

    /**
     * An empty text leaves the clipboard untouched instead of clearing it. The SWT Clipboard holds
     * native resources, so it is disposed in finally even when setContents throws.
     */
    static void copy(@NotNull Display display, @NotNull String text) {
        if (text.isEmpty()) {
            return;
        }
        final Clipboard clipboard = new Clipboard(display);
        try {
            clipboard.setContents(new Object[]{text}, new Transfer[]{TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }

    private interface PathText {
        String of(@NotNull FileNode root, @NotNull RepoPath path);
    }

    private static final class CopyCommitsAction extends AbstractCommitAction {
        private final Display display;
        private final Function<Change, String> text;
        private final String separator;

        CopyCommitsAction(@NotNull String label, @NotNull RepositoryModel commit, @NotNull Display display,
                          @NotNull Function<Change, String> text, @NotNull String separator) {
            super(commit);
            this.display = display;
            this.text = text;
            this.separator = separator;
            setText(label);
        }

        @Override
        protected boolean isAcceptable(@NotNull GenericNode selection) {
            // Uses the same changes list that processEntry copies, so the action is enabled
            // exactly when there is at least one commit to copy.
            return !changes((CommitRowSelection) selection).isEmpty();
        }

        @Override
        protected boolean isMatching(@NotNull Object selection) {
            return isAcceptable((GenericNode) selection);
        }

        @Override
        protected void processEntry(@NotNull Object selection) {
            final StringBuilder result = new StringBuilder();
            // The separator goes only between entries; e.g. two ids give the first id, a newline
            // and the second id, with nothing after the last.
            for (Change change : changes((CommitRowSelection) selection)) {
                if (result.length() > 0) {
                    result.append(separator);
                }
                result.append(text.apply(change));
            }
            copy(display, result.toString());
        }

        @NotNull
        private static List<Change> changes(@NotNull CommitRowSelection commit) {
            // Without a root the list stays empty. Null items and items without a commit id are
            // skipped, so a selection of only such rows disables the action.
            final LogCommitSelection state = commit.getPathFilter();
            final List<Change> result = new ArrayList<>();
            final FileNode root = state.getRoot();
            if (root != null) {
                for (LogGraphCommit item : state.getItems()) {
                    if (item != null && item.getCommitId() != null) {
                        result.add(new Change(item, root));
                    }
                }
            }
            return result;
        }
    }

    private static final class CopyFilesAction extends AbstractCommitAction {
        private final Display display;
        private final PathText text;

        CopyFilesAction(@NotNull String label, @NotNull LogWindowSelectionModel commit, @NotNull Display display, @NotNull PathText text) {
            super(commit);
            this.display = display;
            this.text = text;
            setText(label);
        }

        @Override
        protected boolean isAcceptable(@NotNull GenericNode selection) {
            final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
            // Requires both a root node and at least one file row. The root is needed to build
            // every line, and an empty row list would copy nothing.
            return commit.getRootNode(false) != null && !commit.getFileRows().isEmpty();
        }

        @Override
        protected boolean isMatching(@NotNull Object selection) {
            return isAcceptable((LogWindowSelectionModel) selection);
        }

        @Override
        protected void processEntry(@NotNull Object selection) {
            final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
            final FileNode root = commit.getRootNode(false);
            // processEntry reads the root again itself rather than relying on the acceptance
            // check, and it copies nothing if the root is missing.
            if (root == null) {
                return;
            }
            final StringBuilder result = new StringBuilder();
            for (Object row : commit.getFileRows()) {
                if (result.length() > 0) {
                    result.append('\n');
                }
                // Each row is taken as a DiffLocation for its path. Lines are separated by
                // newlines only between rows, so there is no trailing newline.
                result.append(text.of(root, ((DiffLocation) row).getPath()));
            }
            copy(display, result.toString());
        }
    }
}
