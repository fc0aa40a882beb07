/*
 * Carries a remote's name as a NameSource, comparing and hashing by that name only.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The name of a remote of the repository, e.g. "origin".
 */
public final class RemoteRefName implements NameSource {

    @NotNull
    private final String name;

    public RemoteRefName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Only another RemoteRefName can be equal; a RemoteName with the same text is not.
        return o instanceof RemoteRefName && name.equals(((RemoteRefName) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
