package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A labelled pair of options, bookmark or branch, of which one is selected.
 */
public final class TypeSelector implements Editor {

    @NotNull
    private final Composite composite;
    @NotNull
    private final Button bookmarkButton;
    @NotNull
    private final Button branchButton;
    private final List<EditorListener> listeners = new ArrayList<>();

    private TypeSelector(@NotNull String label, @NotNull String bookmarkLabel, @NotNull String branchLabel, boolean bookmark,
                         @NotNull Composite parent) {
        // the label just before the options, as an editor's, for the grid to place beside them
        new Label(parent, SWT.NONE).setText(label + ":");
        composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        bookmarkButton = new Button(composite, SWT.RADIO);
        bookmarkButton.setText(bookmarkLabel);
        branchButton = new Button(composite, SWT.RADIO);
        branchButton.setText(branchLabel);
        bookmarkButton.setSelection(bookmark);
        branchButton.setSelection(!bookmark);
        bookmarkButton.addListener(SWT.Selection, e -> {
            if (bookmarkButton.getSelection()) {
                fireChanged();
            }
        });
        branchButton.addListener(SWT.Selection, e -> {
            if (branchButton.getSelection()) {
                fireChanged();
            }
        });
    }

    /**
     * The selector with its label and the labels of the two options; the layout group aligns it
     * with the other rows of the dialog.
     *
     * @param bookmark whether the bookmark option is selected at first
     */
    @NotNull
    public static TypeSelector create(@NotNull String label, @NotNull String bookmarkLabel, @NotNull String branchLabel,
                                      @NotNull LayoutGroup layoutGroup, boolean bookmark, @NotNull Composite parent) {
        final TypeSelector selector = new TypeSelector(label, bookmarkLabel, branchLabel, bookmark, parent);
        selector.composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return selector;
    }

    public boolean isBookmarkSelected() {
        return bookmarkButton.getSelection();
    }

    @Override
    @NotNull
    public Control getControl() {
        return composite;
    }

    @Override
    public void setEnabled(boolean enabled) {
        bookmarkButton.setEnabled(enabled);
        branchButton.setEnabled(enabled);
    }

    public void setListener(@NotNull EditorListener listener) {
        listeners.add(listener);
    }

    private void fireChanged() {
        for (EditorListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(this);
        }
    }
}
