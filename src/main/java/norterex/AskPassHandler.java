package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import com.miratra.sc.application.Application;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets Git and SSH ask the application for credentials: the askpass helper they start sends
 * each prompt to the application's port, which answers it.
 */
public final class AskPassHandler {

    public static final String PORT_VARIABLE = "norterex_askpass_port";
    public static final String TOKEN_VARIABLE = "norterex_askpass_token";
    static final String JAVA_VARIABLE = "norterex_java";
    static final String CLASSPATH_VARIABLE = "norterex_classpath";

    /**
     * Sets the variables every helper started by Git needs to find the application: the Java
     * runtime and the location of the owner's classes, plus the configured extra variables.
     */
    public static void configureEnvironment(@NotNull Class<?> owner, @NotNull Map<String, String> extraEnvironment,
                                            @NotNull Application application, @NotNull Map environment) {
        environment.putAll(extraEnvironment);
        environment.put(JAVA_VARIABLE, Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        final Path location = ClassLocations.getLocation(owner);
        if (location != null) {
            environment.put(CLASSPATH_VARIABLE, location.toString());
        }
    }

    @Nullable
    private final Server server;
    private final boolean credentialHelpers;

    /**
     * A null server leaves the prompts to Git, e.g. for background commands.
     */
    public AskPassHandler(@Nullable Server server, boolean credentialHelpers) {
        this.server = server;
        this.credentialHelpers = credentialHelpers;
    }

    /**
     * The side of the application that answers the helper's prompts.
     */
    public interface Server {
        int getPort();

        @NotNull
        String getToken();

        void close();
    }

    public void applyTo(@NotNull Map<String, String> environment) {
        if (server == null) {
            return;
        }
        final String helper = ToolLocator.locate("askpass");
        environment.put("GIT_ASKPASS", helper);
        environment.put("SSH_ASKPASS", helper);
        // OpenSSH only uses SSH_ASKPASS without a terminal unless it is forced.
        environment.put("SSH_ASKPASS_REQUIRE", "force");
        environment.put(PORT_VARIABLE, String.valueOf(server.getPort()));
        environment.put(TOKEN_VARIABLE, server.getToken());
    }

    public void collectConfig(@NotNull Map<String, Object> config) {
        if (!credentialHelpers) {
            // An empty value resets the list of credential helpers.
            config.put("credential.helper", "");
        }
    }

    /**
     * Stops answering once the process has ended, however it ended.
     */
    public void finish(@NotNull ExecutionStatus status) {
        if (server != null) {
            server.close();
        }
    }
}
