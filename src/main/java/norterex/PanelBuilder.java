package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a view with a row of toolbar items above its content; the row shows the first item
 * that wants to be shown.
 */
public final class PanelBuilder {
    private final ToolbarPanel panel = new ToolbarPanel();
    @NotNull
    private final Composite control;

    /**
     * @param beforeAction runs before the action of an item's button
     */
    public PanelBuilder(@NotNull Composite parent, @NotNull Runnable beforeAction) {
        panel.setBeforeAction(beforeAction);
        control = panel.createComposite(parent);
    }

    @NotNull
    public <T extends ToolbarItem> T add(@NotNull T item) {
        panel.addItem(item);
        return item;
    }

    /** The composite the view's content goes into. */
    @NotNull
    public Composite getContainer() {
        return panel.getContainer();
    }

    /** The view; the content put into the container by now is placed in the bordered cell. */
    @NotNull
    public Control getControl() {
        if (panel.getContainer().getChildren().length == 1) {
            panel.border.getBorderedComposite();
        }
        return control;
    }
}
