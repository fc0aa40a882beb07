package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Directories in which native libraries are looked up. Each added directory that exists is
 * appended to jna.library.path, so JNA finds libraries shipped with the application.
 */
public final class LibraryPaths {

    private static final LibraryPaths INSTANCE = new LibraryPaths();

    private final List<Path> paths = new ArrayList<>();

    private LibraryPaths() {
    }

    @NotNull
    public static LibraryPaths getInstance() {
        return INSTANCE;
    }

    public synchronized void add(@NotNull Path dir) {
        Path absolute = dir.toAbsolutePath().normalize();
        if (paths.contains(absolute) || !Files.isDirectory(absolute)) {
            return;
        }
        paths.add(absolute);

        String current = System.getProperty("jna.library.path");
        System.setProperty("jna.library.path", current == null || current.isEmpty() ? absolute.toString() : current + File.pathSeparator + absolute);
    }

    @NotNull
    public synchronized List<Path> getPaths() {
        return new ArrayList<>(paths);
    }
}
