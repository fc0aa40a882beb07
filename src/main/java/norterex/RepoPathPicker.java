package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for a path inside the repository, e.g. the subtree a cherry-pick goes to; an empty entry
 * means the repository root.
 */
public final class RepoPathPicker {
    private RepoPathPicker() {
    }

    /**
     * @return the chosen path, or null when the user cancelled
     */
    @Nullable
    public static RepoPath pickPath(@Nullable RepoPath initial, @NotNull String title, @NotNull String message, @NotNull DialogParent parent) {
        final Display display = Display.getDefault();
        final Shell owner = display.getActiveShell();
        final Shell shell = owner != null
                ? new Shell(owner, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE)
                : new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        shell.setText(title);
        shell.setLayout(new GridLayout(1, false));

        final Label label = new Label(shell, SWT.WRAP);
        label.setText(message + "\nPath (empty for the repository root):");
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        final Text text = new Text(shell, SWT.BORDER | SWT.SINGLE);
        text.setText(initial == null || initial.isRoot() ? "" : initial.getPath());
        final GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        textData.widthHint = 400;
        text.setLayoutData(textData);

        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        final Button ok = new Button(buttons, SWT.PUSH);
        ok.setText("OK");
        ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        final RepoPath[] result = new RepoPath[1];
        final Label error = new Label(shell, SWT.NONE);
        error.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ok.addListener(SWT.Selection, e -> {
            final String value = text.getText().trim();
            if (value.isEmpty()) {
                result[0] = RepoPath.ROOT;
                shell.close();
            }
            else if (RepoPath.isValidPath(value)) {
                result[0] = RepoPath.fromRelative(value);
                shell.close();
            }
            else {
                error.setText("'" + value + "' is no valid path.");
                shell.layout();
            }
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
