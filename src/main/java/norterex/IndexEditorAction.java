/*
 * Supplies two Edit Index actions, one for a single selected file in the changes view and one for
 * the single file of a commit selected in the log; both pass a file node and the file's path to
 * the reload handler's openIndexEditor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Edit Index: opens the index editor for the selected file, which stages parts of its changes.
 */
public final class IndexEditorAction {
    private IndexEditorAction() {
    }

    /**
     * The action of the changes view.
     */
    @NotNull
    public static AbstractRepoAction create(@NotNull Object indexSupport, @NotNull ReloadHandler reloader, @NotNull RepoView repoView) {
        return new FileAction(reloader, repoView);
    }

    /**
     * The action of the log's file list, for the file of the selected commit.
     */
    @NotNull
    public static ActionBase create(@NotNull IndexEditorCompare session, @NotNull ReloadHandler reloader, @NotNull RepoView repoView,
                                    @NotNull LogWindowSelectionModel commit) {
        return new LogAction(reloader, commit);
    }

    private static final class FileAction extends AbstractRepoAction {
        @NotNull
        private final ReloadHandler reloader;

        FileAction(@NotNull ReloadHandler reloader, @NotNull RepoView view) {
            super(view);
            this.reloader = reloader;
        }

        @Override
        public boolean isEnabled(@NotNull ActionContext context) {
            // Enabled only with a file node and exactly one selected file; selecting two or more
            // files disables it.
            return context.getFileNode() != null && context.getFileSelection().getFiles().size() == 1;
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            final FileNode node = context.getFileNode();
            // perform repeats the enablement test, so a call with no node or with other than one
            // selected file does nothing.
            if (node != null && context.getFileSelection().getFiles().size() == 1) {
                reloader.openIndexEditor(node, context.getFileSelection().getFiles().get(0).getFile().getPath());
            }
        }
    }

    private static final class LogAction extends AbstractCommitAction {
        @NotNull
        private final ReloadHandler reloader;

        LogAction(@NotNull ReloadHandler reloader, @NotNull LogWindowSelectionModel commit) {
            super(commit);
            this.reloader = reloader;
            setText("Edit Index...");
        }

        @Override
        protected boolean isAcceptable(@NotNull GenericNode selection) {
            final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
            // A commit selection qualifies only when both its root node and its only file row are
            // non-null.
            return commit.getRootNode(false) != null && commit.getOnlyFileRow() != null;
        }

        @Override
        protected boolean isMatching(@NotNull Object selection) {
            // Casts and defers to isAcceptable, so matching and acceptance use the same test.
            return isAcceptable((LogWindowSelectionModel) selection);
        }

        @Override
        protected void processEntry(@NotNull Object selection) {
            final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
            final FileNode root = commit.getRootNode(false);
            final DiffLocation file = commit.getOnlyFileRow();
            // Both values are read and checked again, so an entry without a root or file row opens
            // nothing.
            if (root != null && file != null) {
                reloader.openIndexEditor(root, file.getPath());
            }
        }
    }
}
