/*
 * Label provider for a column that shows each row's repository name, read from the wrapped
 * repository's info.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitHubNameColumn extends LabelProvider {
    final GitHubProvider provider;

    GitHubNameColumn(GitHubProvider provider, String label) {
        super(label);
        this.provider = provider;
    }

    public String getName(@NotNull RepositoryItem repository) {
        return repository.getRepository().getInfo().getName();
    }

    @Override
    public String getText(@NotNull Object o) {
        // Rows must be RepositoryItem instances, because any other object fails the cast.
        return this.getName((RepositoryItem) o);
    }
}
