package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of the built-in SSH client: the private key to use by default and the host key
 * algorithms to offer, in order of preference.
 */
public final class SshSettings {
    @NotNull
    private final SettingsNode config;

    public SshSettings(@NotNull SettingsNode config) {
        this.config = config;
    }

    /** The private key for hosts without stored credentials; null to look for ~/.ssh keys. */
    @Nullable
    public Path getPrivateKey() {
        return PartWriter.readPath("privateKey", config);
    }

    /** The host key algorithms to offer; empty for the library's defaults. */
    @NotNull
    public List<String> getHostKeyAlgorithms() {
        return PartWriter.read("hostKeyAlgorithms", new ArrayList<>(), config);
    }

    /** Whether remote commands use the built-in SSH client instead of the system's ssh. */
    public boolean isBuiltInSshEnabled() {
        return config.getBoolean("builtIn", true);
    }

    public void setBuiltInSshEnabled(boolean enabled) {
        config.putBoolean("builtIn", enabled);
    }

    /** Whether Git's credential prompts are answered by the application (askpass). */
    public boolean isAskPassEnabled() {
        return config.getBoolean("askPass", true);
    }

    /** Whether the credential helpers configured for Git stay in use. */
    public boolean isCredentialHelperEnabled() {
        return config.getBoolean("credentialHelper", true);
    }

    /** Whether prompts of a remote process may be shown while it runs. */
    public boolean isPromptEnabled() {
        return config.getBoolean("prompt", true);
    }

    /** Seconds a remote process may stay silent before it counts as hanging; 0 waits forever. */
    public int getTimeoutSeconds() {
        return config.getInt("timeout", 0);
    }

    /** Extra environment variables for remote processes, from the "environment" node. */
    @NotNull
    public Map<String, String> getEnvironment() {
        final Map<String, String> environment = new LinkedHashMap<>();
        final SettingsNode node = config.getSection("environment");
        // The keys of a settings node are read while holding the settings' lock.
        node.runRead(() -> {
            for (Object key : node.keys()) {
                final String value = node.getString((String) key, null);
                if (value != null) {
                    environment.put((String) key, value);
                }
            }
            return null;
        });
        return environment;
    }
}
