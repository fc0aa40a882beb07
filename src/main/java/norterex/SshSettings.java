package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of the built-in SSH client: the private key to use by default and the host key
 * algorithms to offer, in order of preference.
 */
public final class SshSettings {
    @NotNull
    private final Config2 config;

    public SshSettings(@NotNull Config2 config) {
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
}
