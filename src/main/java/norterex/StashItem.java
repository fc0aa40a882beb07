package norterex;

/**
 * Something of a pull request review on a Bitbucket Server (Stash) that comments are put on: the
 * pull request itself.
 */
public interface StashItem {

    /**
     * The id of the pull request on the server.
     */
    long getKey();
}
