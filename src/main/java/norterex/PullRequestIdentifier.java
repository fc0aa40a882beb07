package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a pull request by the id of the comment that opened it; the text is its title.
 */
public final class PullRequestIdentifier {
    private final CommentRef ref;
    private final String text;

    public PullRequestIdentifier(@NotNull CommentRef ref, @NotNull String text) {
        this.ref = ref;
        this.text = text;
    }

    @NotNull
    public CommentRef getRef() {
        return ref;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @Override
    public int hashCode() {
        return ref.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PullRequestIdentifier && ref.equals(((PullRequestIdentifier) obj).ref);
    }

    /**
     * The comment id, which {@link CommentRef#of} reads back.
     */
    @Override
    public String toString() {
        return ref.toIdString();
    }
}
