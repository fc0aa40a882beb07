/*
 * Asks for a comment's text and keeps it in a field mirrored to a multi-line SWT text widget. A
 * setText call before the widget exists is shown once createControl builds it, and a later call
 * writes through. saveSelection copies the widget's text back into the field. The three factories
 * differ only in title and hint and share one dialog key passed to the superclass.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Asks for the text of a review comment: a new one, an edit of an existing one, or a reply.
 */
final class CommentDialog extends AbstractDialog {
    private String text = "";
    private Text textField;

    @NotNull
    static CommentDialog create(@NotNull Shell shell, @NotNull DialogParent parent) {
        return new CommentDialog("Add Review Comment", "Enter the text of the new review comment.", parent);
    }

    @NotNull
    static CommentDialog createEdit(@NotNull Shell shell, @NotNull DialogParent parent) {
        return new CommentDialog("Edit Review Comment", "Change the text of the review comment.", parent);
    }

    @NotNull
    static CommentDialog createReply(@NotNull Shell shell, @NotNull DialogParent parent) {
        return new CommentDialog("Reply to Review Comment", "Enter the text of the reply.", parent);
    }

    private CommentDialog(@NotNull String title, @NotNull String hint, @NotNull DialogParent parent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "sgReviewComment", title, hint, parent);
        setTitle(title);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        // The field is a bordered, wrapping, vertically scrolling box, filled from text so a value
        // set before opening shows up.
        textField = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        textField.setText(text);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // These hints give a starting size of 500 by 200, and FILL with grab on both axes lets the
        // field grow with the dialog.
        data.widthHint = 500;
        data.heightHint = 200;
        textField.setLayoutData(data);
        return textField;
    }

    @Override
    protected void saveSelection() {
        // Kept before the widget goes away, so getText still works after the dialog closed.
        text = textField.getText();
        super.saveSelection();
    }

    public void setText(@NotNull String text) {
        this.text = text;
        // Writes through only while the widget is alive. Before createControl or after disposal,
        // only the field holds the value.
        if (textField != null && !textField.isDisposed()) {
            textField.setText(text);
        }
    }

    @NotNull
    public String getText() {
        // Returns the value captured by saveSelection or by the last setText, not the live
        // contents of the widget.
        return text;
    }
}
