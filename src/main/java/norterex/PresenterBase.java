package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user edit the message of a commit of a list: shows the message in a dialog and, when it
 * is changed, runs the command that rewrites the commit.
 */
public abstract class PresenterBase {
    @NotNull
    private final Options3 view;
    @NotNull
    private final ViewFactoryApi viewFactory;
    @Nullable
    private final Preferences preferences;
    @NotNull
    private final CommandContext commandContext;
    @NotNull
    private final UiContext uiContext;

    protected PresenterBase(@NotNull Options3 view, @NotNull ViewFactoryApi viewFactory, @Nullable Preferences preferences,
                            @NotNull CommandContext commandContext, @NotNull UiContext uiContext) {
        this.view = view;
        this.viewFactory = viewFactory;
        this.preferences = preferences;
        this.commandContext = commandContext;
        this.uiContext = uiContext;
    }

    /**
     * The command that gives the commit the new message.
     *
     * @param maxDuration how long the command may take, null for no limit
     * @param closeDialog closes the dialog once the command is done
     */
    protected abstract Operation createTask(@NotNull CommitItem subject, @NotNull String content, @Nullable String maxDuration,
                                          @NotNull Options3 options, @NotNull Runnable closeDialog);

    /** The key that edits the message of the selected commit: F2. */
    @NotNull
    public KeystrokeBinding createBinding(@NotNull ActionBase action) {
        return KeystrokeBinding.of(0, SWT.F2);
    }

    /** Whether the item's message can be edited. */
    public boolean accepts(@Nullable CommitItem item) {
        return item != null && (!(item instanceof JournalCommit) || ((JournalCommit) item).isEditable());
    }

    /** Shows the message of the item for editing; a changed message is written to the commit. */
    public void perform(@Nullable CommitItem item) {
        if (!accepts(item)) {
            return;
        }
        final String message = item instanceof CommitRow ? ((CommitRow) item).getMessage().first : "";
        final MessageDialogShell dialog = new MessageDialogShell(message, view.getShell());
        if (dialog.open() != MessageDialogShell.OK || dialog.text == null || dialog.text.equals(message)) {
            return;
        }
        final Operation task = createTask(item, dialog.text, null, view, dialog::close);
        commandContext.getOperationHost().execute(task, new TaskName("Edit Commit Message"));
    }

    /**
     * The dialog the message is edited in.
     */
    private static final class MessageDialogShell extends Dialog {
        static final int OK = 0;
        @NotNull
        private final String initialText;
        @Nullable
        private String text;

        MessageDialogShell(@NotNull String initialText, @Nullable DialogParent parent) {
            super(SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.RESIZE, "Edit Commit Message", parent);
            this.initialText = initialText;
        }

        @Override
        protected void createContents(@NotNull Shell shell) {
            shell.setLayout(new GridLayout(1, false));
            final Text editor = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
            editor.setText(initialText);
            final GridData editorData = new GridData(SWT.FILL, SWT.FILL, true, true);
            editorData.widthHint = 500;
            editorData.heightHint = 200;
            editor.setLayoutData(editorData);

            final Composite buttons = new Composite(shell, SWT.NONE);
            buttons.setLayout(new GridLayout(2, true));
            buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            final Button ok = new Button(buttons, SWT.PUSH);
            ok.setText("OK");
            ok.addListener(SWT.Selection, e -> {
                text = editor.getText();
                buttonPressed(MessageDialogShell.OK);
            });
            final Button cancel = new Button(buttons, SWT.PUSH);
            cancel.setText("Cancel");
            cancel.addListener(SWT.Selection, e -> buttonPressed(CANCEL));
            setDefaultButton(ok);
        }
    }
}
