package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a node cache while it is locked.
 */
@FunctionalInterface
public interface QueryAction {

    void perform(@NotNull NodeAccess access) throws IOException;
}
