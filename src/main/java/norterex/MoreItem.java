/*
 * Placeholder entry labelled "<More>" that is never empty, never a leaf and not selectable, with
 * no child and a render method that draws nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MoreItem implements StyleKey {
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    @Nullable
    public ItemInfo getChild() {
        return null;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    @NotNull
    public String getLabel() {
        return "<More>";
    }

    @NotNull
    @Override
    public String getSortKey() {
        // Prefixing U+FFFF places this key after labels that start with ordinary characters under
        // plain string ordering.
        return "\uFFFF" + getLabel();
    }

    @Override
    public void render(@NotNull Renderer p_renderer) {
        // p_renderer cannot be null
    }
}
