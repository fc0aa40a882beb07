package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Tells a hanging-process check which window its dialog belongs to.
 */
public final class ActivityDialogHandler {

    @Nullable
    private final DialogParent parent;

    public ActivityDialogHandler(@Nullable DialogParent parent) {
        this.parent = parent;
    }

    @Nullable
    public DialogParent getParent() {
        return parent;
    }
}
