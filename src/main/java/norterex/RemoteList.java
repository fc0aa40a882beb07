package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The remote repositories of a repository, in configuration order.
 */
public final class RemoteList {

    private final List<RemoteTarget> entries;

    public RemoteList(@NotNull List<RemoteTarget> entries) {
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    @NotNull
    public List<RemoteTarget> getEntries() {
        return entries;
    }

    /**
     * The remote of the name, null when there is none.
     */
    @Nullable
    public RemoteTarget findRemote(@NotNull String name) {
        for (RemoteTarget entry : entries) {
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }
}
