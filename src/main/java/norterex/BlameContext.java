package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The blame view that actions and detail views work for.
 */
public interface BlameContext {

    /**
     * Where the view's dialogs open.
     */
    @Nullable
    DialogParent getDialogParent();
}
