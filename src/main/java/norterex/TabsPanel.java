package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The views of a window as tabs. The layout, the shown views in their order with the selected one
 * marked by '*', is kept per perspective ("main", "review") in the state store between sessions,
 * with the perspective that was shown last; the layout actions switch perspectives, maximize the
 * tabs, hide the focused view or show a view again.
 */
final class TabsPanel implements LayoutActions {

    private static final String PERSPECTIVE_KEY = "perspective";
    private static final String LAYOUT_KEY = "layout.";
    /**
     * The views the review perspective shows at first, those of the log's alternate layout
     * (LogSashLayout), the first one (the branches with the pull requests) selected.
     */
    private static final List<String> REVIEW_VIEWS = Arrays.asList("branches", "output", "graph", "files", "details", "changes");

    @NotNull
    private final CTabFolder folder;
    @NotNull
    private final StateStore stateStore;
    private final List<FocusablePane> panes = new ArrayList<>();
    /** The control of each view, kept while its tab is hidden. */
    private final Map<FocusablePane, Control> holders = new HashMap<>();
    /** The views of the window outside the tabs by id, e.g. the Log window's repository list. */
    private final Map<String, Control> others = new HashMap<>();
    /** The siblings of the tabs that maximizing hid, shown again on restore. */
    private final List<Control> maximizeHidden = new ArrayList<>();
    @NotNull
    private String perspective = "main";
    @Nullable
    private Object keyBindings;
    @Nullable
    private DialogParent dialogParent;

    TabsPanel(boolean bordered, @NotNull Composite parent, @NotNull StateStore stateStore) {
        this.folder = new CTabFolder(parent, bordered ? SWT.BORDER : SWT.NONE);
        this.stateStore = stateStore;
    }

    /**
     * Takes the key bindings of the window, for the tab switching commands, and its dialog parent.
     */
    public void setup(@NotNull Object keyBindings, @NotNull DialogParent dialogParent) {
        this.keyBindings = keyBindings;
        this.dialogParent = dialogParent;
    }

