/*
 * A table column that renders each repository item as owner followed by a slash in the
 * table.auxiliary.foregroundDark style, then the repository name as plain text. Rows sort by item
 * index first, then owner, then name, and each step's result passes through Comparators.applyOrder
 * with the ascending flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitHubRepositoryColumn extends TableColumn<RepositoryItem> {
    final GitHubProvider provider;

    GitHubRepositoryColumn(GitHubProvider provider, String label) {
        super(label);
        this.provider = provider;
    }

    @Override
    protected void fillCell(@NotNull RepositoryItem repository, @NotNull Renderer renderer) {
        RepoId url = repository.getRepository().getInfo();
        renderer.append(url.getOwner() + "/", new Style("table.auxiliary.foregroundDark"));
        renderer.appendText(url.getName());
    }

    @Override
    public int compare(@NotNull RepositoryItem e0, @NotNull RepositoryItem e1, boolean ascending) {
        // The index decides first, so owner and name only break ties. For example, items at index
        // 1 and 2 keep that order even if their owners would sort the other way.
        int c = Comparators.compare(e0.getIndex(), e1.getIndex());
        if (c != 0) {
            return Comparators.applyOrder(c, ascending);
        }

        RepoId r0 = e0.getRepository().getInfo();
        RepoId r1 = e1.getRepository().getInfo();

        c = Comparators.compare(r0.getOwner(), r1.getOwner());
        if (c != 0) {
            return Comparators.applyOrder(c, ascending);
        }

        c = Comparators.compare(r0.getName(), r1.getName());
        return Comparators.applyOrder(c, ascending);
    }
}
