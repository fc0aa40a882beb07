/*
 * Trash-choice task for deleting a directory. Both outcomes call runDelete recursively, passing
 * true for the trash flag when the user chose moving to trash and false for a plain delete.
 */
package norterex;

import java.util.List;

class DeleteDirTrashTask extends TrashChoiceHandler {
    final List directories;
    final FileDeleteAction owner;

    DeleteDirTrashTask(FileDeleteAction owner, List directories) {
        this.owner = owner;
        this.directories = directories;
    }

    @Override
    protected void onMoveToTrash() {
        this.owner.runDelete(this.directories, true, true);
    }

    @Override
    protected void onDelete() {
        this.owner.runDelete(this.directories, true, false);
    }
}
