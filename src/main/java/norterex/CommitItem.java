package norterex;

/**
 * An entry of a commit or file list that the list's actions work on.
 */
public interface CommitItem {

    /** The commit the entry stands for. */
    CommitId getCommitId();
}
