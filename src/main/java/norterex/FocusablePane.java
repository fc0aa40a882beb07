/*
 * Pane that registers its focusable controls under its id with a FocusGroupTracker and forwards
 * the tracker's selection state to setActive. It also tries to focus its single focusable control
 * when it is shown.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ALL")
public abstract class FocusablePane extends Pane {

    private final FocusGroupTracker focusRegistry;

    protected FocusablePane(@NotNull String paneId, @NotNull String headerMsgid, @NotNull FocusGroupTracker tracker) {
        super(paneId, headerMsgid);
        this.focusRegistry = tracker;
    }

    @Override
    protected void registerFocus() {
        super.registerFocus();
        // getFocusableControls is the primary set and getExtraFocusControls the fallback set of
        // the group.
        focusRegistry.register(p -> {
            setActive(p);
        }, getId(), getFocusableControls(), getExtraFocusControls());
    }

    protected abstract Set<Control> getFocusableControls();

    protected Set<Control> getExtraFocusControls() {
        return Collections.emptySet();
    }

    @Override
    protected void setInitialFocus(final Control defaultControl) {
        Set<Control> focusables = getFocusableControls();
        // Only when exactly one focusable control exists and its setFocus succeeds. For example,
        // with two controls, or with a failing setFocus, the default from Pane is used.
        final boolean done = focusables.size() == 1 && focusables.iterator().next().setFocus();
        if (!done) {
            super.setInitialFocus(defaultControl);
        }
    }
}
