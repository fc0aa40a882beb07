package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * The key strokes the user has given to actions, by action id, kept in a file of the user's data
 * directory. A file that cannot be read or written is logged and otherwise ignored.
 */
public final class ShortcutStore {
    private static final String FILE_NAME = "shortcuts.properties";
    private static final Log log = LogFactory.get("norterex.shortcuts");
    private static final Properties keyStrokes = new Properties();

    private ShortcutStore() {
    }

    /** Reads the stored key strokes again; without a file there are none. */
    public static synchronized void load() {
        keyStrokes.clear();
        final Path file = getFile();
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            keyStrokes.load(in);
        } catch (IOException e) {
            log.warn("Could not read " + file, e);
        }
    }

    /** Writes the key strokes to the file. */
    public static synchronized void save() {
        final Path file = getFile();
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                keyStrokes.store(out, null);
            }
        } catch (IOException e) {
            log.warn("Could not write " + file, e);
        }
    }

    @NotNull
    private static Path getFile() {
        return Settings.getUserDataDir().resolve(FILE_NAME);
    }
}
