package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tab folder of panes. It tells its listeners of SWT.Selection, SWT.DefaultSelection (a double
 * click on a tab) and SWT.Close (the close button of a tab, which does not close the tab by itself)
 * with the {@link PaneFolderItem} as the event's data.
 */
public final class PaneFolder extends CTabFolder {

    public PaneFolder(@NotNull Composite parent) {
        super(parent, SWT.BORDER | SWT.FLAT);
        addListener(SWT.Selection, event -> forward(SWT.Selection, event));
        addListener(SWT.DefaultSelection, event -> forward(SWT.DefaultSelection, event));
        addCTabFolder2Listener(new CTabFolder2Adapter() {
            @Override
            public void close(CTabFolderEvent event) {
                event.doit = false;
                final PaneFolderItem item = findItem(event.item);
                if (item != null) {
                    send(SWT.Close, item);
                }
            }
        });
    }

    /**
     * Adds a tab showing the control, which must be a child of this folder, like the side control.
     */
    @NotNull
    public PaneFolderItem addItem(@NotNull String title, @NotNull Control control, @Nullable Control sideControl,
                                  boolean showTitle, boolean closeable) {
        final CTabItem tabItem = new CTabItem(this, closeable ? SWT.CLOSE : SWT.NONE);
        final PaneFolderItem item = new PaneFolderItem(tabItem, title, showTitle, sideControl);
        tabItem.setData(item);
        tabItem.setControl(control);
        if (sideControl != null) {
            sideControl.setVisible(false);
        }
        return item;
    }

    /** Selects the item's tab and shows its side control beside the tabs. */
    public void setSelection(@NotNull PaneFolderItem item) {
        setSelection(item.getTabItem());
        showSideControl(item);
    }

    /** Whether the folder holds the active pane of the window. */
    public void setActive(boolean active) {
        setHighlightEnabled(active);
    }

    private void forward(int type, @NotNull Event event) {
        // The events this folder sends itself carry the item as data and are not forwarded again.
        if (event.data instanceof PaneFolderItem) {
            return;
        }
        final PaneFolderItem item = findItem(event.item);
        if (item != null) {
            if (type == SWT.Selection) {
                showSideControl(item);
            }
            send(type, item);
        }
    }

    private void send(int type, @NotNull PaneFolderItem item) {
        final Event event = new Event();
        event.item = item.getTabItem();
        event.data = item;
        notifyListeners(type, event);
    }

    private void showSideControl(@NotNull PaneFolderItem selected) {
        for (CTabItem tabItem : getItems()) {
            final PaneFolderItem item = findItem(tabItem);
            if (item != null && item != selected && item.getSideControl() != null && !item.getSideControl().isDisposed()) {
                item.getSideControl().setVisible(false);
            }
        }
        final Control sideControl = selected.getSideControl();
        if (sideControl != null && !sideControl.isDisposed()) {
            sideControl.setVisible(true);
            setTopRight(sideControl, SWT.RIGHT);
        } else {
            setTopRight(null);
        }
    }

    @Nullable
    private static PaneFolderItem findItem(@Nullable Widget widget) {
        return widget instanceof CTabItem && widget.getData() instanceof PaneFolderItem ? (PaneFolderItem) widget.getData() : null;
    }
}
