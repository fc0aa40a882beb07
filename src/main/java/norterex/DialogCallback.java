package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A step that runs when the user confirms a dialog (see AbstractTask); its own questions are
 * parented to the given dialog parent.
 */
public class DialogCallback extends AbstractTask {
    public DialogCallback() {
        super();
    }

    public DialogCallback(@Nullable DialogParent parent) {
        super(null, parent);
    }
}
