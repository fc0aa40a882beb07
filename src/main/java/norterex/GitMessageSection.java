package norterex;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The message editor of the dialogs that set a message of a Git repository's commit (edit the last
 * commit's message, squash): it offers to take the message of a commit selected in the
 * repository's log. Without a repository there is no log to select from.
 */
final class GitMessageSection extends CommitMessageSection {

    @Nullable
    private final FileNode repository;
    @NotNull
    private final LogChooserContext chooserContext;
    @NotNull
    private final DialogParent parent;

    /**
     * The section for the repository of the window, with the editor options of the user's
     * preferences.
     */
    @NotNull
    static GitMessageSection create(@Nullable FileNode repository, @NotNull RepoView view, @NotNull DialogParent parent) {
        return new GitMessageSection(new MessageEditorOptions(view.getPreferences()), repository, view.getChooserContext(), parent);
    }

    private GitMessageSection(@NotNull CommitViewOptions options, @Nullable FileNode repository,
                              @NotNull LogChooserContext chooserContext, @NotNull DialogParent parent) {
        super(options, parent);
        this.repository = repository;
        this.chooserContext = chooserContext;
        this.parent = parent;
    }

    @Override
    protected boolean isAvailable() {
        return repository != null;
    }

    @Override
    protected List createActions(CommitMessageSection section, List actionNamesCollector, @Nullable ActionContext selectionContext) {
        return Collections.singletonList(new SelectFromLogTemplate(section));
    }

    /**
     * Opens the log of the repository; the message of the commit selected there is inserted.
     */
    private final class SelectFromLogTemplate extends TemplateAction {

        SelectFromLogTemplate(@NotNull CommitMessageSection section) {
            super(Messages.translate("Select from Log"), section);
        }

        @Override
        protected void applyTo(@NotNull Consumer consumer) {
            final FileNode root = repository;
            if (root == null) {
                return;
            }
            final SelectLogMessageDialog dialog = new SelectLogMessageDialog(root, root.getRepositoryConfig(), chooserContext, parent);
            dialog.onConfirm(new Task() {
                @Override
                protected void run() {
                    final String message = dialog.getMessage();
                    if (message != null) {
                        consumer.accept(message);
                    }
                }
            });
        }

        /**
         * The dialog delivers the message when it is confirmed, so nothing is left to run.
         */
        @Override
        protected void runAction() {
        }
    }
}
