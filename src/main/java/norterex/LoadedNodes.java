package norterex;

import java.util.BitSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * What was read from a node cache file: the nodes sorted by id and, per node position, the
 * positions of its first and second parent (-1 for none), which nodes have more parents, and
 * those further parent positions by node position.
 */
final class LoadedNodes {

    @NotNull
    final NodeSet first;
    @NotNull
    final int[] second;
    @NotNull
    final int[] third;
    @NotNull
    final BitSet fourth;
    @NotNull
    final Map<Integer, int[]> fifth;

    LoadedNodes(@NotNull NodeSet nodes, @NotNull int[] parent1, @NotNull int[] parent2, @NotNull BitSet hasMoreParents,
                @NotNull Map<Integer, int[]> moreParents) {
        this.first = nodes;
        this.second = parent1;
        this.third = parent2;
        this.fourth = hasMoreParents;
        this.fifth = moreParents;
    }
}
