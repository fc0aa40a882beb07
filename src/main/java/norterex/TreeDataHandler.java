/*
 * Supplies the tree's data for one input type. populate fills a tree node from the input, given a
 * sort order and the checked refs. load receives the preferences, the refresher and a tooltip
 * callback. The other methods report a group's visibility, merge remote and local ref lists, pick
 * a branch for a set of refs and find the context-menu target. BranchView builds its
 * ViewController from one of these.
 */
package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TreeDataHandler<T> {

    void populate(@NotNull T input,
                  @NotNull PaintableTreeNode node,
                  @NotNull SortOrder sortOrder,
                  @NotNull Set<BranchTreeRef> checkedRefs);

    boolean isVisible(@NotNull BranchTreeGroup branch);

    @NotNull
    Set<BranchTreeRef> mergeRefs(@NotNull List<BranchTreeRef> remoteRefs,
                        @NotNull List<BranchTreeRef> localRefs,
                        @NotNull Set<BranchTreeRef> markedRefs,
                        @NotNull Set<BranchTreeRef> excludedRefs);

    @Nullable
    BranchTreeGroup pickBranch(@NotNull Set<BranchTreeRef> refNames);

    @Nullable
    Comparator getComparator();

    void load(@NotNull Preferences refModel,
              @NotNull ViewRefresher viewState,
              @NotNull BiConsumer<BranchTreeRef, String> toolTipBuilder);

    @Nullable
    ContextMenuBuilder findTarget(@NotNull ActionMap ctx);

}
