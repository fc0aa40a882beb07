package norterex;

/**
 * An item that is pending to be added to an edit operation.
 */
public interface PendingEdit extends Comparable {

    /**
     * Extends the raw Comparable, so the ordering of pending edits is left to implementations.
     */
    String getPath();

    boolean isFile();

    boolean isDirectory();

    /**
     * applies the revision to this item
     */
    void applyRevision(SvnEditor editor, long revision);

    /**
     * applies this item to the editor
     */
    void applyToEditor(SvnEditor editor);

    /**
     * applies checksum to this item
     */
    void applyChecksum(SvnEditor editor, String checksum) throws EditorException;
}
