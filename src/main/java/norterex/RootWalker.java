package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Walks the nodes reached from a set of roots. The node cache hands it the nodes, the visitor
 * that walks a node's parents (e.g. rewriting shallow commits) and the highest topological index.
 */
@FunctionalInterface
public interface RootWalker {

    /** Gives nodes to a processor until it returns false. */
    @FunctionalInterface
    interface Nodes {
        void perform(@NotNull Processor processor);

        /** Gives each node with its commit to the task, until it wants no more. */
        default void perform(@NotNull RefCollectTask task) {
            perform(node -> task.visit(node, node.getCommitId()));
        }
    }

    @FunctionalInterface
    interface Processor {
        boolean process(@NotNull CacheNode node);
    }

    void walk(@NotNull Nodes nodes, @NotNull ParentWalker parents, int maxIndex) throws IOException;
}
