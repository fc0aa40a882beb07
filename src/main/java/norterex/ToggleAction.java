/*
 * Checkable action that flips the model's alternate-view flag, keeps its check mark in step
 * through model-view-changed events, and saves the new flag to the view settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToggleAction extends ActionBase {

    private final BlameModel model;
    private final BlameViewSettings view;

    public ToggleAction(@NotNull BlameModel model, @NotNull BlameViewSettings view) {
        super();
        if (model == null) {
            throwNullError(0);
        }

        if (view == null) {
            throwNullError(1);
        }

        this.model = model;
        this.view = view;
        setCheckable(true);
        model.getNotifier().addListener(set -> this.updateState(), new String[]{"model-view-changed"});
        this.updateState();
    }

    @Override
    protected void performAction() {
        // The new value comes from the model, not from the check mark.
        boolean newState = !this.model.isAlternateView();
        this.model.setAlternateView(newState);
        this.updateState();
        // The settings are written after the model and the check mark are updated.
        this.view.setAlternateView(newState);
    }

    private void updateState() {
        this.setChecked(this.model.isAlternateView());
        notifyChanged();
    }

    /**
     * Index 0 is the model and index 1 the view settings.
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
