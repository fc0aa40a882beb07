/*
 * Forwards grouping events to a RepositoryModel. Removals of repositories or nodes, repository
 * state changes and node changes each trigger updateState. Added nodes, added repositories and
 * favorite changes are only checked for null. Every handler rejects a null argument with
 * IllegalArgumentException.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RepositoryModelListener implements RepositoryTreeListener {
    final RepositoryModel model;

    RepositoryModelListener(RepositoryModel repositorymodel) {
        this.model = repositorymodel;
    }

    @Override
    public void onRepositoriesRemoved(@NotNull Set set) {
        if (set == null) {
            throwNullViolation(0);
        }
        // The removed set itself is not used; the model rebuilds its whole summary.
        this.model.updateState();
    }

    @Override
    public void onNodeAdded(@NotNull RepositoryNode node) {

        if (node == null) {
            throwNullViolation(1);
        }
    }

    @Override
    public void onRepositoryStateChanged(@NotNull Set repositories) {
        if (repositories == null) {
            throwNullViolation(2);
        }
        // The changed repositories are not passed on; the model recomputes everything from its
        // view.
        this.model.updateState();
    }

    /**
     * Like node additions, new repositories and favorite changes do not trigger updateState.
     */
    @Override
    public void onRepositoryAdded(@NotNull StoredRepository repository) {
        if (repository == null) {
            throwNullViolation(0);
        }
    }

    @Override
    public void onRepositoryFavoriteChanged(@NotNull StoredRepository repository, boolean favorite) {
        if (repository == null) {
            throwNullViolation(0);
        }
    }

    @Override
    public void onNodeRemoved(@NotNull RepositoryNode node) {
        if (node == null) {
            throwNullViolation(3);
        }
        this.model.updateState();
    }

    @Override
    public void onNodesChanged(@NotNull Set set, @NotNull Set set1, @NotNull Set set2) {

        if (set == null) {
            throwNullViolation(4);
        }
        if (set1 == null) {
            throwNullViolation(5);
        }
        if (set2 == null) {
            throwNullViolation(6);
        }
        // All three sets are only checked for null; a single updateState covers every change.
        this.model.updateState();
    }

    /**
     * Codes 5 and 6 stand for the second and third sets of onNodesChanged and are reported as
     * arguments 1 and 2; every other code is reported as argument 0.
     */
    private static void throwNullViolation(int i) {
        Object[] os = new Object[1];

        switch (i) {
            case 5:
                os[0] = "1";
                break;
            case 6:
                os[0] = "2";
                break;
            default:
                os[0] = "0";
                break;
        }

        String s = String.format("Argument %s for @NotNull parameter must not be null", os);
        throw new IllegalArgumentException(s);
    }
}
