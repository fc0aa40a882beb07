package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A filter field above a list, with the counts of the list next to it. Typing filters the list;
 * Enter moves into the list.
 */
public abstract class FilterFieldBase {
    @NotNull
    private final FilesViewer viewer;
    @NotNull
    private final RowFormatter formatter;
    @NotNull
    private final Composite control;
    @NotNull
    private final Text text;
    @NotNull
    private final Label counts;

    protected FilterFieldBase(@NotNull FilesViewer viewer, @NotNull RowFormatter formatter, @NotNull Composite parent) {
        this.viewer = viewer;
        this.formatter = formatter;
        this.control = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        control.setLayout(layout);
        text = new Text(control, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
        text.setMessage("Filter");
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        counts = new Label(control, SWT.NONE);
        counts.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        text.addListener(SWT.Modify, e -> setFilterText(StringHelpers.emptyToNull(text.getText())));
        text.addListener(SWT.DefaultSelection, e -> viewer.expandAll());
    }

    /** The number of entries the list shows. */
    protected abstract int getItemCount();

    /** Filters the list by the text; null shows all entries. */
    protected abstract void setFilterText(@Nullable String text);

    @NotNull
    public Control getControl() {
        return control;
    }

    /**
     * Shows how many of the entries are shown and how many are hidden.
     *
     * @param range how the entries divide up
     * @param total the number of all entries
     */
    public void setCounts(@NotNull IndexRange range, int total) {
        if (counts.isDisposed()) {
            return;
        }
        final int shown = getItemCount();
        counts.setText(formatter.formatCounts(shown, Math.max(range.getHidden(), total - shown)));
        control.layout(true);
    }
}
