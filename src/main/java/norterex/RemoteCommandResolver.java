package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.Application;

/**
 * Resolves how commands that talk to remotes connect: SSH clients, settings, secrets and the
 * threads they run on.
 */
public final class RemoteCommandResolver implements TaskService {
    private final com.miratra.dvcs.transport.ssh.DefaultSshClientFactory sshClients;
    private final SshSettings sshSettings;
    private final EventBus eventBus;
    private final Path tempDir;
    private final int threadCount;
    private final SettingsHolder settings;
    private final SecretValue secrets;
    private final Repository4 executor;
    private final Application application;
    private final WorkerPool workerPool;

    public RemoteCommandResolver(@NotNull com.miratra.dvcs.transport.ssh.DefaultSshClientFactory sshClients, @NotNull SshSettings sshSettings, @NotNull EventBus eventBus,
                                 @NotNull Path tempDir, int threadCount, @NotNull SettingsHolder settings, @NotNull SecretValue secrets,
                                 @NotNull Repository4 executor, @NotNull Application application, @NotNull WorkerPool workerPool) {
        this.sshClients = sshClients;
        this.sshSettings = sshSettings;
        this.eventBus = eventBus;
        this.tempDir = tempDir;
        this.threadCount = threadCount;
        this.settings = settings;
        this.secrets = secrets;
        this.executor = executor;
        this.application = application;
        this.workerPool = workerPool;
    }

    @NotNull
    public com.miratra.dvcs.transport.ssh.DefaultSshClientFactory getSshClients() {
        return sshClients;
    }

    @NotNull
    public SshSettings getSshSettings() {
        return sshSettings;
    }

    @NotNull
    public Path getTempDir() {
        return tempDir;
    }
}
