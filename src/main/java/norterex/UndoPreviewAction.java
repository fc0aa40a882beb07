package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Undo in the compare preview: takes back the last edit of the shown change set.
 */
final class UndoPreviewAction extends ActionBase {

    private final FileViewBase changeSet;

    UndoPreviewAction(@NotNull FileViewBase changeSet) {
        super("Undo");
        this.changeSet = changeSet;
    }

    @Override
    protected void execute() {
        changeSet.undo();
    }
}
