/*
 * Category node of the branches tree: it holds a name, a fixed count, an optional sort order and
 * an ordered list of child groups, and paints itself as a text label. The label is bold while the
 * bold-category setting is on. It ends with the index stored by setIndex in parentheses when that
 * index is positive. setChildren replaces all children at once, and getChildren hands them out
 * read-only.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchCategory implements BranchTreeGroup {

    /**
     * Read once, when the class is initialised, so later changes to the setting do not reach
     * labels drawn afterwards.
     */
    private static final boolean showBoldCategory = new @QPropDescB(key = "branches.showCategoryBold", def = true, desc = "This defines whether the category nodes in the Branches view are shown in bold.") BoldCategoryProp()
        .getValue();


    private final List<BranchTreeGroup> children = new ArrayList<>();
    private final String name;
    private final int count;
    private final SortOrder sortOrder;
    /**
     * Written by setIndex and used only for the label suffix; it is separate from count, which
     * getIndex returns.
     */
    private int sortIndex;


    public BranchCategory(String name, int count, @Nullable SortOrder sortOrder) {
        this.name = name;
        this.count = count;
        this.sortOrder = sortOrder;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final int getIndex() {
        // Returns the count from the constructor, not the sortIndex stored by setIndex.
        return count;
    }

    @Nullable
    @Override
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    @Override
    public final String toString() {
        return name;
    }

    @Nullable
    @Override
    public EventHandler getHandler(@NotNull CompositeEventHandler compositeHandler) {
        // Categories supply no event handler of their own.
        return null;
    }

    @Override
    public void paint(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
        // Passes sortIndex, so the number in parentheses comes from setIndex and not from count.
        renderLabel(this, sortIndex, renderer);
    }

    @Override
    public void paintOverlay(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
    }

    @Override
    public final String getKey() {
        return name;
    }

    @Override
    public final void setIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Static so that other groups can use the same label style; bold is switched off after the
     * name, so the suffix is plain. Example: name "Local" with sortIndex 3 gives "Local (3)",
     * while sortIndex 0 gives just "Local".
     */
    public static void renderLabel(@NotNull BranchTreeGroup category, int sortIndex, @NotNull Renderer renderer) {
        if (showBoldCategory) {
            renderer.setBold(true);
        }
        renderer.append(category.getName());
        if (showBoldCategory) {
            renderer.setBold(false);
        }
        if (sortIndex > 0) {
            renderer.append(" (");
            renderer.append(String.valueOf(sortIndex));
            renderer.append(")");
        }
    }

    @NotNull
    public List<BranchTreeGroup> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void setChildren(@NotNull List<BranchTreeGroup> newChildren) {
        // Detects duplicates by comparing the list size with the size of a HashSet built from it;
        // the check runs before clear, so the current children stay in place until it has passed.
        Assertions.assertTrue(new HashSet<>(newChildren).size() == newChildren.size());
        children.clear();
        children.addAll(newChildren);
    }

}
