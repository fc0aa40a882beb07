package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Edits a configuration file (a repository's .git/config or the user's .gitconfig) as plain text
 * in a dialog. Saving writes the file and runs the saved callback, e.g. to reload the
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

        final AbstractDialog dialog = new AbstractDialog(SWT.DIALOG_TRIM | SWT.RESIZE, "sgConfigEditor", "Edit Config", file.toString(), parent) {
            private StyledText text;

            {
                setTitle("Edit Config - " + file);
                setOkText("Save");
            }

            @NotNull
            @Override
            protected Control createControl(@NotNull Composite parent) {
                text = new StyledText(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
                text.setText(content);
                return text;
            }

            @Override
            protected Point getInitialSize() {
                return new Point(700, 500);
            }

            @Override
            protected void saveResult() {
                try {
                    Files.write(file, text.getText().getBytes(StandardCharsets.UTF_8));
                } catch (IOException ex) {
                    Dialogs.showError("sgConfigEditorWriteFailed", "Edit Config", "The file " + file + " could not be saved.", ex.getMessage(), false, this::getShell);
                    return;
                }
                super.saveResult();
            }
        };
        if (dialog.open() == AbstractDialog.OK) {
            onSaved.run();
        }
    }
}
