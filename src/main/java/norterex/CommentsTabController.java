/*
 * Holds the dependencies and mutable state shared by the comments tab and its actions. createTab
 * sets pane, and building the tab's control sets table; registerListeners, invokeOnTable and
 * refreshAsync all dereference table, so they only work after that build. refresh reloads rows for
 * the repository of the graph's selected revision and writes the row count into the pane title.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CommentsTabController {
    final Options options;
    final ProviderView providerView;
    final LastChangedProvider lastChanged;
    final NodeDatabase nodeCache;
    final GraphController graphController;
    final Labels labels;
    final BackgroundContext repository;
    final DialogParent dialogParent;

    /**
     * Passed to every comment opened by OpenSingleItemAction; it stays null until
     * setChangeListener is called.
     */
    ObjectChangeListener changeListener;
    private FocusablePane pane;
    FileTable table;

    public CommentsTabController(@NotNull Options options,
                                 @NotNull ProviderView providerView,
                                 @NotNull LastChangedProvider lastChanged,
                                 @NotNull NodeDatabase nodeCache,
                                 @NotNull GraphController graphController,
                                 @NotNull Labels labels,
                                 @NotNull BackgroundContext repository,
                                 @NotNull DialogParent dialogParent) {
        this.options = options;
        this.providerView = providerView;
        this.lastChanged = lastChanged;
        this.nodeCache = nodeCache;
        this.graphController = graphController;
        this.labels = labels;
        this.repository = repository;
        this.dialogParent = dialogParent;
    }

    public FocusablePane createTab(FocusGroupTracker focusGroupTracker) {
        pane = new CommentsTab(this, "comments", HistoryLabels.getCommentsLabel(), focusGroupTracker);
        return pane;
    }

    public void registerListeners() {
        table.addDefaultAction(new OpenSingleItemAction(this));
        table.setRowActionHandler(new CommentsContextMenu(this));
    }

    public void invokeOnTable(Runnable runnable) {
        ResourceManager.runAsync(runnable, table);
    }

    public void setChangeListener(ObjectChangeListener listener) {
        changeListener = listener;
    }

    final void refreshAsync() {
        ResourceManager.runAsync(this::refresh, table);
    }

    private void refresh() {
        // The selection must be a FileRevision; another non-null type fails the cast.
        FileRevision revision = (FileRevision) graphController.getSelectedRevision();
        // With no selected revision the list is empty, so the table is cleared and the title has
        // no count.
        List comments = revision != null ? providerView.getItemsFor(revision.getRepository()) : Collections.emptyList();

        table.setRows(comments);

        StringBuilder title = new StringBuilder();
        title.append(HistoryLabels.getCommentsLabel());

        // The count is added only when positive: 3 comments give the label followed by " (3)",
        // none gives the bare label.
        int count = comments.size();
        if (count > 0) {
            title.append(" (");
            title.append(count);
            title.append(")");
        }

        pane.setTitle(title.toString());
    }
}
