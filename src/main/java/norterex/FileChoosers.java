/*
 * Builds FileField choosers that open an SWT open-file dialog with one extension filter and the
 * title from the settings. Each chooser returns the chosen file as a Path, or null when the dialog
 * is cancelled.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.jetbrains.annotations.NotNull;

/**
 * File choosers for file fields.
 */
public final class FileChoosers {
    private FileChoosers() {
    }

    /**
     * Opens a file dialog of the given type and title, starting at the current file.
     */
    @NotNull
    public static FileField.Chooser create(@NotNull FileExtensionFilter filter, @NotNull FileDialogSettings settings,
                                           @NotNull String buttonText) {
        // Each invocation creates a new dialog on the shell it is given, so nothing is kept
        // between choices.
        return (current, shell) -> {
            final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            dialog.setText(settings.getTitle());
            dialog.setOverwrite(false);
            dialog.setFilterNames(new String[]{filter.getName()});
            dialog.setFilterExtensions(new String[]{filter.getPattern()});
            // The current file is split into a start directory and a preselected name:
            // "/work/key.p12" gives the directory "/work" and the name "key.p12".
            if (current != null) {
                final Path directory = current.getParent();
                if (directory != null) {
                    dialog.setFilterPath(directory.toString());
                }
                final Path fileName = current.getFileName();
                if (fileName != null) {
                    dialog.setFileName(fileName.toString());
                }
            }
            final String result = dialog.open();
            // SWT returns null on cancel; FileField's button listener then leaves the field
            // unchanged.
            return result != null ? Paths.get(result) : null;
        };
    }
}
