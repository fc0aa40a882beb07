package norterex;

import java.util.Map;

import com.miratra.dvcs.transport.ssh.DefaultSshClientFactory;
import com.miratra.dvcs.transport.ssh.SshConfig;
import com.miratra.sc.application.Application;

import org.jetbrains.annotations.NotNull;

/**
 * What the processes of commands that talk to remotes need: the SSH client to use, how Git's
 * prompts are answered, and when a hanging process is stopped.
 */
public interface RemoteSettings {

    boolean isBuiltInSshEnabled();

    /**
     * The application, whose bundled helper scripts the processes run.
     */
    @NotNull
    Application getSshConfiguration();

    @NotNull
    SshConfig getKeyConfiguration();

    /**
     * The built-in client's connections and their settings.
     */
    @NotNull
    DefaultSshClientFactory getSshClients();

    @NotNull
    SshSettings getSshSettings();

    /**
     * Told about host keys the built-in client has not seen before.
     */
    @NotNull
    NodeListener getHostKeyConfiguration();

    /**
     * Whether Git's credential prompts are answered by the application (askpass).
     */
    boolean getAskPassConfiguration();

    /**
     * Whether the credential helpers configured for Git stay in use.
     */
    boolean getCredentialHelperConfiguration();

    /**
     * Whether prompts of a process may be shown to the user while it runs.
     */
    boolean getPromptConfiguration();

    /**
     * Seconds a remote process may stay silent before it counts as hanging; 0 waits forever.
     */
    int getTimeoutConfiguration();

    /**
     * Extra environment variables for every Git process, e.g. the port of the command server.
     */
    @NotNull
    Map<String, String> getEnvironmentConfiguration();
}
