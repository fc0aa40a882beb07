/*
 * Label provider for a column that shows each row's repository owner, read from the wrapped
 * repository's info.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitHubOwnerColumn extends LabelProvider {
    final GitHubProvider provider;

    GitHubOwnerColumn(GitHubProvider provider, String label) {
        super(label);
        this.provider = provider;
    }

    public String getOwner(@NotNull RepositoryItem repository) {
        return repository.getRepository().getInfo().getOwner();
    }

    @Override
    public String getText(@NotNull Object o) {
        // Rows must be RepositoryItem instances, because any other object fails the cast.
        return this.getOwner((RepositoryItem) o);
    }
}
