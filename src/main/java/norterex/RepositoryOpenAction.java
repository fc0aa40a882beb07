package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Open: opens the repositories selected in the repositories view.
 */
public final class RepositoryOpenAction extends AbstractCommitAction {
    private final StatusActions statusActions;

    public RepositoryOpenAction(@NotNull Commit2 commit, @NotNull StatusActions statusActions) {
        super(commit);
        this.statusActions = statusActions;
        setText("Open");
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
        final Commit2 commit = (Commit2) selection;
        final Set<Repository8> selected = selectedRepositories(commit, statusActions);
        if (!selected.isEmpty()) {
            statusActions.addFiles(selected);
        }
    }

    private boolean accepts(@NotNull Commit2 commit) {
        return !RepositoryOpenAction.selectedRepositories(commit, statusActions).isEmpty();
    }

    /**
     * The entries of the repository list for the repositories selected in the view.
     */
    @NotNull
    static Set<Repository8> selectedRepositories(@NotNull Commit2 commit, @NotNull StatusActions statusActions) {
        final Set<Repository8> result = new LinkedHashSet<>();
        final RepositoryGrouping repositories = statusActions.getState();
        for (Object root : commit.getLocalRoots()) {
            if (root instanceof FileNode) {
                final Repository8 repository = repositories.findRepository(((FileNode) root).getPath());
                if (repository != null) {
                    result.add(repository);
                }
            }
        }
        return result;
    }
}
