package norterex;

/**
 * Source of commits
 */
public interface CommitSource {
    /**
     * Open a commit iterator
     */
    CommitIterator open() throws CommitWalkException;
}
