/*
 * Confirm-dialog task that, on confirmation, has its FileDeleteAction delete the held files
 * non-recursively and without the trash.
 */
package norterex;

import java.util.Collection;

class DeleteFilesNoTrashTask extends Task {
    final Collection files;
    final FileDeleteAction owner;

    DeleteFilesNoTrashTask(FileDeleteAction owner, Collection files) {
        this.owner = owner;
        this.files = files;
    }

    @Override
    protected void onConfirm() {
        this.owner.runDelete(this.files, false, false);
    }
}
