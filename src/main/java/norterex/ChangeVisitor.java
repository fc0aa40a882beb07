package norterex;

import java.io.InputStream;

import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Builds the Git tree of a branch from an SVN edit drive: directories and files are entered and
 * left, their contents and properties set, and finish() writes the tree that getCommit() returns.
 */
public interface ChangeVisitor extends SvnEditor {

    /**
     * Enters the child directory, adding it (replacing an existing one) when added is set and
     * removing it when only deleted is set.
     */
    void applyChange(String childPath, boolean added, boolean deleted);

    /**
     * Leaves the directory entered last.
     */
    void moveToParent();

    /**
     * Opens the child file, adding or removing it like applyChange.
     */
    void selectPath(String childPath, boolean added, boolean deleted);

    /**
     * Closes the open file.
     */
    void moveUp();

    /**
     * Removes the child entry of the current directory.
     */
    void enterPath(String childPath);

    void applyObject(GitObjectId objectId);

    /**
     * Puts the given entry into the current directory.
     */
    void applyDelta(GitTreeEntry entry);

    /**
     * The content of the open file, or null when it has none yet.
     */
    GitObjectId getCurrentObject();

    /**
     * Closes the open file and leaves all directories.
     */
    void closeEntries();

    void applyBytes(byte[] data, int offset, int length);

    void applyStream(InputStream data, long length);

    boolean isAtRoot();

    /**
     * Starts the tree of the target branch.
     */
    void openEntry(BranchBinding target, long revision, String sourceName, long targetRevision);

    void changeProperty(String name, SVNPropertyValue value);

    void changeNodeProperty(String name, SVNPropertyValue value);

    void setReadOnly(boolean readOnly);

    /**
     * Ends the content of the open file.
     */
    void finishEdit();

    NodeEditor getCurrentEditor();

    void setCallback(SvnPropertyProvider callback);

    default void setRecursive(boolean recursive) {
    }

    default void setLayoutFilter(LayoutFilter filter) {
    }

    /**
     * The tree written by finish(), or null when none was written.
     */
    default GitObjectId getCommit() {
        return null;
    }

    /**
     * Whether svn:mergeinfo is turned into merge parents.
     */
    default boolean isMergeInfoEnabled() {
        return true;
    }

    default NodeEditor getCurrentEntry() {
        return getCurrentEditor();
    }

    default void writeObjectRef(GitObjectId objectId) {
        applyObject(objectId);
    }

    default void writeBytes(byte[] data, int offset, int length) {
        applyBytes(data, offset, length);
    }

    default void writeStream(InputStream data, long length) {
        applyStream(data, length);
    }

    default void finishContent() {
        finishEdit();
    }

    default void addTreeEntry(GitTreeEntry entry) {
        applyDelta(entry);
    }

    /**
     * The content of the open file, as the base a delta applies to; empty when it has none yet.
     */
    BaseContent getBaseContent();
}
