package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote repository a push or pull can go to: its name and location.
 */
public final class RemoteTarget {

    @NotNull
    private final String name;
    @NotNull
    private final RemoteUri uri;

    public RemoteTarget(@NotNull String name, @NotNull RemoteUri uri) {
        this.name = name;
        this.uri = uri;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public RemoteUri getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return name;
    }
}
