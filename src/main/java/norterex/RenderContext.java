package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives a painter access to the other items being rendered together with it.
 */
public interface RenderContext {

    @Nullable
    Paintable getItem(Class type);

    @NotNull
    List<Paintable> getItems();

    /** How deep the node lies in the tree: 0 for a node without parent. */
    int getPosition();
}
