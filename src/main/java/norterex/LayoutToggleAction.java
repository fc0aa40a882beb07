/*
 * Checkable action that flips the expanded flag in LayoutSettings, mirrors it in its check mark,
 * and shows or hides the frame's details wrapper to match.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LayoutToggleAction extends ActionBase {
    private final BlameFrame settings;
    private final LayoutSettings view;

    public LayoutToggleAction(@NotNull BlameFrame settings, @NotNull LayoutSettings view) {
        if (settings == null) {
            throwNullError(0);
        }

        if (view == null) {
            throwNullError(1);
        }

        this.settings = settings;
        this.view = view;
        setCheckable(true);
        // The initial check mark copies the current expanded flag.
        this.syncState(view);
    }

    @Override
    protected void performAction() {
        boolean newState = !this.view.isExpanded();
        this.view.setExpanded(newState);
        this.syncState(this.view);
        ControlWrapper map = this.settings.getDetailsWrapper();
        map.setVisible(newState);
        // The shell is asked to lay out again so the change in visibility takes effect.
        map.getControl().getShell().requestLayout();
    }

    private void syncState(@NotNull LayoutSettings state) {
        if (state == null) {
            throwNullError(2);
        }

        this.setChecked(state.isExpanded());
    }

    /**
     * Indexes 0 and 1 are the constructor's two arguments. Index 2 is syncState's only argument,
     * so it also reports 0.
     */
    private static void throwNullError(int index) {
        Object[] args = new Object[1];
        switch(index) {
            case 1:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
