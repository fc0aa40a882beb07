package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries out commands of the running application, such as "open" with an encoded request; it
 * is called on any thread.
 */
public interface Dispatcher {

    void dispatch(@NotNull String command, @Nullable String argument);
}
