/*
 * Named group of SWT controls treated as one focus unit, with a primary set and a fallback set.
 * hasFocus checks whether any live, enabled control of either set holds focus. isAnyEnabled checks
 * whether any control of either set is active.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class FocusGroup {
    final String name;

    final Set<Control>   controls;
    final Set<Control>   fallbackControls;

    FocusGroup(
            @NotNull final String key,
            @NotNull final Set<Control> direct,
            @NotNull final Set<Control> indirect
    ) {
        name = key;
        // Both sets are copied into unmodifiable sets, so later changes to the caller's sets do
        // not reach the group.
        controls = Collections.unmodifiableSet(new HashSet<>(direct));
        fallbackControls = Collections.unmodifiableSet(new HashSet<>(indirect));
    }

    @Override
    public String toString() {
        return name;
    }

    final boolean hasFocus() {
        for (Control control : controls) {
            // A control counts only if it is not disposed, is enabled and is the focus control;
            // the primary set is checked before the fallback set.
            if (!control.isDisposed() && control.isEnabled() && control.isFocusControl()) {
                return true;
            }
        }
        for (Control control : fallbackControls) {
            if (!control.isDisposed() && control.isEnabled() && control.isFocusControl()) {
                return true;
            }
        }
        return false;
    }

    final boolean isAnyEnabled() {
        for (Control control : controls) {
            if (isControlActive(control)) {
                return true;
            }
        }
        for (Control control : fallbackControls) {
            if (isControlActive(control)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A control counts as active if it is enabled, or if every ancestor up to its shell reports
     * getEnabled as true; a chain without a shell counts as inactive, and so does a disposed control
     * (e.g. of a log being closed).
     */
    private boolean isControlActive(Control control) {
        if (control.isDisposed()) {
            return false;
        }
        if (control.isEnabled()) {
            return true;
        }

        // This walk only runs for a control whose isEnabled is false. Example: a text field in a
        // shell whose getEnabled is false, with text and composite both enabled, reaches the shell
        // and returns true. A disabled composite below the shell makes it return false.
        while (control != null) {
            if (control instanceof Shell) {
                return true;
            } else if (!control.getEnabled()) {
                return false;
            } else {
                control = control.getParent();
            }
        }

        return false;
    }
}
