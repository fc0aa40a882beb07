package norterex;

/**
 * A strategy how the editor schedules to add items that may contain changed
 * sub items. The boolean results tell whether the item is scheduled for
 * deeper inspection.
 */
public interface EditScheduler {

    /**
     * The three shared instances hold no fields, so one instance can serve every editor.
     */
    EditScheduler skipSubtrees = new SkipSubtreesPolicy();
    EditScheduler descendSubtrees = new DescendPolicy();
    EditScheduler delegating = new DelegatingPolicy();


    boolean onAddDir(SvnEditor editor, PendingEdit edit, String copyFromPath, long copyFromRevision);

    boolean onOpenDir(SvnEditor editor, PendingEdit edit, long revision);

    /**
     * Close callbacks return nothing, since nothing is scheduled on close, and may throw
     * EditorException.
     */
    void onCloseDir(SvnEditor editor, PendingEdit edit)  throws EditorException;

    boolean onAddFile(SvnEditor editor, PendingEdit edit, String copyFromPath, long copyFromRevision);

    boolean onOpenFile(SvnEditor editor, PendingEdit edit, long revision);

    void onCloseFile(SvnEditor editor, PendingEdit edit, String checksum)  throws EditorException;
}
