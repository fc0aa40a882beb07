package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks which registered FocusGroup last received a focus event and tells listeners when that
 * changes. register builds a group, hooks FocusIn and FocusOut on all of its controls, and adds
 * two callbacks that keep the given Selectable in step with whether its key is the selected one.
 * getSelectedKey reports the current group's name only while that group has an active control, so
 * a group whose controls are all inactive is reported as null without changing current.
 */
public final class FocusGroupTracker {

    private static final JdkLogger LOG = LoggerFactory.getLogger("q.multicontrol.focus");

    private final List<FocusChangeListener>              listeners = new ArrayList<>();
    private final Set<FocusGroup>                        keys      = new HashSet<>();
    private       FocusGroup                             current;

    public void register(
            @NotNull final Selectable selectable,
            @NotNull final String key,
            @NotNull final Set<Control> direct,
            @NotNull final Set<Control> indirect
    ) {
        final FocusGroup group = new FocusGroup(key, direct, indirect);
        // FocusGroup has no equals of its own in the code shown, so a new group never matches an
        // existing one and this check always passes.
        Assertions.assertTrue(!keys.contains(group));
        attachFocusListeners(group, group.controls);
        attachFocusListeners(group, group.fallbackControls);

        // Only the first registered group that already holds focus becomes current on
        // registration; later ones wait for a focus event.
        if (current == null && group.hasFocus()) {
            current = group;
        }

        // Deselect callbacks are inserted at the front, so they run before every select callback
        // and every listener added later. This means the old group is cleared before the new group
        // is marked in one change.
        listeners.add(0, () -> {
            if (java.util.Objects.equals(getSelectedKey(), key)) {
                return;
            }
            selectable.setSelected(false);
        });
        listeners.add(
                () -> {
                    if (!java.util.Objects.equals(getSelectedKey(), key)) {
                        return;
                    }
                    selectable.setSelected(true);
                }
        );
        // Sets the initial state to match the current selection right away.
        selectable.setSelected(key.equals(getSelectedKey()));
    }

    /** Same as getSelectedKey. */
    @Nullable
    public String getFocusedId() {
        return getSelectedKey();
    }

    @Nullable
    public String getSelectedKey() {
        if (current == null) {
            return null;
        }

        if (!current.isAnyEnabled()) {
            return null;
        }

        return current.name;
    }

    public void addListener(@NotNull FocusChangeListener listener) {
        listeners.add(listener);
    }

    private void attachFocusListeners(final FocusGroup key, Set<Control> fallbackControls2) {
        // Both FocusIn and FocusOut make the group current, so losing focus never clears current;
        // only an event on another group's control moves it.
        final Listener listener = e -> {
            if (e.type == SWT.FocusIn) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Component " + key + " gained focus");
                }
                setFocused(key);
            } else if (e.type == SWT.FocusOut) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Component " + key + " lost focus");
                }
                setFocused(key);
            }
        };
        for (Control control : fallbackControls2) {
            control.addListener(SWT.FocusIn, listener);
            control.addListener(SWT.FocusOut, listener);
        }
    }

    private void setFocused(final FocusGroup key) {
        // Listeners fire only on a real change of group, not for repeated events within the same
        // group.
        if (current == key) {
            return;
        }

        current = key;

        for (FocusChangeListener listener : listeners) {
            listener.focusedComponentChanged();
        }
    }
}
