package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An item of a ref list (a ref label, a group of refs or a placeholder), which a color theme
 * picks the color of.
 */
public interface StyleKey {
    boolean isEmpty();

    boolean isLeaf();

    @Nullable
    ItemInfo getChild();

    boolean isSelectable();

    @NotNull
    String getLabel();

    @NotNull
    String getSortKey();

    void render(@NotNull Renderer renderer);

    /** True for the item of the current (checked out) ref; plain items are not. */
    default boolean isActive() {
        return false;
    }
}
