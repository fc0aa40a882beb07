/*
 * Builds the process options used to run Git commands. Local commands get the shared local
 * options, while remote ones get an SSH environment hook, an ask-pass handler and timeout
 * settings. Either result is wrapped so the environment configuration from the shared settings is
 * applied as well. The factory keeps its settings, credential registry and dialog parent for every
 * call, and the background flag decides whether a prompt handler is passed on.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.norterex.transport.askpass.AskPassTransport;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteCommandFactory
        implements ProcessOptionsFactory {
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.executable.remoteCmd");
    private final CredentialRegistry credentialRegistry;
    private final boolean background;
    private final GitExecutableSetting gitExecutable;
    private final HostingProviders environment;
    final RemoteSettings settings;
    private final DialogParent processTracker;

    public static ProcessOptionsFactory create(boolean background,
                                               @NotNull CredentialRegistry credentialRegistry,
                                               @NotNull GitExecutableSetting gitExecutable,
                                               @NotNull HostingProviders environment,
                                               @NotNull RemoteSettings settings,
                                               @NotNull DialogParent processTracker) {
        // The constructor takes environment before gitExecutable, the reverse of the order in
        // create.
        return new RemoteCommandFactory(background, credentialRegistry, environment, gitExecutable, settings, processTracker);
    }

    private RemoteCommandFactory(boolean background,
                                 @NotNull CredentialRegistry credentialRegistry,
                                 @NotNull HostingProviders environment,
                                 @NotNull GitExecutableSetting gitExecutable,
                                 @NotNull RemoteSettings settings,
                                 @NotNull DialogParent processTracker) {
        this.environment = environment;
        this.settings = settings;
        this.credentialRegistry = credentialRegistry;
        this.background = background;
        this.gitExecutable = gitExecutable;
        this.processTracker = processTracker;
    }

    @Override
    public GitProcessOptions createOptions(@NotNull Path repoRoot, boolean remote, @Nullable String label) {
        // A label is only meaningful for remote commands, so a local call must pass null.
        Assertions.assertTrue(remote || label == null);
        GitProcessOptions process = LocalProcessOptions.INSTANCE;
        if (remote) {
            PromptHandler tracker = new PromptHandler(processTracker);
            // A background factory passes null here, so the SSH hook, ask-pass handler and remote
            // options all get no prompt handler.
            PromptHandler trackerOrNull = background ? null : tracker;
            GitProcessOptions hook;
            // The built-in client receives the key and host-key configuration plus the credential
            // registry for lookups, while the system client gets only the SSH configuration.
            if (settings.isBuiltInSshEnabled()) {
                log.trace("Using built-in SSH client");
                SmartSshEnvironmentHook smartSsh = new SmartSshEnvironmentHook(settings.getSshConfiguration(),
                        settings.getKeyConfiguration(),
                        settings.getHostKeyConfiguration(),
                        credentialRegistry,
                        trackerOrNull);
                smartSsh.setClients(settings.getSshClients(), settings.getSshSettings());
                hook = smartSsh;
            } else {
                log.trace("Using system SSH client");
                hook = new SshEnvironmentHook(settings.getSshConfiguration());
            }

            // PATH is built from the configured Git executable, and the progress prompt handler is
            // always tied to the process tracker, whatever the background flag says.
            AskPassHandler askPass = AskPassTransport.create(repoRoot,
                    label,
                    settings.getAskPassConfiguration(),
                    credentialRegistry,
                    environment,
                    CgGitExecutable.buildPathVariable(gitExecutable.getExecutable()),
                    settings.getSshConfiguration(),
                    settings.getCredentialHelperConfiguration(),
                    new ProgressPromptHandler(settings.getPromptConfiguration(), processTracker),
                    trackerOrNull);
            // A background factory gets a null dialog parent when this setting is true; the
            // setting defaults to Environment.isDevelopment(), and foreground factories always
            // keep the tracker.
            DialogParent dialogParent = background && Settings.getBoolean("executable.silentlyKillHangingBackgroundProcess", Environment.isDevelopment()) ? null : processTracker;
            process = new RemoteProcessOptions(hook,
                    askPass,
                    settings.getTimeoutConfiguration(),
                    trackerOrNull,
                    dialogParent);
        }

        // Local and remote options are both wrapped, so the ask-pass environment setup runs for
        // every command.
        return new RemoteCommandWrapper(this, process);
    }
}
