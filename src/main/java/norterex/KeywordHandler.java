package norterex;

/**
 * Moves and removes the refs that a fetch writes.
 */
public interface KeywordHandler {

    void applyChange(GitSvnRepository repository, Branch ref);

    void applyCommitChange(GitSvnRepository repository, Branch ref, GitObjectId target, boolean force);
}
