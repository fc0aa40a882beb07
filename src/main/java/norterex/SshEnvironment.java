package norterex;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.Map;

import com.miratra.sc.application.Application;
import org.jetbrains.annotations.NotNull;

/**
 * The environment that lets Git run the application's SSH helper scripts.
 */
public final class SshEnvironment {

    private SshEnvironment() {
    }

    /**
     * Tells the helper scripts where the application and its settings are and which Java runs it.
     */
    public static void addApplicationEnvironment(@NotNull Application application, @NotNull Map<String, String> env) {
        env.put("norterex_intern_home", application.getApplicationRoot().toString());
        env.put("norterex_intern_settings", application.getSettingsRoot().toString());
        env.put("norterex_intern_java", Paths.get(System.getProperty("java.home"), "bin", Platform2.isWindows() ? "java.exe" : "java").toString());
    }

    /**
     * The path of the named helper script in the installation's "bin" directory, e.g. "ssh.sh"
     * or "ssh.cmd" on Windows.
     */
    @NotNull
    public static String getHelperScript(@NotNull String name) {
        return installDir().resolve("bin").resolve(name + (Platform2.isWindows() ? ".cmd" : ".sh")).toString();
    }

    @NotNull
    private static Path installDir() {
        try {
            final CodeSource source = SshEnvironment.class.getProtectionDomain().getCodeSource();
            if (source != null && source.getLocation() != null) {
                final Path location = Paths.get(source.getLocation().toURI()).toAbsolutePath();
                Path dir = Files.isDirectory(location) ? location : location.getParent();
                if (dir != null && dir.getFileName() != null && "lib".equals(dir.getFileName().toString()) && dir.getParent() != null) {
                    dir = dir.getParent();
                }
                if (dir != null) {
                    return dir;
                }
            }
        } catch (URISyntaxException | SecurityException e) {
            // fall back to the working directory
        }
        return Paths.get("").toAbsolutePath();
    }
}
