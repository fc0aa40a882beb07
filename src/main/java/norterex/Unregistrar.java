package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes actions of a closed window out of the places they were registered in.
 */
public interface Unregistrar {
    void unregister(@NotNull ActionBase action);
}
