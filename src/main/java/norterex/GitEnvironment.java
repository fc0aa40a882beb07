package norterex;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Git commands of a repository context run with besides the executable: the stored
 * credentials, the process environment, the Subversion options, the proxy and the context they
 * are launched in (null for commands run as another user).
 */
public final class GitEnvironment {
    @NotNull
    private final CredentialSettings eventLog;
    @NotNull
    private final Map<String, String> environment;
    @NotNull
    private final SvnAuthCallback svnOptions;
    @NotNull
    private final ProxyConfig proxyConfig;
    @Nullable
    private final DialogParent launchContext;

    public GitEnvironment(@NotNull CredentialSettings eventLog, @NotNull Map<String, String> environment, @NotNull SvnAuthCallback svnOptions,
                          @NotNull ProxyConfig proxyConfig, @Nullable DialogParent launchContext) {
        this.eventLog = eventLog;
        this.environment = Collections.unmodifiableMap(environment);
        this.svnOptions = svnOptions;
        this.proxyConfig = proxyConfig;
        this.launchContext = launchContext;
    }

    @NotNull
    public CredentialSettings getEventLog() {
        return eventLog;
    }

    /** The variables set for each command. */
    @NotNull
    public Map<String, String> getEnvironment() {
        return environment;
    }

    @NotNull
    public SvnAuthCallback getSvnOptions() {
        return svnOptions;
    }

    @NotNull
    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    @Nullable
    public DialogParent getLaunchContext() {
        return launchContext;
    }
}
