package norterex;

/**
 * A delegating scheduler always schedules items for deeper inspection and
 * delegates back to the pending edit for application.
 */
class DelegatingPolicy implements EditScheduler {

    @Override
    public boolean onAddDir(SvnEditor editor, PendingEdit edit, String copyFromPath, long copyFromRevision) {
        // The copy source is not used; the editor is never called here, and the edit decides what
        // to send.
        Checks.check(edit.isDirectory(), edit.getPath() + " is not a directory");
        // apply -1 as revision, this will notify the pending edit that the
        // revision is unknown.
        edit.applyRevision(editor, -1L);
        return true;  // schedule for deeper inspection
    }

    @Override
    public boolean onOpenDir(SvnEditor editor, PendingEdit edit, long revision) {
        Checks.check(edit.isDirectory(), edit.getPath() + " is not a directory");
        // Notify edit of the item, it can attempt to assert the revision.
        edit.applyRevision(editor, revision);
        return true;
    }

    @Override
    public void onCloseDir(SvnEditor editor, PendingEdit edit)  throws EditorException {
        Checks.check(edit.isDirectory(), edit.getPath() + " is not a directory");
        edit.applyChecksum(editor, null /* no checksum on directories */);
    }

    @Override
    public boolean onAddFile(SvnEditor editor, PendingEdit edit, String copyFromPath, long copyFromRevision) {
        Checks.check(edit.isFile(), edit.getPath() + " is not a file");
        // Added files are treated like added directories: -1 revision, copy source ignored.
        edit.applyRevision(editor, -1L);
        return true;
    }

    @Override
    public boolean onOpenFile(SvnEditor editor, PendingEdit edit, long revision) {
        Checks.check(edit.isFile(), edit.getPath() + " is not a file");
        edit.applyRevision(editor, revision);
        return true;
    }

    @Override
    public void onCloseFile(SvnEditor editor, PendingEdit edit, String checksum)  throws EditorException {
        Checks.check(edit.isFile(), edit.getPath() + " is not a file");
        // The file checksum is forwarded as received; directories get null instead.
        edit.applyChecksum(editor, checksum);
    }
}
