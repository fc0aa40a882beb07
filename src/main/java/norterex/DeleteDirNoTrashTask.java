/*
 * Confirm-dialog task that, when confirmed, asks its FileDeleteAction to delete the held directory
 * list recursively without using the trash.
 */
package norterex;

import java.util.List;

class DeleteDirNoTrashTask extends Task {
    final List directories;
    final FileDeleteAction owner;

    DeleteDirNoTrashTask(FileDeleteAction owner, List directories) {
        this.owner = owner;
        this.directories = directories;
    }

    @Override
    protected void onConfirm() {
        this.owner.runDelete(this.directories, true, false);
    }
}
