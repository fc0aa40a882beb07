/*
 * Final merge root class whose constructor takes the tree settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MergeRoot extends MergeRootBase {
    public MergeRoot(@NotNull MergeTreeSettings settings) {
    }
}
