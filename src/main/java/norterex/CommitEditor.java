/*
 * Lets the user retype the message of the commit chosen in the log and runs the command that
 * rewrites it. apply resolves the selected change as the entry, opens a message dialog filled with
 * its current message and, on OK, hands a PushDecision with the new message and a null detail to
 * the subclass's submitTask. applyChanges turns such a decision into the subclass's Command and
 * runs it on the command context's operation host, passing the view adapter's refresh along. The
 * task is titled after the dialog bound by createPanel, or with a fixed title before that.
 */
package norterex;

import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits the message of the commit selected in the log: asks for the new message, hands it to the
 * subclass to submit, and finally runs the command the subclass builds for it.
 */
public abstract class CommitEditor<T extends Target> {
    @NotNull
    protected final RewriteResultListener options;
    @NotNull
    protected final ViewAdapter viewAdapter;
    @Nullable
    protected final Preferences preferences;
    @NotNull
    protected final CommandContext commandContext;
    @NotNull
    protected final UiContext uiContext;
    /**
     * Null until createPanel binds it; getTitle falls back to the fixed title while it is null.
     */
    @Nullable
    private EditorDialog<?> owner;

    protected CommitEditor(@NotNull RewriteResultListener options, @NotNull ViewAdapter viewAdapter, @Nullable Preferences preferences,
                           @NotNull CommandContext commandContext, @NotNull UiContext uiContext) {
        this.options = options;
        this.viewAdapter = viewAdapter;
        this.preferences = preferences;
        this.commandContext = commandContext;
        this.uiContext = uiContext;
    }

    /**
     * Hands the entered message (first of the decision) and the unchanged detail (second) on.
     */
    protected abstract void submitTask(PushDecision decision, T entry, DialogParent dialogParent);

    @NotNull
    protected abstract Command createTask(@NotNull T entry, @NotNull String message, @Nullable String detail,
                                          @NotNull RewriteResultListener options, @NotNull Runnable directRefresher);

    /**
     * Binds this editor to the action that shows it; the action keeps it as its editor.
     */
    @NotNull
    public CommitEditor<T> createPanel(@NotNull EditorDialog<?> owner) {
        this.owner = owner;
        return this;
    }

    public boolean canSubmit(@NotNull LogCommitSelection viewState) {
        // Uses the same resolve as apply, so it is true exactly when apply would open its dialog.
        return resolve(viewState) != null;
    }

    public void apply(@NotNull LogCommitSelection viewState) {
        final T entry = resolve(viewState);
        if (entry == null) {
            return;
        }
        // The repository paths serve as the parent of both the message section and the dialog.
        final DialogParent parent = commandContext.getRepositoryPaths();
        // The first commit's message dialog, which refuses an empty message.
        final RootedRepository repository = entry.getRepository();
        // A repository that is not a FileNode gives the section no file node; commandContext must
        // be a RepoView here, or the cast throws ClassCastException.
        final CommitMessageSection section = GitMessageSection.create(repository instanceof FileNode ? (FileNode) repository : null,
                (RepoView) commandContext, parent);
        final EditMessageDialog dialog = new EditMessageDialog(entry.getMessage(), section, null, null, uiContext, parent);
        dialog.open(option -> {
            // Any other option, such as cancel, drops the edit without calling submitTask.
            if (option == AbstractDialog.OK) {
                submitTask(new PushDecision(dialog.getMessage(), null), entry, parent);
            }
        });
    }

    /**
     * Runs the command for the submitted message; called once the working tree allows it.
     */
    public void applyChanges(@NotNull PushDecision decision, @NotNull T entry, @NotNull Supplier<Set<String>> paths,
                             @NotNull DialogParent dialogParent) {
        // The decision's parts are cast to String; the detail may be null, as apply always sends
        // it.
        final Command command = createTask(entry, (String) decision.first, (String) decision.second, options, viewAdapter::refresh);
        commandContext.getOperationHost().execute(command, new TaskName(getTitle()));
    }

    @NotNull
    private String getTitle() {
        return owner != null ? owner.getTitle() : "Edit Commit Message";
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private T resolve(@NotNull LogCommitSelection viewState) {
        // The selection's own change is preferred; when both it and the fallback are null, resolve
        // returns null and nothing is edited.
        Change change = viewState.getChange();
        if (change == null) {
            change = viewState.getFallbackChange();
        }
        // The unchecked cast checks nothing at run time, so a change of another type fails only
        // later, where it is used as T.
        return (T) change;
    }

    /**
     * Asks for a text, a commit message or an author.
     */
    static final class TextDialog extends AbstractDialog {
        private final boolean multiLine;
        @NotNull
        private String text;
        private Text textField;

        TextDialog(@NotNull String title, @NotNull String hint, @NotNull String text, boolean multiLine, @NotNull DialogParent parent) {
            // A modal, resizable dialog with a title bar.
            super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, null, title, hint, parent);
            this.text = text;
            this.multiLine = multiLine;
            setTitle(title);
        }

        @Override
        @NotNull
        protected Control createControl(@NotNull Composite parent) {
            // A multi-line field wraps and scrolls vertically; otherwise it is a single line.
            textField = new Text(parent, multiLine ? SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.BORDER | SWT.SINGLE);
            textField.setText(text);
            // The field takes extra height only when multi-line.
            final GridData data = new GridData(SWT.FILL, SWT.FILL, true, multiLine);
            // About 500 pixels wide, and 200 pixels high for multi-line text.
            data.widthHint = 500;
            if (multiLine) {
                data.heightHint = 200;
            }
            textField.setLayoutData(data);
            return textField;
        }

        @Override
        protected void saveSelection() {
            // The entered text is copied before the base class saves, so getText returns it from
            // the field rather than the widget.
            text = textField.getText();
            super.saveSelection();
        }

        @NotNull
        String getText() {
            return text;
        }
    }
}
