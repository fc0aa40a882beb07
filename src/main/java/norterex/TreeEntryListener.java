package norterex;

import java.util.List;
import java.util.Map;

import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Takes part in converting an SVN tree to a Git tree: it hears about the entries of the walked
 * directories and may change their content.
 */
public interface TreeEntryListener {
    /**
     * Called when the directory at the path is complete, to update its entries.
     */
    void syncTrackingRefs(TreeEntry baseEntry, String path);

    /**
     * Git attributes the listener sets for the entry.
     */
    Map getAttributes(TreeEntry baseEntry, String path);

    /**
     * A blob to use for the entry instead of the walked one, or null.
     */
    BlobHandle getBlob(TreeEntry baseEntry, String path);

    void setProperty(TreeEntry baseEntry, String path, String name, SVNPropertyValue value);

    void onDelete(TreeEntry baseEntry, String path);

    void onCreate(TreeEntry baseEntry, String path);

    /**
     * Called for each directory the walk enters.
     */
    void trackRef(TreeEntry baseEntry, String path);

    /**
     * The content to use for the file; defaultBlob when the listener does not change it.
     */
    BlobContent readBlob(TreeEntry baseEntry, String path, BlobContent defaultBlob);

    /**
     * Additional entries the listener adds for the revision.
     */
    List listEntries(SvnPropertyProvider revision);
}
