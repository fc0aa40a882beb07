/*
 * Radio action that selects one Perspective on the model. Every model-view-changed event refreshes
 * its check mark, enabled state and tooltip from getSwitchIssue, a pair of a message and a
 * Boolean. Performing it applies the perspective when there is no issue. When an issue exists, it
 * does not switch: a true second element shows the message in a dialog, and a false one does
 * nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PerspectiveAction extends ActionBase {
    private final Perspective mode;
    private final BlameModel model;
    private final BlameViewSettings view;
    private final DialogParent context;
    /**
     * Tooltip text without any issue message, captured lazily from the current tooltip.
     */
    private String baseText;

    public PerspectiveAction(@NotNull Perspective mode, @NotNull BlameModel model, @NotNull BlameViewSettings view, @NotNull DialogParent context) {
        super();
        if (mode == null) {
            throwNullError(0);
        }

        if (model == null) {
            throwNullError(1);
        }

        if (view == null) {
            throwNullError(2);
        }

        if (context == null) {
            throwNullError(3);
        }

        this.mode = mode;
        this.model = model;
        this.view = view;
        this.context = context;
        setRadio(true);
        setCheckable(true);
        model.getNotifier().addListener(set -> updateState(), new String[]{"model-view-changed"});
        updateState();
        // Registered after the first updateState, so it reacts to a tooltip assigned later. Once
        // baseText has been captured, it does nothing.
        addPropertyListener((PropertyListener) s -> {
            if (baseText == null && "ToolTip".equals(s)) {
                ControlPair state = model.getSwitchIssue(mode);
                updateTooltip(state);
            }

        });
    }

    @Override
    protected void performAction() {
        ControlPair issue = model.getSwitchIssue(mode);
        if (issue != null) {
            if (!(Boolean) issue.second) {
                return;
            }

            String msg = (String) issue.first;
            Dialogs.showMessage("dgSetPerspectiveCantSwitch", getText(), "Can't switch perspective.", msg, false, context);
            // Firing the event makes listeners on model-view-changed, this action among them,
            // refresh from the model after the dialog closes.
            model.getNotifier().fireEvent("model-view-changed");
        } else {
            model.setPerspective(mode);
            // Only the two blame perspectives record a preference, stored in both the view
            // settings and the model.
            if (mode == Perspective.blame || mode == Perspective.blameOrigin) {
                boolean showBlame = mode == Perspective.blame;
                view.setBlamePreferred(showBlame);
                model.setBlamePreferred(showBlame);
            }

            updateState();
        }
    }

    private void updateState() {
        setChecked(model.getPerspective() == mode);
        ControlPair issue = model.getSwitchIssue(mode);
        // Disabled only when an issue exists and its second element is false.
        setEnabled(issue == null || (Boolean) issue.second);
        updateTooltip(issue);
        notifyChanged();
    }

    private void updateTooltip(@Nullable ControlPair issue) {
        if (baseText == null) {
            baseText = getToolTip();
        }

        String tooltip;
        if (issue != null) {
            String msg = (String) issue.first;
            // For example, base "Show blame" and message "No history" give "Show blame", a blank
            // line, then "No history".
            tooltip = baseText + "\n\n" + msg;
        } else {
            tooltip = baseText;
        }

        setToolTip(tooltip);
    }

    private static void throwNullError(int index) {
        Object[] args = new Object[1];
        switch(index) {
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            case 3:
                args[0] = "3";
                break;
            default:
                args[0] = "0";
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
