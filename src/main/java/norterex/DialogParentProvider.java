package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells which dialog parent new dialogs should belong to: the one the latest dialog was opened
 * for.
 */
public final class DialogParentProvider {
    private static final DialogParentProvider INSTANCE = new DialogParentProvider();

    private DialogParentProvider() {
    }

    @NotNull
    public static DialogParentProvider getInstance() {
        return INSTANCE;
    }

    @Nullable
    public DialogParent getActiveParent() {
        return Dialogs.getInstance().getParent();
    }
}
