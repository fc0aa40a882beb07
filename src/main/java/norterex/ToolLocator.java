package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the helper scripts of the installation, which live in its "bin" directory next to the
 * "lib" directory of the application's jar.
 */
public class ToolLocator {
    /**
     * The path of the named helper script, or only the script's name when the installation does
     * not have it, so that it is looked up on the path.
     */
    @NotNull
    public static String locate(@NotNull String name) {
        final String script = name + ".sh";
        final Path jar = ClassLocations.getLocation(ToolLocator.class);
        final Path lib = jar != null ? jar.getParent() : null;
        final Path installDir = lib != null ? lib.getParent() : null;
        if (installDir != null) {
            final Path path = installDir.resolve("bin").resolve(script);
            if (Files.isRegularFile(path)) {
                return path.toString();
            }
        }
        return script;
    }
}
