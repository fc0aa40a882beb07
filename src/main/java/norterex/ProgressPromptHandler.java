package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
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
    private static String open(@NotNull String prompt, boolean secret) {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display.getActiveShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText("Git");
        shell.setLayout(new GridLayout(2, false));
        final Label label = new Label(shell, SWT.WRAP);
        label.setText(prompt.trim());
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        final Text text = new Text(shell, SWT.BORDER | SWT.SINGLE | (secret ? SWT.PASSWORD : SWT.NONE));
        final GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        textData.widthHint = 300;
        text.setLayoutData(textData);
        final Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        final Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        final String[] result = new String[1];
        ok.addListener(SWT.Selection, e -> {
            result[0] = text.getText();
            shell.close();
        });
        cancel.addListener(SWT.Selection, e -> shell.close());
        shell.setDefaultButton(ok);
        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result[0];
    }
}
