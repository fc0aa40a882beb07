package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Paints the label, icon and style of the elements of a tree.
 */
public interface TreeLabelSource {

    void fillIcon(Object element, Renderer renderer);

    void fillLabel(Object element, TreeItemCell cell, Renderer renderer);

    /** The style of the element's row, null for the tree's default. */
    @Nullable
    StyleInfo createImage(Object element, TreeItemCell cell);
}
