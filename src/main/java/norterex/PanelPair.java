/*
 * Action panel that holds two panes of data and binds up to three actions to WindowActionSet
 * slots. The constructor checks its required arguments and stores the panes. It assigns the MAIN
 * slot only when a group action is given, while FIRST and SECOND always come from the ActionPair.
 * Each pane is later turned into a control by wrapping its title and content.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PanelPair extends ActionPanel {
    private final PrimaryPane leftData;
    private final SecondaryPane rightData;

    public PanelPair(@Nullable ActionBase groupAction, @NotNull WindowActionSet binding, @NotNull PanelStyle skin,
                     @NotNull PrimaryPane leftData, @NotNull SecondaryPane rightData, @NotNull ActionPair options) {
        super(binding.getId(), skin);
        if (binding == null) {
            throwNullError(0);
        }

        if (skin == null) {
            throwNullError(1);
        }

        if (leftData == null) {
            throwNullError(2);
        }

        if (rightData == null) {
            throwNullError(3);
        }

        if (options == null) {
            throwNullError(4);
        }

        this.leftData = leftData;
        this.rightData = rightData;
        if (groupAction != null) {
            this.setAction(WindowActionSet.MAIN, groupAction);
        }

        this.setAction(WindowActionSet.FIRST, options.getFirstAction());
        this.setAction(WindowActionSet.SECOND, options.getSecondAction());
    }

    public Control createLeftControl(Composite parent) {
        // Both sides build the same kind of wrapper; only the pane passed in differs.
        return ControlWrapper.create(parent, PaneParts.getTitle(this.leftData), PaneParts.getContent(this.leftData));
    }

    public Control createRightControl(Composite parent) {
        return ControlWrapper.create(parent, PaneParts.getTitle(this.rightData), PaneParts.getContent(this.rightData));
    }

    /**
     * Positions are shifted by one because argument 0, the group action, may be null. For example,
     * index 0 (the binding) reports 1, and index 4 (the options) reports 5.
     */
    private static void throwNullError(int index) {
        Object[] args = new Object[1];
        switch(index) {
            case 1:
                args[0] = "2";
                break;
            case 2:
                args[0] = "3";
                break;
            case 3:
                args[0] = "4";
                break;
            case 4:
                args[0] = "5";
                break;
            default:
                args[0] = "1";
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
