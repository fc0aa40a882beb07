package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Open: opens the repositories selected in the repositories view.
 */
public final class RepositoryOpenAction extends AbstractCommitAction {
    private final StatusActions statusActions;

    public RepositoryOpenAction(@NotNull RepositoryModel commit, @NotNull StatusActions statusActions) {
        super(commit);
        this.statusActions = statusActions;
        setText("Open");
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
        final Set<Repository8> selected = selectedRepositories(commit, statusActions);
        if (!selected.isEmpty()) {
            statusActions.addFiles(selected);
        }
    }

    private boolean accepts(@NotNull RepositoryModel commit) {
        return !RepositoryOpenAction.selectedRepositories(commit, statusActions).isEmpty();
    }

    /**
     * The entries of the repository list for the repositories selected in the view: in a log
     * window the entries of its selected local roots, in the repositories view the selected
     * entries themselves.
     */
    @NotNull
    static Set<Repository8> selectedRepositories(@NotNull RepositoryModel commit, @NotNull StatusActions statusActions) {
        final Set<Repository8> result = new LinkedHashSet<>();
        if (!(commit instanceof LogWindowSelection)) {
            for (Object ref : commit.getState().getRefs()) {
                if (ref instanceof Repository8) {
                    result.add((Repository8) ref);
                }
            }
            return result;
        }
        final RepositoryGrouping repositories = statusActions.getState();
        for (Object root : ((LogWindowSelection) commit).getLocalRoots()) {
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
