package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names a remote by its URL, for commands that accept a configured remote name or a URL.
 */
public final class RemoteUriSpec implements NameSource {
    private final RemoteUri uri;

    public RemoteUriSpec(@NotNull RemoteUri uri) {
        this.uri = uri;
    }

    @Override
    @NotNull
    public String getName() {
        return uri.toString();
    }

    @Override
    public String toString() {
        return getName();
    }
}
