package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tool tip of an editor's controls; the text may be set before or after the controls exist.
 */
public final class ToolTipProvider {

    private final List<Control> controls = new ArrayList<>();
    @Nullable
    private String text;

    public void setText(@Nullable String text) {
        this.text = text;
        for (Control control : controls) {
            if (!control.isDisposed()) {
                control.setToolTipText(text);
            }
        }
    }

    @Nullable
    public String getText() {
        return text;
    }

    /** Shows the tool tip at the control. */
    public void attach(@NotNull Control control) {
        controls.add(control);
        control.setToolTipText(text);
    }
}
