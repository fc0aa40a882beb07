/*
 * Builds the Open command for a repository model. The acceptance checks and the run each recompute
 * the selected stored repositories through the static selectedRepositories, so the command applies
 * only while that set is non-empty. The run passes the set to the status actions' refreshSet with
 * false. RepositoryOpenInNewWindowAction reuses the same lookup.
 */
package norterex;

import java.nio.file.Path;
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
        // Expects a RepositoryModel; the unchecked cast throws ClassCastException for any other
        // node.
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((RepositoryModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final RepositoryModel commit = (RepositoryModel) selection;
        // Recomputed at run time, so the set matches the selection when the command runs.
        final Set<StoredRepository> selected = selectedRepositories(commit, statusActions);
        if (!selected.isEmpty()) {
            statusActions.refreshSet(selected, false);
        }
    }

    private boolean accepts(@NotNull RepositoryModel commit) {
        return !RepositoryOpenAction.selectedRepositories(commit, statusActions).isEmpty();
    }

    /**
     * The entries of the repository list for the repositories selected in the view: the selected
     * entries of the repository list, else in a log window the entries of its local roots.
     */
    @NotNull
    static Set<StoredRepository> selectedRepositories(@NotNull RepositoryModel commit, @NotNull StatusActions statusActions) {
        // LinkedHashSet keeps refs first, in the order found, and drops a repository reached
        // through two sources.
        final Set<StoredRepository> result = new LinkedHashSet<>();
        for (Object ref : commit.getState().getRefs()) {
            if (ref instanceof StoredRepository) {
                result.add((StoredRepository) ref);
            }
        }
        if (commit instanceof ViewActions) {
            // A Mercurial project window: the repositories selected in its tree.
            for (Object root : ((ViewActions) commit).getSelectedRepositories()) {
                final StoredRepository repository = statusActions.getState().findRepository((Path) root);
                if (repository != null) {
                    result.add(repository);
                }
            }
        }
        // Local roots are only a fallback for a log window whose refs and tree gave nothing; roots
        // that are not FileNodes or match no stored repository are skipped. Example: two local
        // roots, one unknown, yield a set of one.
        if (!result.isEmpty() || !(commit instanceof LogWindowSelection)) {
            return result;
        }
        final RepositoryGrouping repositories = statusActions.getState();
        for (Object root : ((LogWindowSelection) commit).getLocalRoots()) {
            if (root instanceof FileNode) {
                final StoredRepository repository = repositories.findRepository(((FileNode) root).getPath());
                if (repository != null) {
                    result.add(repository);
                }
            }
        }
        return result;
    }
}
