/*
 * Opens an SWT file dialog in open or save style, with a title and an optional single extension
 * filter. The directory and name of a current file are preselected. The chosen path goes to the
 * consumer, and on cancel the consumer is not called.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file dialog to open or save a file; the chosen file goes to a consumer, a cancel gives nothing.
 */
public final class FileDialogChooser {
    private final int style;
    @NotNull
    private final String title;
    @Nullable
    private final FileExtensionFilter filter;

    FileDialogChooser(int style, @NotNull String title, @Nullable FileExtensionFilter filter) {
        this.style = style;
        this.title = title;
        this.filter = filter;
    }

    /** Shows the dialog modal to the parent, starting at the given file. */
    public void show(@Nullable Path current, @Nullable DialogParent parent, @NotNull Consumer<Path> consumer) {
        final Shell parentShell = parent != null ? parent.getShell() : null;
        // When there is no parent, or its shell is already disposed, the display's active shell
        // becomes the dialog's parent.
        final Shell shell = parentShell != null && !parentShell.isDisposed() ? parentShell : Display.getDefault().getActiveShell();
        final FileDialog dialog = new FileDialog(shell, style);
        dialog.setText(title);
        // The overwrite confirmation is on only when the style equals SWT.SAVE exactly; any other
        // style, including SAVE combined with extra bits, gets none.
        dialog.setOverwrite(style == SWT.SAVE);
        if (filter != null) {
            dialog.setFilterNames(new String[]{filter.getName()});
            dialog.setFilterExtensions(new String[]{filter.getPattern()});
        }
        // "/work/out.txt" opens in "/work" with "out.txt" filled in. A path missing either part
        // only sets the part it has.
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
        // open blocks until the dialog closes and returns null on cancel.
        final String chosen = dialog.open();
        if (chosen != null) {
            consumer.accept(Paths.get(chosen));
        }
    }
}
