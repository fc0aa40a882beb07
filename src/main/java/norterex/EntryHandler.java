package norterex;

import java.util.Map;

import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Takes part in converting between a Git tree and its Subversion form: it hears about the
 * directories and files of a walked tree, may change their entries and contents, and tells the
 * Subversion properties of an entry.
 */
public abstract class EntryHandler {

    /** Whether the Subversion property is one this handler keeps in the Git tree in another form. */
    public abstract boolean isSpecialProperty(String name);

    /**
     * Called when the directory at the path is complete, to update its entries from the properties
     * recorded for them.
     */
    public abstract void updateSymlinkTargets(TreeEntry model, String prefix);

    /** The Subversion properties this handler gives the entry. */
    public abstract Map getProperties(TreeEntry model, String entryPath);

    /** The properties of the entry as path entries, or null when the handler has none. */
    public abstract PathMapSource getPropertyValue(TreeEntry model, String entryPath);

    /** Called when the walk enters a directory, before its entries are used. */
    public abstract void onDirectoryEntered(TreeEntry model, String dirPath, boolean isParentSymlink);

    /** A Subversion property of the path was set (a null value removes it). */
    public abstract void setProperty(TreeEntry model, String path, String name, SVNPropertyValue value);

    /** Called for each entry of a directory when it is visited. */
    public abstract void onDirectoryVisited(TreeEntry model, String entryPath);

    public abstract void onFileAdded(TreeEntry model, String entryPath);

    public abstract void onFileUpdated(TreeEntry model, String path);

    public abstract void onFileDeleted(TreeEntry model, String entryPath);

    /** Whether the walk goes into subdirectories. */
    public abstract void setRecursive(boolean recursive);

    /** Converts the content of the file at the path, or returns it unchanged. */
    public abstract Delta passThrough(TreeEntry model, String path, Delta delta);
}
