package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which sides of a file comparison are saved. Before other work runs (e.g. the window closes), the
 * user is asked whether to save; a plain save starts at once.
 */
final class SaveTask {
    private final boolean saveLeft;
    private final boolean saveRight;
    private final boolean confirm;
    @NotNull
    private final DialogParent parent;

    SaveTask(boolean saveLeft, boolean saveRight, boolean confirm, @NotNull DialogParent parent) {
        this.saveLeft = saveLeft;
        this.saveRight = saveRight;
        this.confirm = confirm;
        this.parent = parent;
    }

    boolean isSaveLeft() {
        return saveLeft;
    }

    boolean isSaveRight() {
        return saveRight;
    }

    /** Runs the task that saves, after the user agreed where asked. */
    void setTask(@NotNull Task task) {
        if (!confirm) {
            task.handleOption(DialogBase.OK);
            return;
        }
        final String which = saveLeft && saveRight ? "both files" : saveLeft ? "the left file" : "the right file";
        new ConfirmDialog("compareSaveChanges", "Save Changes", "Do you want to save the changes of " + which + "?", null,
                          "Save", false, parent).open(task);
    }
}
