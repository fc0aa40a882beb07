/*
 * Three factories build the same dialog and differ only in title, message and the reply flag.
 * While the user edits, the text field and, with more than one remote, a read-only drop-down keep
 * the text and remoteRepo fields current. Validation requires both before OK is accepted.
 * setSubmitHandler stores the handler and then opens the dialog, so it comes last; setText before
 * it prefills the field, and setText after it replaces the shown text.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialog in which a review comment is written, edited or replied to; with several remote
 * repositories the user picks the one the comment goes to. The submit handler runs on OK.
 */
public final class ReplyDraft extends AbstractDialog {
    /**
     * A copy of the list passed in, in the order the drop-down shows it.
     */
    @NotNull
    private final List<RemoteRepo> repositories;
    @NotNull
    private final DialogParent dialogParent;
    /**
     * Starts as the first repository, or null when there is none, which makes validation fail.
     */
    @Nullable
    private RemoteRepo remoteRepo;
    @Nullable
    private String text;
    @Nullable
    private Task submitHandler;
    /**
     * Stays null until createControl runs; focusText and setText check for that.
     */
    @Nullable
    private Text textField;
    private final boolean reply;

    private ReplyDraft(@NotNull List repositories, @NotNull String title, @NotNull String message, boolean reply, @NotNull DialogParent dialogParent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "sgReplyDraft", title, message, dialogParent);
        this.repositories = new ArrayList<>(repositories);
        this.dialogParent = dialogParent;
        this.reply = reply;
        this.remoteRepo = this.repositories.isEmpty() ? null : this.repositories.get(0);
    }

    /** A new comment on the provider. */
    @NotNull
    public static ReplyDraft create(@NotNull List repositories, @NotNull String providerName, @Nullable TextSettings textSettings,
                                    @NotNull DialogParent dialogParent) {
        return new ReplyDraft(repositories, "Add Comment", "Enter the comment to post on " + providerName + ".", false, dialogParent);
    }

    /** An edit of an existing comment. */
    @NotNull
    public static ReplyDraft createEditor(@NotNull List repositories, @NotNull String providerName, @Nullable TextSettings textSettings,
                                          @NotNull DialogParent dialogParent) {
        return new ReplyDraft(repositories, "Edit Comment", "Change the text of the comment on " + providerName + ".", false, dialogParent);
    }

    /** A reply to a comment. */
    @NotNull
    public static ReplyDraft createReplier(@NotNull List repositories, @Nullable TextSettings textSettings, @NotNull DialogParent dialogParent) {
        return new ReplyDraft(repositories, "Reply", "Enter the text of the reply.", true, dialogParent);
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);

        // With a single repository no choice is shown, and the preset first one is used.
        if (repositories.size() > 1) {
            final Combo combo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
            for (RemoteRepo repository : repositories) {
                combo.add(repository.getName());
            }
            // Selects the current remote; indexOf gives -1 for one not in the list, and max turns
            // that into the first item.
            combo.select(Math.max(0, repositories.indexOf(remoteRepo)));
            combo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
            // The selection index matches the list index because the items were added in list
            // order.
            combo.addListener(SWT.Selection, e -> remoteRepo = repositories.get(combo.getSelectionIndex()));
        }

        final Text field = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        // Shows text that was set through setText before the control was built.
        field.setText(text != null ? text : "");
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 500;
        data.heightHint = 200;
        field.setLayoutData(data);
        // Each edit updates text, lets the submit handler react, and reruns validation so the OK
        // state follows the input.
        field.addModifyListener(e -> {
            text = field.getText();
            if (submitHandler != null) {
                submitHandler.onTextChanged();
            }
            revalidate();
        });
        textField = field;
        return panel;
    }

    @Override
    protected void focusText() {
        if (textField != null) {
            textField.setFocus();
        }
    }

    @Override
    protected void validate() throws ValidationException {
        super.validate();
        // Text made only of whitespace counts as empty.
        if (text == null || text.trim().isEmpty()) {
            throw new ValidationException("Enter the text of the comment.");
        }
        if (remoteRepo == null) {
            throw new ValidationException("There is no repository to post the comment to.");
        }
    }

    @Nullable
    public String getText() {
        return text;
    }

    /** Whether the dialog writes a reply, which does not start with the comment's text. */
    public boolean isReply() {
        return reply;
    }

    public void setText(@Nullable String text) {
        this.text = text;
        // Skips the widget both before it is created and after it is disposed; setting text on a
        // disposed SWT widget throws.
        if (textField != null && !textField.isDisposed()) {
            textField.setText(text != null ? text : "");
        }
    }

    /** The remote repository the comment goes to. */
    @Nullable
    public RemoteRepo getRemoteRepo() {
        return remoteRepo;
    }

    /** Where the dialogs of the submitted call open. */
    @NotNull
    public DialogParent getSettings() {
        return dialogParent;
    }

    /** Opens the dialog; the handler runs when it is confirmed. */
    public void setSubmitHandler(@NotNull Task handler) {
        this.submitHandler = handler;
        // The handler is stored before open so that modify events raised while the dialog is
        // showing reach it.
        open(handler);
    }
}
