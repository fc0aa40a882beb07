/*
 * Builds the action item for a pull request. Its name comes from the number and title, and its key
 * is a review-prs URI built from the identifier's comment id. Equality and hashing use the URI
 * alone, so two items for the same pull request are equal even if the title differs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the graph and tree item of a pull request, e.g. named "#12: Title" with URI
 * "review-prs://id".
 */
public final class PullRequestItemFactory {

    @NotNull
    public static ActionItem create(@NotNull ReviewPullRequest pullRequest) {
        // For example, number 12 with title "Fix" gives the name "#12: Fix". The URI appends the
        // identifier's toString, which is the opening comment's id.
        return new PullRequestActionItem("#" + pullRequest.getNumber() + ": " + pullRequest.getIdentifier().getText(),
                                         "review-prs://" + pullRequest.getIdentifier());
    }

    private PullRequestItemFactory() {
    }

    /**
     * Items are compared and hashed by their URI alone.
     */
    private static final class PullRequestActionItem implements ActionItem {
        private final String name;
        private final String uri;

        private PullRequestActionItem(@NotNull String name, @NotNull String uri) {
            this.name = name;
            this.uri = uri;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getUri() {
            return uri;
        }

        @Override
        public int hashCode() {
            return uri.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof PullRequestActionItem && uri.equals(((PullRequestActionItem) obj).uri);
        }

        @Override
        public String toString() {
            return uri;
        }
    }
}
