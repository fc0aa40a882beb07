package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a compare: an optional header with the side's title above the text of the side.
 */
public class DiffPanel extends Composite {
    @Nullable
    private final Label header;
    @NotNull
    private final StyledText editor;
    @NotNull
    private final DiffGranularity granularity;

    public DiffPanel(@NotNull Composite parent, boolean withHeader, boolean horizontalScroller, @NotNull DiffGranularity granularity) {
        super(parent, SWT.NONE);
        this.granularity = granularity;
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        if (withHeader) {
            header = new Label(this, SWT.NONE);
            header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        else {
            header = null;
        }
        editor = new StyledText(this, SWT.MULTI | SWT.V_SCROLL | (horizontalScroller ? SWT.H_SCROLL : SWT.WRAP) | SWT.READ_ONLY);
        editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    @NotNull
    public StyledText getEditor() {
        return editor;
    }

    /** Whether the user can select text in the panel: it is enabled and shows some text. */
    public boolean isSelectable() {
        return editor.isEnabled() && editor.getCharCount() > 0;
    }

    /** The unit in which the changes inside changed lines are marked. */
    @NotNull
    public DiffGranularity getGranularity() {
        return granularity;
    }

    public void setTitle(@NotNull String title) {
        if (header != null) {
            header.setText(title);
        }
    }

    public boolean hasHeader() {
        return header != null && header.getVisible();
    }

    public void setHeaderVisible(boolean visible) {
        if (header != null) {
            header.setVisible(visible);
            ((GridData) header.getLayoutData()).exclude = !visible;
            layout(true);
        }
    }

    public int getHeaderHeight() {
        return header != null ? header.getSize().y : 0;
    }

    /** The panel has no toolbar of its own; its text starts right below the header. */
    public int getToolbarHeight() {
        return 0;
    }

    /** Draws the text again, e.g. after its colors changed. */
    public void refresh() {
        editor.redraw();
    }
}
