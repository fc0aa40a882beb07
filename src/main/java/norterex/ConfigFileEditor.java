package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Edits a configuration file (a repository's .git/config or the user's .gitconfig) as plain text
 * in a window of its own. Saving writes the file and runs the saved callback, e.g. to reload the
 * repository's settings.
 */
public final class ConfigFileEditor implements EditConfigSource {

    @Override
    public void openEditor(@NotNull Path file, @NotNull Runnable onSaved, @NotNull DialogParent parent) {
        final String content;
        try {
            content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Dialogs.showError("sgConfigEditorReadFailed", "Edit Config", "The file " + file + " could not be read.", ex.getMessage(), false, parent);
            return;
        }

        final Shell owner = parent.getShell();
        final Shell shell = owner != null ? new Shell(owner, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL) : new Shell(Display.getDefault(), SWT.SHELL_TRIM);
        shell.setText("Edit Config - " + file);
        shell.setLayout(new GridLayout(1, false));

        final StyledText text = new StyledText(shell, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setText(content);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        final Button save = new Button(buttons, SWT.PUSH);
        save.setText("Save");
        save.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        save.addListener(SWT.Selection, event -> {
            try {
                Files.write(file, text.getText().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ex) {
                Dialogs.showError("sgConfigEditorWriteFailed", "Edit Config", "The file " + file + " could not be saved.", ex.getMessage(), false, () -> shell);
                return;
            }
            shell.close();
            onSaved.run();
        });
        cancel.addListener(SWT.Selection, event -> shell.close());
        shell.setDefaultButton(save);

        shell.setSize(700, 500);
        shell.open();
    }
}
