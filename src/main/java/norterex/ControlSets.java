package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets of controls, e.g. the controls that belong to a pane's focus.
 */
public final class ControlSets {
    private ControlSets() {
    }

    /** The given controls that exist, in order. */
    @NotNull
    public static Set<Control> of(@Nullable Control... controls) {
        final Set<Control> result = new LinkedHashSet<>();
        for (Control control : controls) {
            if (control != null) {
                result.add(control);
            }
        }
        return Collections.unmodifiableSet(result);
    }
}
