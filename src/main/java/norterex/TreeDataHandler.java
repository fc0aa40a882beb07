package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the content and behaviour of the branch tree to the view controller.
 */
public interface TreeDataHandler<T> {

    void populate(@NotNull T input,
                  @NotNull TreeNode3 node,
                  @NotNull SortOrder sortOrder,
                  @NotNull Set<Ref2> checkedRefs);

    boolean isVisible(@NotNull Branch2 branch);

    /**
     * Combines the remote and local refs, taking the marked and excluded sets into account.
     */
    @NotNull
    Set<Ref2> mergeRefs(@NotNull List<Ref2> remoteRefs,
                        @NotNull List<Ref2> localRefs,
                        @NotNull Set<Ref2> markedRefs,
                        @NotNull Set<Ref2> excludedRefs);

    @Nullable
    Branch2 pickBranch(@NotNull Set<Ref2> refNames);

    /**
     * Uses a raw type and may be null.
     */
    @Nullable
    Comparator getComparator();

    void load(@NotNull Preferences refModel,
              @NotNull ViewRefresher viewState,
              @NotNull BiConsumer<Ref2, String> toolTipBuilder);

    @Nullable
    ContextMenuBuilder findTarget(@NotNull ActionMap ctx);

}
