package norterex;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tab of one pane in a {@link PaneFolder}: the pane's tab text, and the side
 * control shown while the tab is selected.
 */
public final class PaneFolderItem {
    @NotNull
    private final CTabItem tabItem;
    private final boolean showTitle;
    @Nullable
    private final Control sideControl;

    PaneFolderItem(@NotNull CTabItem tabItem, @NotNull String title, boolean showTitle, @Nullable Control sideControl) {
        this.tabItem = tabItem;
        this.showTitle = showTitle;
        this.sideControl = sideControl;
        tabItem.setText(showTitle ? title : "");
        tabItem.setToolTipText(title);
    }

    @NotNull
    CTabItem getTabItem() {
        return tabItem;
    }

    @Nullable
    Control getSideControl() {
        return sideControl;
    }

    /** Shows the pane's tab text, see {@link Pane#getInfo()}; a compact tab keeps it as tool tip only. */
    public void setInfo(@NotNull String info) {
        if (tabItem.isDisposed()) {
            return;
        }
        if (showTitle) {
            tabItem.setText(info);
        }
        tabItem.setToolTipText(info);
    }
}
