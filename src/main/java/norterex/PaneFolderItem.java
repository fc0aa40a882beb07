package norterex;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tab of one pane in a {@link PaneFolder}: its title with the pane's info, and the side
 * control shown while the tab is selected.
 */
public final class PaneFolderItem {
    @NotNull
    private final CTabItem tabItem;
    @NotNull
    private final String title;
    private final boolean showTitle;
    @Nullable
    private final Control sideControl;

    PaneFolderItem(@NotNull CTabItem tabItem, @NotNull String title, boolean showTitle, @Nullable Control sideControl) {
        this.tabItem = tabItem;
        this.title = title;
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

    /** Shows the info after the title; null for none. */
    public void setInfo(@Nullable String info) {
        if (tabItem.isDisposed()) {
            return;
        }
        final String text = showTitle ? title : "";
        tabItem.setText(info == null ? text : text.isEmpty() ? info : text + " " + info);
    }
}
