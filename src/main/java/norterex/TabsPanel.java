package norterex;

import java.util.ArrayList;
import java.util.List;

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
 * The views of a window as tabs. The selected tab is kept in the state store between sessions;
 * the layout actions select, maximize or hide the tabs.
 */
final class TabsPanel implements LayoutActions {

    private static final String SELECTED_KEY = "tabs.selected";

    @NotNull
    private final CTabFolder folder;
    @NotNull
    private final StateStore stateStore;
    private final List<FocusablePane> panes = new ArrayList<>();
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
        pane.registerFocus();
        if (folder.getSelectionIndex() < 0) {
            folder.setSelection(item);
        }
    }

    @NotNull
    public Control getControl() {
        return folder;
    }

    /**
     * Selects the tab of the last session.
     */
    public void start() {
        String selected = stateStore.getState(SELECTED_KEY);
        if (selected != null) {
            select(selected);
        }
    }

    /**
     * Remembers the selected tab.
     */
    public void stop() {
        if (folder.isDisposed()) {
            return;
        }
        CTabItem item = folder.getSelection();
        if (item != null && item.getData() instanceof FocusablePane) {
            stateStore.setState(SELECTED_KEY, ((FocusablePane) item.getData()).getId());
        }
    }

    @NotNull
    @Override
    public ActionBase layoutAction(@NotNull String name) {
        return new TabsAction("Layout " + name) {
            @Override
            protected void run() {
                setMaximized(false);
                setHidden(false);
                if (!select(name) && folder.getItemCount() > 0) {
                    folder.setSelection(0);
                }
            }
        };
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

    @NotNull
    @Override
    public ActionBase hideViewAction() {
        return new TabsAction("Hide View") {
            @Override
            protected void run() {
                setHidden(folder.getVisible());
            }
        };
    }

    @NotNull
    @Override
    public ActionBase viewAction(@NotNull String id) {
        return new TabsAction(id) {
            @Override
            protected void run() {
                setHidden(false);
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
                sibling.setVisible(!maximized);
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
