package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A numbered item of a hosted repository, e.g. pull request 12 or comment 345 of "owner/name".
 * Two tags are equal when repository and number are.
 */
public final class RepoTag {
    @NotNull
    private final RemoteRepo repository;
    private final long number;

    public RepoTag(@NotNull RemoteRepo repository, long number) {
        this.repository = repository;
        this.number = number;
    }

    /** A GitHub repository given as owner and name. */
    public RepoTag(@NotNull RepoId repository, long number) {
        this(new GitHubRepoId(repository.getOwner(), repository.getName()), number);
    }

    @NotNull
    public RemoteRepo getRepository() {
        return repository;
    }

    public long getNumber() {
        return number;
    }

    /** GitLab's name for the number within the project. */
    public long getIid() {
        return number;
    }

    @NotNull
    public Owner getOwner() {
        return new Owner(repository.getOwner());
    }

    /** The repository's name without its owner. */
    @NotNull
    public String getRepoName() {
        return repository.getName();
    }

    @NotNull
    public String getName() {
        return getRepoName();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RepoTag)) {
            return false;
        }
        final RepoTag other = (RepoTag) obj;
        return number == other.number && repository.equals(other.repository);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repository, number);
    }

    @Override
    public String toString() {
        return repository + "#" + number;
    }

    /** The user, group or project that owns the repository. */
    public static final class Owner {
        private final String name;

        Owner(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The owner as it appears in URLs. */
        public String getSlug() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
