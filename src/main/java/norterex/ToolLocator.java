package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the helper scripts of the installation, which live in its "bin" directory next to the
 * "lib" directory of the application's jar.
 */
public class ToolLocator {
    /** The helpers whose script starts a main class of the application, by script name. */
    private static final Map<String, String> MAIN_CLASSES = Map.of("irebase", "com.miratra.norterex.SgRebaseInteractiveMain");

    /**
     * The path of the named helper script; when the installation does not have it, the command
     * that starts the helper's class, or else only the script's name, so that it is looked up on
     * the path.
     */
    @NotNull
    public static String locate(@NotNull String name) {
        final String script = name + ".sh";
        final String mainClass = MAIN_CLASSES.get(name);
        final Path jar = ClassLocations.getLocation(ToolLocator.class);
        final Path lib = jar != null ? jar.getParent() : null;
        final Path installDir = lib != null ? lib.getParent() : null;
        if (installDir != null) {
            final Path path = installDir.resolve("bin").resolve(script);
            if (Files.isRegularFile(path)) {
                return path.toString();
            }
        }
        // Without an installed script, a helper that only starts a class of the application is
        // started directly, with the Java and classes Git's environment names (see AskPassHandler).
        if (mainClass != null) {
            return "\"$" + AskPassHandler.JAVA_VARIABLE + "\" -cp \"$" + AskPassHandler.CLASSPATH_VARIABLE + "\" " + mainClass;
        }
        return script;
    }
}
