package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The node a hosting provider shows its pull requests under, known by its URI.
 */
public final class PullRequestsUrl implements ActionItem {

    @NotNull
    private final String name;
    @NotNull
    private final String uri;
    /** Whether the node groups the pull requests below it. */
    private final boolean group;

    private PullRequestsUrl(@NotNull String name, @NotNull String uri, boolean group) {
        this.name = name;
        this.uri = uri;
        this.group = group;
    }

    @NotNull
    public static PullRequestsUrl create(@NotNull String name, @NotNull String uri, boolean group) {
        return new PullRequestsUrl(name, uri, group);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUri() {
        return uri;
    }

    public boolean isGroup() {
        return group;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PullRequestsUrl && uri.equals(((PullRequestsUrl) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
