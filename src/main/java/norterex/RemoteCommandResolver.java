/*
 * Keeps the SSH client factory, SSH settings and other services handed in at construction and
 * exposes them through the RemoteSettings and TaskService getters. Most configuration getters pass
 * straight through to sshSettings at call time, so a changed setting is seen by the next caller.
 * getEnvironmentConfiguration builds the process environment in steps: it starts from the SSH
 * settings' map, adds the port variable when there is a port, and finally adds the proxy
 * variables.
 */
package norterex;

import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import com.miratra.dvcs.transport.ssh.SshConfig;
import com.miratra.sc.application.Application;

/**
 * Resolves how commands that talk to remotes connect: SSH clients, settings, secrets and the
 * threads they run on.
 */
public final class RemoteCommandResolver implements TaskService, RemoteSettings {
    private final com.miratra.dvcs.transport.ssh.DefaultSshClientFactory sshClients;
    private final SshSettings sshSettings;
    private final EventBus eventBus;
    private final Path tempDir;
    // The port of the application's command server (-1 without one), which the helpers Git starts
    // (e.g. the interactive rebase editor) report to.
    private final int threadCount;
    private final SettingsHolder settings;
    private final SecretValue secrets;
    private final BackgroundContext executor;
    private final Application application;
    // Told about host keys not seen before (the application's advice list).
    private final NodeListener hostKeyListener;

    public RemoteCommandResolver(@NotNull com.miratra.dvcs.transport.ssh.DefaultSshClientFactory sshClients, @NotNull SshSettings sshSettings, @NotNull EventBus eventBus,
                                 @NotNull Path tempDir, int threadCount, @NotNull SettingsHolder settings, @NotNull SecretValue secrets,
                                 @NotNull BackgroundContext executor, @NotNull Application application, @NotNull NodeListener hostKeyListener) {
        this.sshClients = sshClients;
        this.sshSettings = sshSettings;
        this.eventBus = eventBus;
        this.tempDir = tempDir;
        this.threadCount = threadCount;
        this.settings = settings;
        this.secrets = secrets;
        this.executor = executor;
        this.application = application;
        this.hostKeyListener = hostKeyListener;
    }

    @Override
    @NotNull
    public com.miratra.dvcs.transport.ssh.DefaultSshClientFactory getSshClients() {
        return sshClients;
    }

    @Override
    @NotNull
    public SshSettings getSshSettings() {
        return sshSettings;
    }

    @NotNull
    public Path getTempDir() {
        // Not an interface override; it only returns the directory given to the constructor.
        return tempDir;
    }

    @Override
    public boolean isBuiltInSshEnabled() {
        return sshSettings.isBuiltInSshEnabled();
    }

    @Override
    @NotNull
    public Application getSshConfiguration() {
        // Returns the Application object passed in, not a separate settings object.
        return application;
    }

    @Override
    @NotNull
    public SshConfig getKeyConfiguration() {
        // A new SshConfig is built on each call from the private key that sshSettings holds at
        // that moment.
        return new SshConfig(sshSettings.getPrivateKey());
    }

    @Override
    @NotNull
    public NodeListener getHostKeyConfiguration() {
        return hostKeyListener;
    }

    /**
     * This getter and the three after it read sshSettings at call time rather than keeping values
     * copied in the constructor.
     */
    @Override
    public boolean getAskPassConfiguration() {
        return sshSettings.isAskPassEnabled();
    }

    @Override
    public boolean getCredentialHelperConfiguration() {
        return sshSettings.isCredentialHelperEnabled();
    }

    @Override
    public boolean getPromptConfiguration() {
        return sshSettings.isPromptEnabled();
    }

    @Override
    public int getTimeoutConfiguration() {
        return sshSettings.getTimeoutSeconds();
    }

    @Override
    @NotNull
    public Map<String, String> getEnvironmentConfiguration() {
        // The port and proxy variables are put into the same map that getEnvironment returns, and
        // that map is what this method returns.
        final Map<String, String> environment = sshSettings.getEnvironment();
        // Only negative values skip the variable; 0 or 5123 are written as the strings "0" or
        // "5123".
        if (threadCount >= 0) {
            environment.put(RebaseBase.PORT_VARIABLE, String.valueOf(threadCount));
        }
        // The process launcher singleton adds the proxy variables last, after the port entry.
        ProcessLauncher.getInstance().addProxyEnvironment(environment);
        return environment;
    }
}
