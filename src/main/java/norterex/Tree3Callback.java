package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Called for each node of a tree walk with the node's entries and child links; the result says how
 * the walk goes on. With preAndPostOrder a node is visited again after its children.
 */
public interface Tree3Callback {
    VisitResult visit(RepoPath key, @Nullable Object node, @Nullable Object parent, List entries,
                      Collection children, TraversalOrder order);
}
