package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Arranges the panes of a window in the layout its layout view keeps, with sashes between them.
 * Without a stored layout, or with one that cannot be read, the default layout is used. Panes are
 * created once and moved when the layout changes. The layout lives in a container of its own,
 * which the window places as one control.
 */
public abstract class LayoutComposite implements ToolbarControl {
    // Holds the shown layout and the composite of the hidden panes.
    @NotNull
    private final Composite parent;
    @NotNull
    private final LayoutView view;
    // Holds the controls of panes that are not shown.
    @NotNull
    private final Composite hidden;
    private final Map<String, Pane> panes = new LinkedHashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    @Nullable
    private Control root;

    protected LayoutComposite(@NotNull Composite parent, @NotNull LayoutView view) {
        this.parent = new Composite(parent, SWT.NONE);
        this.view = view;
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        this.parent.setLayout(layout);
        this.hidden = new Composite(this.parent, SWT.NONE);
        GridData hiddenData = new GridData();
        hiddenData.exclude = true;
        this.hidden.setLayoutData(hiddenData);
        this.hidden.setVisible(false);
    }

    /** The container of the layout, which the window places. */
    @NotNull
    @Override
    public Control getControl() {
        return parent;
    }

    /** The layout used when none is stored. */
    protected abstract LayoutNode createDefaultLayout();

    /** The layout that shows every pane in its own place. */
    protected abstract LayoutNode createFullLayout();

    /**
     * Adds a pane; it is shown where the layout has a view of the pane's id.
     */
    public void addPanel(@NotNull Pane pane) {
        panes.put(pane.getId(), pane);
        controls.put(pane.getId(), createFrame(pane));
        refreshLayout();
    }

    /**
     * The pane's title with its side control (if any) above its content. The content is built
     * first, as Pane asks, and the pane registers its focus once both exist.
     */
    @NotNull
    private Control createFrame(@NotNull Pane pane) {
        Composite frame = new Composite(hidden, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        frame.setLayout(layout);
        Label title = new Label(frame, SWT.NONE);
        title.setText(pane.getInfo());
        GridData titleData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        title.setLayoutData(titleData);
        Control content = pane.buildControl(frame);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        Control side = pane.createControl(frame);
        if (side != null) {
            side.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            side.moveAbove(content);
        } else {
            titleData.horizontalSpan = 2;
        }
        pane.addListener(new PaneListener() {
            @Override
            public void infoChanged() {
                if (!title.isDisposed()) {
                    title.setText(pane.getInfo());
                }
            }

            @Override
            public void selectionChanged() {
            }
        });
        pane.registerFocus();
        return frame;
    }

    /**
     * Shows the pane with the id, also if the layout hid it, and gives it the focus.
     */
    public void select(@NotNull String id) {
        LayoutNode layout = getLayout();
        LayoutNode node = layout.find(id);
        if (node != null && !node.isVisible()) {
            node.setVisible(true);
            view.setLayoutModel(LayoutNodes.toLayout(layout));
            refreshLayout();
        }
        Control control = controls.get(id);
        if (control != null && !control.isDisposed()) {
            control.setFocus();
        }
    }

    /**
     * Hides the pane whose frame is the control, marked so in the layout, so that select shows it again.
     */
    public void hide(@NotNull Control control) {
        for (Map.Entry<String, Control> entry : controls.entrySet()) {
            if (entry.getValue() == control) {
                LayoutNode layout = getLayout();
                LayoutNode node = layout.find(entry.getKey());
                if (node != null) {
                    node.setVisible(false);
                    view.setLayoutModel(LayoutNodes.toLayout(layout));
                    refreshLayout();
                }
            }
        }
    }

    /**
     * Replaces the stored layout with the full or the default one.
     */
    public void resetLayout(boolean full) {
        view.setLayoutModel(LayoutNodes.toLayout(full ? createFullLayout() : createDefaultLayout()));
        refreshLayout();
    }

    /**
     * Lays the panes out again as the layout view says.
     */
    public void refreshLayout() {
        for (Control control : controls.values()) {
            if (!control.isDisposed()) {
                control.setParent(hidden);
            }
        }
        if (root != null && !root.isDisposed()) {
            root.dispose();
        }
        root = build(getLayout(), parent);
        if (root != null) {
            root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        parent.layout(true, true);
    }

    /**
     * Disposes the panes and the layout.
     */
    public void release() {
        for (Control control : controls.values()) {
            if (!control.isDisposed()) {
                control.dispose();
            }
        }
        controls.clear();
        panes.clear();
        if (root != null && !root.isDisposed()) {
            root.dispose();
        }
        root = null;
    }

    @NotNull
    private LayoutNode getLayout() {
        String stored = view.getLayoutModel();
        LayoutNode layout = stored != null ? LayoutNodes.parse(stored) : null;
        return layout != null ? layout : createDefaultLayout();
    }

    @Nullable
    private Control build(@NotNull LayoutNode node, @NotNull Composite container) {
        if (!node.isGroup()) {
            Control control = node.isVisible() ? controls.get(node.getId()) : null;
            if (control == null || control.isDisposed()) {
                return null;
            }
            control.setParent(container);
            return control;
        }
        if (!node.hasVisibleView()) {
            return null;
        }
        SashForm sash = new SashForm(container, node.isHorizontal() ? SWT.HORIZONTAL : SWT.VERTICAL);
        int count = 0;
        int[] weights = new int[node.getChildren().size()];
        for (LayoutNode child : node.getChildren()) {
            if (build(child, sash) != null) {
                weights[count++] = Math.max(1, child.isGroup() ? sumWeights(child) : child.getWeight());
            }
        }
        if (count == 0) {
            sash.dispose();
            return null;
        }
        int[] used = new int[count];
        System.arraycopy(weights, 0, used, 0, count);
        sash.setWeights(used);
        return sash;
    }

    private static int sumWeights(@NotNull LayoutNode group) {
        int sum = 0;
        for (LayoutNode child : group.getChildren()) {
            if (child.hasVisibleView()) {
                sum += child.isGroup() ? sumWeights(child) : child.getWeight();
            }
        }
        return sum;
    }
}
