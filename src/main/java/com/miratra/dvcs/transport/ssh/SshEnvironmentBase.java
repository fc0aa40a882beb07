package com.miratra.dvcs.transport.ssh;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.miratra.sc.application.Application;
import norterex.DialogParent;
import norterex.ExecutionStatus;
import norterex.CredentialRegistry;
import norterex.NodeListener;
import norterex.GitProcessOptions;
import norterex.SshEnvironment;
import norterex.SshSettings;
import norterex.WrappedException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets Git run its SSH connections through the application's built-in SSH client: each Git
 * process gets an id under which the helper it starts finds the SSH configuration, the listener
 * for host key questions, the credentials (keys and passphrases) and the window to ask in.
 */
public abstract class SshEnvironmentBase implements GitProcessOptions {

    private static final Map<String, SshEnvironmentBase> active = new ConcurrentHashMap<>();

    @NotNull
    private final SshConfig sshConfig;
    @NotNull
    private final NodeListener listener;
    @NotNull
    private final CredentialRegistry credentials;
    @Nullable
    private final DialogParent interaction;
    @Nullable
    private String sshId;
    @Nullable
    private DefaultSshClientFactory clients;
    @Nullable
    private SshSettings sshSettings;

    protected SshEnvironmentBase(@NotNull SshConfig sshConfig, @NotNull NodeListener listener, @NotNull CredentialRegistry credentials,
                                 @Nullable DialogParent interaction) {
        this.sshConfig = sshConfig;
        this.listener = listener;
        this.credentials = credentials;
        this.interaction = interaction;
    }

    /**
     * The environment of the process whose helper connects with the given id.
     */
    @Nullable
    public static SshEnvironmentBase lookup(@NotNull String sshId) {
        return active.get(sshId);
    }

    @Override
    public final void applyTo(@NotNull Map<String, String> environment) {
        if (sshId == null) {
            sshId = UUID.randomUUID().toString();
            active.put(sshId, this);
        }
        try {
            environment.put("norterex_intern_sshPort", String.valueOf(SshBridge.getPort()));
        } catch (IOException e) {
            throw new WrappedException(e);
        }
        fillSshEnvironment(sshId, environment);
    }

    /**
     * Sets the variables that make Git use the helper for the connection with the id.
     */
    protected abstract void fillSshEnvironment(String sshId, @NotNull Map<String, String> env);

    @Override
    public void collectConfig(@NotNull Map<String, Object> config) {
    }

    @Override
    public void finish(@NotNull ExecutionStatus status) {
        if (sshId != null) {
            active.remove(sshId);
            sshId = null;
        }
    }

    /**
     * The SSH clients and their settings the connections of the process are opened with.
     */
    public void setClients(@NotNull DefaultSshClientFactory clients, @NotNull SshSettings sshSettings) {
        this.clients = clients;
        this.sshSettings = sshSettings;
    }

    @Nullable
    public DefaultSshClientFactory getClients() {
        return clients;
    }

    @Nullable
    public SshSettings getSshSettings() {
        return sshSettings;
    }

    @NotNull
    public SshConfig getSshConfig() {
        return sshConfig;
    }

    @NotNull
    public NodeListener getListener() {
        return listener;
    }

    @NotNull
    public CredentialRegistry getCredentials() {
        return credentials;
    }

    @Nullable
    public DialogParent getInteraction() {
        return interaction;
    }

    protected static void putApplicationEnvironment(@NotNull Application application, @NotNull Map<String, String> env) {
        SshEnvironment.addApplicationEnvironment(application, env);
    }

    @NotNull
    protected static String getScriptPath(@NotNull String name) {
        return SshEnvironment.getHelperScript(name);
    }
}
