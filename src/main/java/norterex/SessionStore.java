package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The session of a repository tab; it hands out named registrations that the tab releases when
 * it closes.
 */
public interface SessionStore {

    @NotNull
    Callback2 getCallback(@NotNull String name);
}
