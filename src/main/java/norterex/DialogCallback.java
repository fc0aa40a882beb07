package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A background job that may need to ask the user; its questions are parented to the given dialog.
 */
public class DialogCallback {
    @Nullable
    private final DialogParent parent;

    public DialogCallback() {
        this(null);
    }

    public DialogCallback(@Nullable DialogParent parent) {
        this.parent = parent;
    }

    @Nullable
    public DialogParent getDialogParent() {
        return parent;
    }
}
