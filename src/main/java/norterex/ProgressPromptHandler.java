package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the prompts of a running Git process (user name, password, passphrase, "yes/no") to the
 * user and returns the answer.
 */
public final class ProgressPromptHandler {

    private final boolean enabled;
    @Nullable
    private final DialogParent parent;

    public ProgressPromptHandler(boolean enabled, @Nullable DialogParent parent) {
        this.enabled = enabled;
        this.parent = parent;
    }

    public boolean canPrompt() {
        return enabled && parent != null;
    }

    /**
     * The text the user entered, or null when prompting is not possible or the user cancelled.
     * Prompts that ask for a password or passphrase get a masked field.
     */
    @Nullable
    public String ask(@NotNull String prompt) {
        if (!canPrompt()) {
            return null;
        }
        final String lower = prompt.toLowerCase();
        final boolean secret = lower.contains("password") || lower.contains("passphrase") || lower.contains("token");
        final String[] answer = new String[1];
        ResourceManager.syncExec(() -> answer[0] = open(prompt, secret));
        return answer[0];
    }

    @Nullable
    private String open(@NotNull String prompt, boolean secret) {
        final String[] result = new String[1];
        new AbstractDialog(SWT.DIALOG_TRIM, "sgGitPrompt", "Git", prompt.trim(), parent) {
            private Editor field;

            @NotNull
            @Override
            protected Control createControl(@NotNull Composite parent) {
                final Composite panel = Widgets.createComposite(parent);
                field = secret ? new PasswordField(null, panel) : LabeledTextInput.create(null, panel);
                GridBuilder.create(panel).add(field, 0, 0);
                return panel;
            }

            @Override
            protected void saveSelection() {
                result[0] = ((Text) field.getControl()).getText();
                super.saveSelection();
            }
        }.open();
        return result[0];
    }
}
