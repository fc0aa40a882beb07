package norterex;

import java.nio.file.Paths;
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
        env.put("norterex_intern_java", Paths.get(System.getProperty("java.home"), "bin", UiPlatform.isWindows() ? "java.exe" : "java").toString());
    }

    /**
     * The path of the named helper script in the installation's "bin" directory, e.g. "ssh.sh".
     */
    @NotNull
    public static String getHelperScript(@NotNull String name) {
        return ToolLocator.locate(name);
    }
}
