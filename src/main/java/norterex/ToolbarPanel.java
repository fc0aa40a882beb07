package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows at most one of its items, e.g. a notice or a filter bar, in a row above the content of a
 * view: the first item that wants to be shown. The content is framed by a border while an item
 * is shown.
 */
public final class ToolbarPanel {

    final List<ToolbarItem> items = new ArrayList<>();
    @Nullable
    ToolbarItem currentItem;
    Composite parent;
    BorderedComposite border;
    /**
     * Runs before an action of an item's button.
     */
    @NotNull
    Runnable beforeAction = () -> {
    };
    private Composite composite;
    private boolean enabled = true;

    /**
     * Creates the panel in the parent; the content of the view goes into {@link #getContainer()}.
     */
    @NotNull
    public Composite createComposite(@NotNull Composite parent) {
        this.parent = parent;
        composite = new Composite(parent, SWT.NONE);
        border = BorderedComposite.create(composite);
        composite.setLayout(new BarLayout(this, border.getContainer()));
        composite.addListener(SWT.Paint, new BorderPaintListener(this));
        for (ToolbarItem item : items) {
            createItemControls(item);
        }
        refresh();
        return composite;
    }

    /**
     * The composite the view's content goes into.
     */
    @NotNull
    public Composite getContainer() {
        return border.getContainer();
    }

    public void addItem(@NotNull ToolbarItem item) {
        items.add(item);
        item.model = this;
        if (composite != null) {
            createItemControls(item);
            refresh();
        }
    }

    public void setBeforeAction(@NotNull Runnable beforeAction) {
        this.beforeAction = beforeAction;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    /**
     * Asks the items again whether they want to be shown and lays the panel out.
     */
    public void refresh() {
        if (composite == null || composite.isDisposed()) {
            return;
        }
        ToolbarItem shown = null;
        for (ToolbarItem item : items) {
            final boolean wanted = item.applyEnabled(enabled);
            if (wanted && shown == null) {
                shown = item;
            }
        }
        currentItem = shown;
        for (ToolbarItem item : items) {
            final Control control = item.composite;
            if (control != null && !control.isDisposed()) {
                control.setVisible(item == shown);
            }
        }
        composite.layout(true);
        composite.redraw();
    }

    private void createItemControls(@NotNull ToolbarItem item) {
        item.composite = new Composite(composite, SWT.NONE);
        item.composite.setVisible(false);
        item.createControls(item.composite);
    }
}
