package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a list of issues in a table, filtered by the text of a filter field.
 */
abstract class IssueTableBase {
    protected final UiContext context;
    protected final FileTable issueTable;
    @Nullable
    protected final FilterListener filterListener;
    private List items = Collections.emptyList();
    @Nullable
    private String filter;
    private boolean showClosed;

    protected IssueTableBase(@NotNull UiContext context, @NotNull FileTable issueTable, @Nullable FilterListener filterListener) {
        this.context = context;
        this.issueTable = issueTable;
        this.filterListener = filterListener;
    }

    /**
     * The items that pass the filter text.
     */
    protected abstract List filterIssues(List items, String filter, boolean showClosed);

    public void setItems(@NotNull List items) {
        this.items = new ArrayList(items);
        refreshFilteredIssues(filter, showClosed, true, issueTable);
    }

    /**
     * The table follows what is typed into the control, when it is a text field.
     */
    public void setFilterControl(@NotNull Control control) {
        if (control instanceof Text) {
            Text text = (Text) control;
            text.addListener(SWT.Modify, event -> refreshFilteredIssues(text.getText(), showClosed, true, issueTable));
        }
    }

    protected void refreshFilteredIssues(@Nullable String filter, boolean showClosed, boolean updateStatus,
                                         @NotNull FileTable issueTable) {
        this.filter = filter;
        this.showClosed = showClosed;
        issueTable.setRows(filterIssues(items, filter != null ? filter : "", showClosed));
        if (updateStatus && filterListener != null) {
            filterListener.run();
        }
    }
}
