/*
 * Action enabled while a repository model entry yields at least one selected stored repository;
 * running it reads the favorite state of that selection and writes one flag for the whole set
 * through the shared status actions state.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Favorite: marks the selected repositories as favorites, or unmarks them when all are favorites already.
 */
public final class RepositoryFavoriteAction extends AbstractCommitAction {
    private final StatusActions statusActions;

    public RepositoryFavoriteAction(@NotNull RepositoryModel commit, @NotNull StatusActions statusActions) {
        super(commit);
        this.statusActions = statusActions;
        setText("Favorite");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final RepositoryModel commit = (RepositoryModel) selection;
        final Set<StoredRepository> selected = RepositoryOpenAction.selectedRepositories(commit, statusActions);
        // Starts true so that a selection where every repository is a favorite passes false below;
        // the && stops calling isFavorite after the first false.
        boolean allFavorite = true;
        for (StoredRepository repository : selected) {
            allFavorite = allFavorite && repository.isFavorite();
        }
        statusActions.getState().setReopenFlag(selected, !allFavorite);
    }

    private boolean accepts(@NotNull RepositoryModel commit) {
        return !RepositoryOpenAction.selectedRepositories(commit, statusActions).isEmpty();
    }
}
