/*
 * The action is always enabled because both acceptance hooks return true whatever the selection.
 * processEntry opens the search dialog with the grouping state, the change list and the task
 * queue. On OK, it looks up or adds each path the user selected in the result.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Search for Repositories: looks for repositories below a directory the user chooses and adds
 * the ones selected in the result to the repository list.
 */
public final class RepositorySearchAction extends AbstractCommitAction {
    private final StatusActions statusActions;
    private final TaskQueue taskQueue;
    private final UiContext uiContext;
    private final DialogParent dialogParent;

    public RepositorySearchAction(@NotNull RepositoryModel commit, @NotNull StatusActions statusActions, @NotNull TaskQueue taskQueue,
                                  @NotNull UiContext uiContext, @NotNull DialogParent dialogParent) {
        super(commit);
        this.statusActions = statusActions;
        this.taskQueue = taskQueue;
        this.uiContext = uiContext;
        this.dialogParent = dialogParent;
        setText("Search for Repositories...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        // Searching does not depend on the current selection, so any selection is accepted.
        return true;
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return true;
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final RepositoryGrouping repositories = statusActions.getState();
        final RepositorySearchDialog dialog = new RepositorySearchDialog(repositories, statusActions.getChangeList(), taskQueue, uiContext, dialogParent);
        dialog.open(option -> {
            // Cancelling or closing the dialog adds nothing.
            if (option != AbstractDialog.OK) {
                return;
            }
            // Results come back as plain objects and are cast to FoundRepository;
            // findOrAddRepository receives whether the path looks like a Git repository, and null
            // as its last argument.
            for (Object found : dialog.getSelectedRepositories()) {
                final Path path = ((FoundRepository) found).path;
                repositories.findOrAddRepository(path, LocalGitRepository.looksLikeRepository(path), null);
            }
        });
    }
}
