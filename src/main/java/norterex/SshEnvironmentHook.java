/*
 * Prepares the environment of Git processes so that SSH goes through the application's helper
 * scripts. It keeps the user's own client command under GIT_SSH_orig and picks a plink helper when
 * that command is plink on Windows. On macOS, when the user has no askpass of their own, it only
 * sets the bundled askpass script and leaves GIT_SSH alone. The remaining GitProcessOptions hooks
 * do nothing, and the options report themselves as non-interactive.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.miratra.q.io.PathUtils;
import com.miratra.q.io.ProcessEnvironment;
import com.miratra.sc.application.Application;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SshEnvironmentHook implements GitProcessOptions {
    private final Application context;

    public SshEnvironmentHook(@NotNull Application context) {
        this.context = context;
    }

    @Override
    public void applyTo(@NotNull Map<String, String> env) {
        SshEnvironment.addApplicationEnvironment(this.context, env);
        // On macOS the bundled askpass helper is used unless the user has configured one.
        if (UiPlatform.isMacOS()) {
            Path homePath = this.context.getAppDirectory();
            // The check reads this process's own environment, not the map being filled. If the
            // application directory is unknown, the code falls through to the GIT_SSH setup below.
            if (homePath != null && System.getenv("SSH_ASKPASS") == null) {
                env.put("SSH_ASKPASS", PathUtils.pathToString(homePath.resolve("Contents/Resources/ssh-askpass.sh")));
                // Returning here skips GIT_SSH and GIT_SSH_orig entirely for this macOS case.
                return;
            }
        }

        // Also read from this process's environment. An unset variable counts as a plain "ssh"
        // command.
        String gitSshCommand = System.getenv("GIT_SSH");
        if (gitSshCommand == null) {
            gitSshCommand = "ssh";
        }

        // The user's command is saved under GIT_SSH_orig before GIT_SSH is replaced with a helper
        // path.
        env.put("GIT_SSH_orig", gitSshCommand);
        // For example, GIT_SSH set to a full path ending in PLINK.EXE on Windows gives the file
        // name "plink.exe" after lowercasing, so the plink helper is chosen.
        if (this.isPlinkClient(gitSshCommand)) {
            env.put("GIT_SSH", SshEnvironment.getHelperScript("plink"));
        } else {
            env.put("GIT_SSH", SshEnvironment.getHelperScript("ssh"));
        }

    }

    @Override
    public void collectConfig(@NotNull Map<String, Object> config) {
        // Git is told the plink variant only when the user's GIT_SSH is plink. Otherwise no entry
        // is added and Git keeps its own default.
        if (this.isPlinkClient(System.getenv("GIT_SSH"))) {
            config.put("ssh.variant", "plink");
        }

    }

    @Override
    public void prepareCommand(@NotNull GitCommand job) {
    }

    @Override
    @NotNull
    public ProgressMonitor wrapMonitor(@NotNull ProgressMonitor monitor) {
        return monitor;
    }

    @Override
    public void adjustCleanupCommand(@NotNull List<String> cleanupCommand, Path workingDir, @NotNull ProcessEnvironment env) {
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Returns true only on Windows for a command whose last path element is "plink" or
     * "plink.exe", ignoring case and directories. It returns false for null input and for a
     * command that does not parse as a path. "tortoiseplink.exe" does not match.
     */
    private boolean isPlinkClient(@Nullable String sshCommand) {
        if (sshCommand != null && UiPlatform.isWindows()) {
            Path cmdPath = PathUtils.parsePath(sshCommand);
            if (cmdPath == null) {
                return false;
            } else {
                Path cmdFileName = cmdPath.getFileName();
                if (cmdFileName == null) {
                    return false;
                } else {
                    String cmdFileNameString = cmdFileName.toString();
                    if (cmdFileNameString == null) {
                        return false;
                    } else {
                        String cmdLCFileName = cmdFileNameString.toLowerCase(Locale.ROOT);
                        return cmdLCFileName.equals("plink") || cmdLCFileName.equals("plink.exe");
                    }
                }
            }
        } else {
            return false;
        }
    }
}
