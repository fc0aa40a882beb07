package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the lane builder needs of the nodes of a graph: the drawn element, the children and the
 * key the nodes are ordered by.
 */
public interface NodeFunctions {
    @NotNull
    GraphElement getElement(Object node);

    List getChildren(Object node);

    Long getSortKey(Object node);
}
