package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the items of a view's tool bar to the acceptor; it runs again each time the tool bar is
 * rebuilt.
 */
@FunctionalInterface
public interface ItemVisitor {

    void build(@NotNull TargetAcceptor acceptor);
}
