/*
 * Fills the environment of Git processes so that Git runs its SSH connections through the
 * application's "smartssh" script. Git is told to treat that script as a plain ssh variant, and
 * the requesting SSH id travels along so the script can identify the session.
 */
package norterex;

import java.util.Map;

import com.miratra.dvcs.transport.ssh.SshConfig;
import com.miratra.dvcs.transport.ssh.SshEnvironmentBase;
import com.miratra.sc.application.Application;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SmartSshEnvironmentHook extends SshEnvironmentBase {
    private final Application context;

    public SmartSshEnvironmentHook(@NotNull Application context, @NotNull SshConfig sshConfig, @NotNull NodeListener listener, @NotNull CredentialRegistry credentials, @Nullable DialogParent interaction) {
        super(sshConfig, listener, credentials, interaction);
        this.context = context;
    }

    @Override
    protected void fillSshEnvironment(String sshId, @NotNull Map<String, String> env) {
        // The application entries go in first, so the three keys below win over any same-named key
        // this call adds.
        putApplicationEnvironment(this.context, env);
        env.put("GIT_SSH", getScriptPath("smartssh"));
        env.put("GIT_SSH_VARIANT", "ssh");
        // The id is handed to the script only through this variable; it is not passed as a
        // command-line argument.
        env.put("norterex_intern_sshId", sshId);
    }

    /**
     * Adds no Git configuration entries; all settings travel through the environment.
     */
    @Override
    public void collectConfig(@NotNull Map<String, Object> config) {
    }
}
