package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a task's dialogs over the given parent.
 */
public final class DialogSettings implements RepoSettings {
    private final DialogParent dialogParent;

    public DialogSettings(@NotNull DialogParent dialogParent) {
        this.dialogParent = dialogParent;
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        return dialogParent;
    }

    /**
     * A dialog parent alone stands for no repositories.
     */
    @NotNull
    @Override
    public Set getPaths() {
        return Collections.emptySet();
    }
}
