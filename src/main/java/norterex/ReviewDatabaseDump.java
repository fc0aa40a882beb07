/*
 * Dumps the review items a review provider holds for a repository into a text file. matches asks
 * the provider whether it supports the repository. apply asks the user for a target file, then
 * writes each item on its own line.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.jetbrains.annotations.NotNull;

/**
 * Debug: writes the review items a review integration holds for a repository to a file the user
 * chooses, one item a line.
 */
public final class ReviewDatabaseDump {
    @NotNull
    private final ReviewItemProvider reviewProvider;
    @NotNull
    private final RepoView repoView;

    public ReviewDatabaseDump(@NotNull ReviewItemProvider reviewProvider, @NotNull RepoView repoView) {
        this.reviewProvider = reviewProvider;
        this.repoView = repoView;
    }

    /**
     * Whether the integration holds review state for the repository.
     */
    public boolean matches(@NotNull RootedRepository repository) {
        return reviewProvider.supports(repository);
    }

    public void apply(@NotNull RootedRepository repository) {
        final FileDialog dialog = new FileDialog(repoView.getDialogParent().getShell(), SWT.SAVE);
        dialog.setText("Dump Review Database");
        dialog.setFileName("reviews.txt");
        final String target = dialog.open();
        // A null path means the save dialog was cancelled, so nothing is read or written.
        if (target == null) {
            return;
        }
        final StringBuilder text = new StringBuilder();
        for (Object item : reviewProvider.getItemsFor(repository)) {
            // Each item is written in its string form followed by a newline, so an empty item list
            // yields an empty file.
            text.append(item).append('\n');
        }
        try {
            // The text is encoded as UTF-8; a write failure is shown in an error dialog with the
            // exception message rather than thrown.
            Files.write(Paths.get(target), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Dialogs.showError(null, "Dump Review Database", "The file could not be written.", e.getMessage(), false, repoView.getDialogParent());
        }
    }
}
