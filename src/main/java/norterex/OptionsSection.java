/*
 * Toggles a section of extra dialog options from a link: each click flips the expanded flag, which
 * rewrites the link's label, shows or hides the content control and drops it from its grid layout,
 * then resizes the dialog's shell to its new preferred height at the same width. The content may
 * be set before or after the link is built; until it is set, only the link changes.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A link that shows or hides a section of further options of a dialog; the dialog's window grows
 * or shrinks with it.
 */
public final class OptionsSection {
    @NotNull
    private final String title;
    @NotNull
    private final Link link;
    @NotNull
    private final Dialog dialog;
    @Nullable
    private Control content;
    private boolean expanded;

    public OptionsSection(@NotNull String title, @NotNull Composite parent, @NotNull Dialog dialog) {
        this.title = title;
        this.dialog = dialog;
        this.link = new Link(parent, SWT.NONE);
        // Each click passes the opposite of the current state, so the link toggles the section.
        this.link.addListener(SWT.Selection, e -> setExpanded(!expanded));
        updateLink();
    }

    @NotNull
    public Control getControl() {
        return link;
    }

    /** The options shown while the section is expanded. */
    public void setContent(@NotNull Control content) {
        this.content = content;
        updateContent();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            // A call that leaves the state as it is changes nothing, so the window is not resized
            // needlessly.
            return;
        }
        this.expanded = expanded;
        updateLink();
        updateContent();
        final Shell shell = dialog.getShell();
        if (shell != null) {
            shell.layout(true, true);
            // Keeps the current width and takes the height the new layout needs, so the window
            // grows on expanding and shrinks on collapsing.
            shell.setSize(shell.computeSize(shell.getSize().x, SWT.DEFAULT));
        }
    }

    private void updateLink() {
        link.setText("<a>" + title + (expanded ? " <<" : " >>") + "</a>");
    }

    private void updateContent() {
        // Content not set yet or already disposed is skipped; setContent applies the state when
        // the content arrives.
        if (content == null || content.isDisposed()) {
            return;
        }
        content.setVisible(expanded);
        final Object data = content.getLayoutData();
        // A hidden control still takes room in a GridLayout unless it is excluded, so the flag
        // follows the visibility.
        if (data instanceof GridData) {
            ((GridData) data).exclude = !expanded;
        }
        content.getParent().layout(true);
    }
}
