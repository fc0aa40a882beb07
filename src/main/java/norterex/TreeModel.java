package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The graph of a log view: its root node, whose ref nodes the log shows, together with the
 * fields its search looks at.
 */
public class TreeModel {
    /** The fields the log's search looks at. */
    @NotNull
    private final ModelView searchFields;
    @NotNull
    private final TreeNode4 rootNode;

    public TreeModel(@NotNull ModelView searchFields, @NotNull TreeNode4 rootNode) {
        this.searchFields = searchFields;
        this.rootNode = rootNode;
    }

    @NotNull
    public TreeNode4 getRootNode() {
        return rootNode;
    }

    /** The ref nodes directly below the root, in their order. */
    @NotNull
    public Collection getRefs() {
        final List refs = new ArrayList();
        for (Object child : rootNode.getChildren()) {
            if (child instanceof CommitRef) {
                refs.add(child);
            }
        }
        return refs;
    }
}
