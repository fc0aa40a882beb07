/*
 * Forwards every directory and file add, open and close straight to the SvnEditor under the
 * pending edit's path. Each callback first checks that the edit is the kind it expects, which is a
 * directory for the dir callbacks and a file for the file callbacks. Every add and open then
 * returns true, so the caller also inspects the item's children.
 */
package norterex;

/**
 * This policy passes items directly to the editor and always schedules
 * them for deeper inspection.
 */
class DescendPolicy implements EditScheduler {

    @Override
    public boolean onAddDir(SvnEditor editor, PendingEdit edit, String copyFromPath, long copyFromRevision) {
        Checks.check(edit.isDirectory(), edit.getPath() + " is not a directory");
        // The copy source path and revision reach the editor exactly as received, including a null
        // path.
        editor.addDir(edit.getPath(), copyFromPath, copyFromRevision);
        return true;
    }

    @Override
    public boolean onOpenDir(SvnEditor editor, PendingEdit edit, long revision) {
        Checks.check(edit.isDirectory(), edit.getPath() + " is not a directory");
        editor.openDir(edit.getPath(), revision);
        return true;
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
        return true;
    }

    @Override
    public boolean onOpenFile(SvnEditor editor, PendingEdit edit, long revision) {
        Checks.check(edit.isFile(), edit.getPath() + " is not a file");
        editor.openFile(edit.getPath(), revision);
        return true;
    }

    @Override
    public void onCloseFile(SvnEditor editor, PendingEdit edit, String checksum)  throws EditorException {
        Checks.check(edit.isFile(), edit.getPath() + " is not a file");
        editor.closeFile(edit.getPath(), checksum);
    }
}
