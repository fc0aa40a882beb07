package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The id this program stores for a remote in its config entry; compared by value.
 */
public final class NorteRexId {
    private final String value;

    public NorteRexId(@NotNull String value) {
        this.value = value;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NorteRexId && value.equals(((NorteRexId) obj).value);
    }

    @Override
    public String toString() {
        return value;
    }
}
