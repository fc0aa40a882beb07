package norterex;

import java.util.Collection;

/**
 * Writes the Git commit of each fetched SVN revision of a branch and moves the branch ref; the
 * setters choose the policies it follows.
 */
public interface EntryEditor extends SvnEditor {

    /**
     * The commit written (or reused) by the last reset(), or null.
     */
    GitObjectId getCommit();

    void setState(ObjectIdSelector state);

    ObjectIdSelector getState();

    void setRecursive(boolean recursive);

    /**
     * Merged commits to use in place of the tracker's for the revision given to setRevision.
     */
    void setCachedItems(Collection items);

    void setRevision(long revision);

    void setCommitInfo(CommitEntry commitInfo);

    void setChangeFactory(PropertyFilter changeFactory);

    void setConflictPolicy(LogHandler conflictPolicy);

    void setTagFactory(CheckoutMode tagFactory);

    void setMessageBuilder(CommitMessageFormatter messageBuilder);

    void setDelegate(KeywordHandler delegate);

    void setResultHandler(FetchedCommitListener resultHandler);

    default void addEntry(CommitEntry entry) {
        setCommitInfo(entry);
    }

    default void setPropertyFilter(PropertyFilter filter) {
        setChangeFactory(filter);
    }

    default void setLogHandler(LogHandler handler) {
        setConflictPolicy(handler);
    }

    default void setPathFilter(FetchedCommitListener filter) {
        setResultHandler(filter);
    }

    default void setKeywordHandler(KeywordHandler handler) {
        setDelegate(handler);
    }

    default void setCheckoutMode(CheckoutMode mode) {
        setTagFactory(mode);
    }

    default void setCopyPolicy(CommitMessageFormatter formatter) {
        setMessageBuilder(formatter);
    }
}
