/*
 * Wraps an SWT Text as a bordered multi-line field with both scroll bars, optionally read-only.
 * Its whole text is the JQL read and written through getJql and setJql.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A multi-line field for JQL queries, one query a line.
 */
public final class QueryEditor {
    private final Text text;

    public QueryEditor(@Nullable String initialText, boolean readOnly, @NotNull Composite parent) {
        text = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (readOnly ? SWT.READ_ONLY : 0));
        // A null initial text leaves the field empty.
        if (initialText != null) {
            text.setText(initialText);
        }
    }

    /**
     * The size is only a hint for width and height. Because the field fills and grabs in both
     * directions, it takes any extra space of its grid cell.
     */
    public void setPreferredSize(@NotNull Point size) {
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = size.x;
        data.heightHint = size.y;
        text.setLayoutData(data);
    }

    @NotNull
    public String getJql() {
        return text.getText();
    }

    public void setJql(@NotNull String jql) {
        text.setText(jql);
    }

    @NotNull
    public Control getControl() {
        return text;
    }
}
