package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the connection provider of a hosting service, with certificate prompts parented to the
 * given dialog (none without a parent).
 */
public interface ServiceContext {
    @NotNull
    ConnectionProvider createConnection(@Nullable DialogParent parent);
}
