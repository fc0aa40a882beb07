/*
 * Abstract merge node that passes its root and state up to the base class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class MergeNode extends MergeNodeBase {
    protected MergeNode(@NotNull MergeRoot root, @NotNull MergeState state) {
        super(root, state);
    }
}
