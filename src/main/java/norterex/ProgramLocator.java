package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds external programs and lets the user choose them.
 */
public final class ProgramLocator {

    private ProgramLocator() {
    }

    /** Chooses the GPG program; the chooser starts at the current one, else at gpg on the PATH. */
    @NotNull
    public static FileField.Chooser defaultGpgProgram() {
        return (current, shell) -> {
            final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            dialog.setText("Select GPG Program");
            final Path onPath = findOnPath("gpg");
            final Path start = current != null ? current : onPath != null ? onPath : findOnPath("gpg.exe");
            if (start != null) {
                if (start.getParent() != null) {
                    dialog.setFilterPath(start.getParent().toString());
                }
                if (start.getFileName() != null) {
                    dialog.setFileName(start.getFileName().toString());
                }
            }
            final String chosen = dialog.open();
            return chosen != null ? Paths.get(chosen) : null;
        };
    }

    /** The executable of the name in a directory of the PATH, null when there is none. */
    @Nullable
    public static Path findOnPath(@NotNull String name) {
        final String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String directory : path.split(File.pathSeparator)) {
            if (directory.isEmpty()) {
                continue;
            }
            final Path candidate = Paths.get(directory, name);
            if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
                return candidate;
            }
        }
        return null;
    }
}
