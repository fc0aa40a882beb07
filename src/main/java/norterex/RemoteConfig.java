package norterex;

import java.net.URISyntaxException;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration of one remote of a Git repository ([remote "name"]): its URLs and fetch and
 * push ref specs, as JGit reads and writes it.
 */
public class RemoteConfig extends org.eclipse.jgit.transport.RemoteConfig {
    public RemoteConfig(@NotNull Config config, @NotNull String remoteName) throws URISyntaxException {
        super(config, remoteName);
    }

    /**
     * The remote's (first) URL, null when it has none.
     */
    @Nullable
    public RemoteUri getUrl() {
        return getURIs().isEmpty() ? null : RemoteUri.parse(getURIs().get(0).toString());
    }
}
