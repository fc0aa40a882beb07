package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * An action of the commit message editor that lets the user pick a message in a dialog; the
 * picked message replaces the editor's text.
 */
public abstract class MessageEditorAction extends ActionBase {

    @NotNull
    private final CommitMessageEditor editor;

    protected MessageEditorAction(@NotNull String label, @NotNull CommitMessageEditor editor) {
        this.editor = editor;
        setText(label);
    }

    @Override
    protected void execute() {
        openDialog((Consumer<String>) editor::setText);
        runAction();
    }

    /**
     * Opens the dialog; the consumer takes the picked message.
     */
    protected abstract void openDialog(@NotNull Consumer consumer);

    /**
     * Runs after the dialog has been opened.
     */
    protected abstract void runAction();
}
