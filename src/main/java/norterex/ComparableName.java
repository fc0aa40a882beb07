package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The ref a Bitbucket Server comment belongs to: its name within a repository (project and
 * slug). Names order alphabetically, then by repository.
 */
public final class ComparableName implements Comparable<ComparableName> {
    @NotNull
    private final String name;
    @NotNull
    private final StashRepository repository;

    public ComparableName(@NotNull String name, @NotNull StashRepository repository) {
        this.name = name;
        this.repository = repository;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public StashRepository getRepository() {
        return repository;
    }

    /** The slug of the repository, e.g. "app" of project "TEAM". */
    @NotNull
    public String getSlug() {
        return repository.getRepoSlug();
    }

    @Override
    public int compareTo(@NotNull ComparableName other) {
        int result = name.compareTo(other.name);
        // the repository as equals compares it: its path, case ignored
        return result != 0 ? result : RepoPath.compare(repository.getRootPath(), other.repository.getRootPath(), true);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ComparableName)) {
            return false;
        }
        final ComparableName other = (ComparableName) obj;
        return name.equals(other.name) && repository.equals(other.repository);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, repository);
    }

    @Override
    public String toString() {
        return repository + ":" + name;
    }
}
