/*
 * Trash-choice task for the selected files. Both outcomes call runDelete non-recursively, with the
 * trash flag true after the user chooses to move to trash and false for a plain delete.
 */
package norterex;

import java.util.Collection;

class DeleteFilesTrashTask extends TrashChoiceHandler {
    final Collection files;
    final FileDeleteAction owner;

    DeleteFilesTrashTask(FileDeleteAction owner, Collection files) {
        this.owner = owner;
        this.files = files;
    }

    @Override
    protected void onMoveToTrash() {
        this.owner.runDelete(this.files, false, true);
    }

    @Override
    protected void onDelete() {
        this.owner.runDelete(this.files, false, false);
    }
}
