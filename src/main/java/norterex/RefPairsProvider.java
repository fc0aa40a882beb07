package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the ref pairs shown for a node of the tree.
 */
public interface RefPairsProvider {

    @NotNull
    List createRefPairs(@NotNull TreeNodeBase node);
}