    public void add(@NotNull FocusablePane pane) {
        panes.add(pane);
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(pane.getTitle());
        item.setData(pane);
        // The pane's content comes first (its side control may use what the content built); the
        // side control, e.g. a tool bar, is shown above it.
        Composite holder = new Composite(folder, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        holder.setLayout(layout);
        Control content = pane.buildControl(holder);
        Control side = pane.createControl(holder);
        if (side != null) {
            side.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            side.moveAbove(content);
        }
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        item.setControl(holder);
        holders.put(pane, holder);
        pane.registerFocus();
        if (folder.getSelectionIndex() < 0) {
            folder.setSelection(item);
        }
    }

    /** A view outside the tabs: Hide View hides it while it has the focus, its view action hides or shows it. */
    public void addOther(@NotNull String id, @NotNull Control control) {
        others.put(id, control);
    }

    @NotNull
    public Control getControl() {
        return folder;
    }

    /**
     * Shows the layout of the perspective of the last session.
     */
    public void start() {
        String stored = stateStore.getState(PERSPECTIVE_KEY);
        applyLayout(stored != null ? stored : perspective);
    }

    /**
     * Remembers the layout of the shown perspective, and the perspective.
     */
    public void stop() {
        if (folder.isDisposed()) {
            return;
        }
        stateStore.setState(LAYOUT_KEY + perspective, getLayout());
        stateStore.setState(PERSPECTIVE_KEY, perspective);
    }

    @NotNull
    @Override
    public ActionBase layoutAction(@NotNull String name) {
        return new TabsAction("Layout " + name) {
            {
                // the perspectives are one radio group, the shown one marked
                setRadio(true);
            }

            @Override
            protected boolean isChecked() {
                return name.equals(perspective);
            }

            @Override
            protected void run() {
                setMaximized(false);
                setHidden(false);
                stop();
                applyLayout(name);
                stop();
            }
        };
    }

    /** The shown views in their order, the selected one marked with '*', e.g. "graph,*files". */
    @NotNull
    private String getLayout() {
        List<String> ids = new ArrayList<>();
        for (CTabItem item : folder.getItems()) {
            String id = ((FocusablePane) item.getData()).getId();
            ids.add(item == folder.getSelection() ? "*" + id : id);
        }
        return String.join(",", ids);
    }

    /**
     * Shows the stored layout of the perspective; without one, main shows every view and review
     * its own views.
     */
    private void applyLayout(@NotNull String name) {
        perspective = name;
        String stored = stateStore.getState(LAYOUT_KEY + name);
        List<String> ids = new ArrayList<>();
        if (stored != null) {
            ids.addAll(Arrays.asList(stored.split(",")));
        } else if ("review".equals(name)) {
            ids.addAll(REVIEW_VIEWS);
            ids.set(0, "*" + ids.get(0));
        } else {
            for (FocusablePane pane : panes) {
                ids.add(pane.getId());
            }
        }
        for (FocusablePane pane : panes) {
            setShown(pane, ids.contains(pane.getId()) || ids.contains("*" + pane.getId()));
        }
        for (String id : ids) {
            if (id.startsWith("*")) {
                select(id.substring(1));
            }
        }
        if (folder.getSelection() == null && folder.getItemCount() > 0) {
            folder.setSelection(0);
        }
    }

    /** Shows the view's tab at its place among the shown ones, or hides it. */
    private void setShown(@NotNull FocusablePane pane, boolean shown) {
        int index = 0;
        for (CTabItem item : folder.getItems()) {
            if (item.getData() == pane) {
                if (!shown) {
                    item.dispose();
                    holders.get(pane).setVisible(false);
                }
                return;
            }
            if (panes.indexOf(item.getData()) < panes.indexOf(pane)) {
                index++;
            }
        }
        if (shown) {
            CTabItem item = new CTabItem(folder, SWT.NONE, index);
            item.setText(pane.getTitle());
            item.setData(pane);
            item.setControl(holders.get(pane));
        }
    }

    @NotNull
    @Override
    public ActionBase maximizeRestoreAction() {
        return new TabsAction("Maximize/Restore") {
            @Override
            protected void run() {
                setMaximized(!folder.getMaximized());
            }
        };
    }

    /** Hides the view that has the focus, a tab or a view outside them; the other views stay. */
    @NotNull
    @Override
    public ActionBase hideViewAction() {
        return new TabsAction("Hide View") {
            @Override
            protected void run() {
                Control focus = folder.getDisplay().getFocusControl();
                while (focus != null && focus != folder && !others.containsValue(focus)) {
                    focus = focus.getParent();
                }
                if (focus != null && focus != folder) {
                    showOther(focus, false);
                    return;
                }
                CTabItem item = focus != null ? folder.getSelection() : null;
                if (item != null) {
                    setShown((FocusablePane) item.getData(), false);
                    if (folder.getSelection() == null && folder.getItemCount() > 0) {
                        folder.setSelection(0);
                    }
                }
            }
        };
    }

    @NotNull
    @Override
    public ActionBase viewAction(@NotNull String id) {
        return new TabsAction(id) {
            @Override
            protected void run() {
                if (others.containsKey(id)) {
                    showOther(others.get(id), !others.get(id).getVisible());
                    return;
                }
                setHidden(false);
                for (FocusablePane pane : panes) {
                    if (id.equals(pane.getId())) {
                        setShown(pane, true);
                    }
                }
                select(id);
            }
        };
    }

    private boolean select(@NotNull String id) {
        for (CTabItem item : folder.getItems()) {
            Object pane = item.getData();
            if (pane instanceof FocusablePane && id.equals(((FocusablePane) pane).getId())) {
                folder.setSelection(item);
                return true;
            }
        }
        return false;
    }

    // A maximized folder takes the whole window; its siblings are left out of the layout.
    private void setMaximized(boolean maximized) {
        folder.setMaximized(maximized);
        for (Control sibling : folder.getParent().getChildren()) {
            if (sibling != folder) {
                if (maximized && sibling.getVisible()) {
                    maximizeHidden.add(sibling);
                    sibling.setVisible(false);
                } else if (!maximized && maximizeHidden.remove(sibling)) {
                    sibling.setVisible(true);
                }
                exclude(sibling, maximized);
            }
        }
        folder.getParent().layout(true, true);
    }

    private void setHidden(boolean hidden) {
        folder.setVisible(!hidden);
        exclude(folder, hidden);
        folder.getParent().layout(true, true);
    }

    private static void showOther(@NotNull Control control, boolean shown) {
        control.setVisible(shown);
        control.getParent().layout(true, true);
        if (shown) {
            control.setFocus();
        }
    }

    private static void exclude(Control control, boolean exclude) {
        Object data = control.getLayoutData();
        if (data instanceof GridData) {
            ((GridData) data).exclude = exclude;
        }
    }

    private abstract static class TabsAction extends ActionBase {
        TabsAction(String title) {
            super();
            setTitle(title);
        }
    }
}
