/*
 * Forwards every directory and file add, open and close straight to the SvnEditor under the
 * pending edit's path, after checking that the edit is the kind the callback expects. Every add
 * and open returns false, so the caller does not descend into the item's children, while close
 * calls still reach the editor.
 */
package norterex;

/**
 * This implementation passes items directly to the editor and never
 * schedules them for deeper inspection.
 */
class SkipSubtreesPolicy implements EditScheduler {

    @Override
    public boolean onAddDir(SvnEditor editor, PendingEdit edit, String copyFromPath, long copyFromRevision) {
        Checks.check(edit.isDirectory(), edit.getPath() + " is not a directory");
        editor.addDir(edit.getPath(), copyFromPath, copyFromRevision);
        // Returning false after the editor call means the directory is added but its contents are
        // not scheduled.
        return false;
    }

    @Override
    public boolean onOpenDir(SvnEditor editor, PendingEdit edit, long revision) {
        Checks.check(edit.isDirectory(), edit.getPath() + " is not a directory");
        editor.openDir(edit.getPath(), revision);
        return false;
    }

    @Override
    public void onCloseDir(SvnEditor editor, PendingEdit edit)  throws EditorException {
        Checks.check(edit.isDirectory(), edit.getPath() + " is not a directory");
        // closeDir takes no path, so directory opens and closes must stay properly nested for the
        // editor to know which one ends.
        editor.closeDir();
    }

    @Override
    public boolean onAddFile(SvnEditor editor, PendingEdit edit, String copyFromPath, long copyFromRevision) {
        Checks.check(edit.isFile(), edit.getPath() + " is not a file");
        editor.addFile(edit.getPath(), copyFromPath, copyFromRevision);
        return false;
    }

    @Override
    public boolean onOpenFile(SvnEditor editor, PendingEdit edit, long revision) {
        Checks.check(edit.isFile(), edit.getPath() + " is not a file");
        editor.openFile(edit.getPath(), revision);
        return false;
    }

    @Override
    public void onCloseFile(SvnEditor editor, PendingEdit edit, String checksum)  throws EditorException {
        Checks.check(edit.isFile(), edit.getPath() + " is not a file");
        editor.closeFile(edit.getPath(), checksum);
    }
}
