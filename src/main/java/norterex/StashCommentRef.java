package norterex;

/**
 * The comment of a Bitbucket Server pull request that a new comment replies to.
 */
public final class StashCommentRef {
    private final long id;

    public StashCommentRef(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
