package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the nodes of a graph walk; returning false stops the walk.
 */
interface NodeVisitor<T> {

    boolean visit(@NotNull T node, ChangeLink[] links, @NotNull List parents, boolean newObject);
}
