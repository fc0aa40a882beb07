package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree group for one local branch; the node is kept across rebuilds while its branch data is
 * replaced.
 */
public final class LocalBranchNode implements BranchTreeGroup {
    @NotNull
    private LocalBranchData data;
    private int index;

    public LocalBranchNode(@NotNull LocalBranchData data) {
        this.data = data;
    }

    public void setData(@NotNull LocalBranchData data) {
        this.data = data;
    }

    /**
     * The branch name.
     */
    @NotNull
    public String getValue() {
        return data.getName();
    }

    @Override
    public String getName() {
        return data.getName();
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int value) {
        this.index = value;
    }

    /**
     * No own order, so the refs below follow the order of the view.
     */
    @Nullable
    @Override
    public SortOrder getSortOrder() {
        return null;
    }

    @Nullable
    @Override
    public EventHandler getHandler(@NotNull CompositeEventHandler compositeHandler) {
        return null;
    }

    @Override
    public void paint(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
        renderer.append(data.getName());
    }

    @Override
    public void paintOverlay(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
    }

    @Override
    public String getKey() {
        return "local-branch\0" + data.getName();
    }

    @Override
    public String toString() {
        return data.getName();
    }
}
