package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out the panes of a window: groups become split panes (nested groups split the other way),
 * tab groups become tab folders, and each named pane is one set up under its id. Panes not
 * expanded start without space; the split weights are kept in the layout context.
 */
public abstract class LayoutBase {
    @NotNull
    private final Composite parent;
    @NotNull
    private final LayoutContext context;
    private final Map<String, FocusablePane> panes = new LinkedHashMap<>();
    private final Map<String, SashForm> sashes = new LinkedHashMap<>();
    @Nullable
    private Control control;

    protected LayoutBase(@NotNull Composite parent, @NotNull LayoutContext context) {
        this.parent = parent;
        this.context = context;
    }

    protected abstract LayoutContainer createDefaultLayout();

    protected abstract LayoutContainer createAlternateLayout();

    /** Adds the pane; the layouts place it by its id. */
    public void setup(@NotNull FocusablePane pane) {
        panes.put(pane.getId(), pane);
    }

    /** The window's control; the layout is built on first use. */
    @NotNull
    public Control getControl() {
        if (control == null || control.isDisposed()) {
            restoreState();
        }
        return control;
    }

    /** Builds the layout the context asks for, with the stored split weights. */
    public void restoreState() {
        applyLayout(context.isAlternateLayout() ? createAlternateLayout() : createDefaultLayout());
    }

    /** Stores the current split weights in the context. */
    public void saveState() {
        for (Map.Entry<String, SashForm> entry : sashes.entrySet()) {
            if (!entry.getValue().isDisposed()) {
                context.setWeights(entry.getKey(), entry.getValue().getWeights());
            }
        }
    }

    protected void applyLayout(LayoutContainer layout) {
        if (control != null && !control.isDisposed()) {
            control.dispose();
        }
        sashes.clear();
        control = build(layout, parent, true, "0");
        parent.layout(true, true);
    }

    @NotNull
    private Control build(@NotNull LayoutContainer group, @NotNull Composite composite, boolean horizontal, @NotNull String key) {
        if (group instanceof LayoutGroup) {
            final CTabFolder folder = new CTabFolder(composite, SWT.BORDER);
            for (Object child : group.getChildren()) {
                final LayoutContainer.Entry entry = (LayoutContainer.Entry) child;
                final Control pane = createPane(entry.getName(), folder);
                if (pane != null) {
                    final CTabItem item = new CTabItem(folder, SWT.NONE);
                    item.setText(entry.getName());
                    item.setControl(pane);
                }
            }
            if (folder.getItemCount() > 0) {
                folder.setSelection(0);
            }
            return folder;
        }
        final SashForm sash = new SashForm(composite, horizontal ? SWT.HORIZONTAL : SWT.VERTICAL);
        final List<Integer> weights = new ArrayList<>();
        int index = 0;
        for (Object child : group.getChildren()) {
            if (child instanceof LayoutContainer.Entry) {
                final LayoutContainer.Entry entry = (LayoutContainer.Entry) child;
                if (createPane(entry.getName(), sash) != null) {
                    weights.add(entry.isExpanded() ? entry.getWeight(horizontal) : 0);
                }
            } else {
                final LayoutContainer nested = (LayoutContainer) child;
                build(nested, sash, !horizontal, key + "." + index);
                weights.add(nested.getWeight(!horizontal));
            }
            index++;
        }
        final int[] stored = context.getWeights(key);
        if (stored != null && stored.length == weights.size()) {
            sash.setWeights(stored);
        } else if (weights.stream().anyMatch(weight -> weight > 0)) {
            sash.setWeights(weights.stream().mapToInt(Integer::intValue).toArray());
        }
        sashes.put(key, sash);
        return sash;
    }

    @Nullable
    private Control createPane(@NotNull String name, @NotNull Composite composite) {
        final FocusablePane pane = panes.get(name);
        return pane != null ? pane.createControl(composite) : null;
    }
}
