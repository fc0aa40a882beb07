package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Sash;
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
    private final Map<String, Control> paneControls = new LinkedHashMap<>();
    @Nullable
    private Control control;
    @Nullable
    private CommandRegistry keyBindings;
    @Nullable
    private DialogParent dialogParent;
    // whether showLayout switched to the alternate layout; null before, while the context's one is shown
    @Nullable
    private Boolean alternate;

    protected LayoutBase(@NotNull Composite parent, @NotNull LayoutContext context) {
        this.parent = parent;
        this.context = context;
    }

    protected abstract LayoutContainer createDefaultLayout();

    protected abstract LayoutContainer createAlternateLayout();

    /**
     * Takes the key bindings of the window, for the commands that show and switch its panes, and
     * its dialog parent.
     */
    public void setup(@NotNull CommandRegistry keyBindings, @NotNull DialogParent dialogParent) {
        this.keyBindings = keyBindings;
        this.dialogParent = dialogParent;
    }

    /** The key bindings of the window's commands; null until setup gave them. */
    @Nullable
    public CommandRegistry getKeyBindings() {
        return keyBindings;
    }

    /** The parent of the layout's dialogs; null until setup gave it. */
    @Nullable
    public DialogParent getDialogParent() {
        return dialogParent;
    }

    /**
     * Adds the pane; the layouts place it by its id. Once the layout has all the panes it names,
     * it is built, so the window can fill the panes' controls right after setting them up.
     */
    public void setup(@NotNull FocusablePane pane) {
        panes.put(pane.getId(), pane);
        if (control == null) {
            final LayoutContainer layout = context.isAlternateLayout() ? createAlternateLayout() : createDefaultLayout();
            if (panes.keySet().containsAll(getPaneNames(layout))) {
                applyLayout(layout);
            }
        }
    }

    /** The names of the panes the layout places, in its nested groups too. */
    @NotNull
    private static List<String> getPaneNames(@NotNull LayoutContainer layout) {
        final List<String> names = new ArrayList<>();
        for (Object child : layout.getChildren()) {
            if (child instanceof LayoutContainer.Entry) {
                names.add(((LayoutContainer.Entry) child).getName());
            } else {
                names.addAll(getPaneNames((LayoutContainer) child));
            }
        }
        return names;
    }

    /** The window's control; the layout is built on first use. */
    @NotNull
    public Control getControl() {
        if (control == null || control.isDisposed()) {
            restoreState();
        }
        return control;
    }

    /**
     * Builds the layout the context asks for, with the stored split weights; a layout that is
     * built already (its panes can be built only once) gets the stored weights back.
     */
    public void restoreState() {
        if (control != null && !control.isDisposed()) {
            for (Map.Entry<String, SashForm> entry : sashes.entrySet()) {
                final int[] stored = context.getWeights(entry.getKey());
                if (stored != null && !entry.getValue().isDisposed() && stored.length == entry.getValue().getWeights().length) {
                    entry.getValue().setWeights(stored);
                }
            }
            return;
        }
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
            // a switch keeps the root split, which the window placed, and the panes, which are built
            // only once: they wait in the root while the old nested splits and tab folders go
            for (Control pane : paneControls.values()) {
                pane.setParent((Composite) control);
            }
            for (Control child : ((Composite) control).getChildren()) {
                if (!(child instanceof Sash) && !paneControls.containsValue(child)) {
                    child.dispose();
                }
            }
            ((SashForm) control).setMaximizedControl(null);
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
        final SashForm sash = composite == parent && control instanceof SashForm && !control.isDisposed() ? (SashForm) control
                : new SashForm(composite, horizontal ? SWT.HORIZONTAL : SWT.VERTICAL);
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

    /**
     * The pane's title with its side control (if any) above its content; the content is built
     * first, as Pane asks, and the pane registers its focus once both exist. Null for a name no
     * pane was set up under.
     */
    @Nullable
    private Control createPane(@NotNull String name, @NotNull Composite composite) {
        final FocusablePane pane = panes.get(name);
        if (pane == null) {
            return null;
        }
        final Control built = paneControls.get(name);
        if (built != null && !built.isDisposed()) {
            // moved into the new layout after the ones placed before it, shown again if it was hidden
            built.setParent(composite);
            built.moveBelow(null);
            built.setVisible(true);
            return built;
        }
        final Composite frame = new Composite(composite, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        frame.setLayout(layout);
        final Label title = new Label(frame, SWT.NONE);
        title.setText(pane.getInfo());
        final GridData titleData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        title.setLayoutData(titleData);
        final Control content = pane.buildControl(frame);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        final Control side = pane.createControl(frame);
        if (side != null) {
            side.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            side.moveAbove(content);
        }
        else {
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
        paneControls.put(name, frame);
        return frame;
    }

    /** Switches to the named layout: "review" is the alternate layout, any other name the default one. */
    public void showLayout(@NotNull String name) {
        saveState();
        applyLayout("review".equals(name) ? createAlternateLayout() : createDefaultLayout());
        alternate = "review".equals(name);
    }

    /** Whether the alternate ("review") layout is shown rather than the default one. */
    public boolean isAlternateShown() {
        return alternate != null ? alternate : context.isAlternateLayout();
    }

    /** Maximizes the pane that has the focus within its split, or restores it. */
    public void toggleMaximized() {
        final Control child = findFocusedSplitChild();
        if (child != null) {
            final SashForm sash = (SashForm) child.getParent();
            sash.setMaximizedControl(sash.getMaximizedControl() == child ? null : child);
        }
    }

    /** Hides the pane that has the focus. */
    public void hideFocused() {
        final Control child = findFocusedSplitChild();
        if (child != null) {
            child.setVisible(false);
            child.getParent().layout(true);
        }
    }

    /** Shows the pane of the id (un-hiding it and selecting its tab) and gives it the focus. */
    public void showPane(@NotNull String id) {
        final Control pane = paneControls.get(id);
        if (pane == null || pane.isDisposed()) {
            return;
        }
        final Composite holder = pane.getParent();
        if (holder instanceof CTabFolder) {
            if (!holder.getVisible()) {
                holder.setVisible(true);
                holder.getParent().layout(true);
            }
            for (CTabItem item : ((CTabFolder) holder).getItems()) {
                if (item.getControl() == pane) {
                    ((CTabFolder) holder).setSelection(item);
                }
            }
        }
        else if (holder instanceof SashForm) {
            final SashForm sash = (SashForm) holder;
            if (sash.getMaximizedControl() != null && sash.getMaximizedControl() != pane) {
                sash.setMaximizedControl(null);
            }
        }
        if (!pane.getVisible()) {
            pane.setVisible(true);
            holder.layout(true);
        }
        pane.setFocus();
    }

    /** The control directly inside a split that holds the focus, null when no pane has it. */
    @Nullable
    private Control findFocusedSplitChild() {
        Control focused = parent.getDisplay().getFocusControl();
        while (focused != null && !(focused.getParent() instanceof SashForm)) {
            focused = focused.getParent();
        }
        return focused;
    }
}
