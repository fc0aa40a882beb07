/*
 * Interface for a tree view of log files that callers configure with a root, sorter, row formatter
 * and filter text, open or close with expand and collapse, and query for visible, expanded or
 * selected items.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogFilesView {

    void collapseAll();

    void setRowFormatter( @NotNull Function formatter );

    List<LogFile> getVisibleItems();

    void setSelectedItems( Set<LogFile> items );

    void expandAll();

    @NotNull
    Kind getModel();

    void refresh();

    /**
     * The popup menu of the rows.
     */
    void addChangeListener( MenuSource menu );

    void setSorter( ActionBase sorter );

    void setRoot( LogFile root );

    boolean isDisposed();

    List<LogFile> getItems();

    Set<LogFile> getExpandedNodes();

    void runWhenReady( Runnable onReadyAction );

    int getRowCount();

    void setFilterText( @Nullable String filterText );

    /**
     * Sets in one call the items, expanded nodes and filter text that getItems, getExpandedNodes
     * and setFilterText handle one by one.
     */
    void applyState( List<LogFile> items, Set<LogFile> expandedNodes, boolean hasPath, @Nullable String filterText );

    @Nullable
    LogFile getSelectedNode();

    Control getControl();

    void setBusy( boolean busy );

    void runAfterUpdate( Runnable runnable );
}
