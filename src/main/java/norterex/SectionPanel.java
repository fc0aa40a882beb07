/*
 * Builds a collapsible section header: a two-column composite holding an arrow button and a title
 * label. Clicking the arrow flips the expanded state of a content control given later through
 * setContent. That control is hidden and excluded from its grid layout, its parent is laid out
 * again, and the dialog is told the new state. getControl returns the header only, so the caller
 * places the content itself.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A titled header whose arrow button shows and hides the section's content.
 */
public final class SectionPanel {
    private final Composite header;
    private final Button toggle;
    @NotNull
    private final AbstractDialog dialog;
    @Nullable
    private Control content;
    /**
     * Starts expanded, so content given to setContent is shown unless the arrow was clicked
     * before.
     */
    private boolean expanded = true;

    public SectionPanel(@NotNull String title, @NotNull Composite parent, @NotNull AbstractDialog dialog) {
        this.dialog = dialog;
        header = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        header.setLayout(layout);
        toggle = new Button(header, SWT.ARROW | SWT.DOWN);
        Label label = new Label(header, SWT.NONE);
        label.setText(title);
        toggle.addListener(SWT.Selection, event -> setExpanded(!expanded));
    }

    public void setContent(@NotNull Control content) {
        this.content = content;
        // Applies the current state to the new content, since clicks made before any content was
        // set only turned the arrow.
        setExpanded(expanded);
    }

    @NotNull
    public Control getControl() {
        return header;
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // On an SWT arrow button the alignment sets the arrow's direction: down when expanded,
        // right when collapsed.
        toggle.setAlignment(expanded ? SWT.DOWN : SWT.RIGHT);
        if (content == null || content.isDisposed()) {
            return;
        }
        content.setVisible(expanded);
        Object data = content.getLayoutData();
        if (data instanceof GridData) {
            ((GridData) data).exclude = !expanded;
        }
        // Lays out the content's own parent, which need not be the header's parent.
        content.getParent().layout(true, true);
        // Called on each change that reaches content, including the call from setContent, even
        // when the state did not change.
        dialog.onVisibilityChanged(expanded);
    }
}
