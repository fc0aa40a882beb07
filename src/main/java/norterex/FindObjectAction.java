package norterex;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The quick search dialog of Find Object: lists the refs and commits that match the entered text,
 * in the order they were found or by name, and opens the chosen one through its owner.
 */
public final class FindObjectAction extends QuickSearchDialog {
    @NotNull
    final FindObjectBase owner;

    FindObjectAction(@NotNull FindObjectBase owner, @NotNull String key, @NotNull String title, @NotNull String hint,
                     @NotNull MatchCallback history, @NotNull DialogParent parent) {
        super(key, title, hint, history, parent);
        this.owner = owner;
    }

    /**
     * The Find Object action of a log window.
     */
    @NotNull
    public static ActionBase create(@NotNull Commit2 graphPanel, @NotNull CommitReveal reveal, @NotNull GraphController graphFrame,
                                    @Nullable StatusActions actions, @NotNull RepoView view) {
        return FindObjectBase.create(graphPanel, reveal, graphFrame, actions, view);
    }

    /**
     * Renders each result row.
     */
    @NotNull
    ItemProcessor<FindObjectItem> createRenderer() {
        return new RefItemHandler(this);
    }

    /**
     * Orders results by the position they were found at; items found later come last.
     */
    @NotNull
    Comparator<FindObjectItem> createFoundOrder(@NotNull List<FindObjectItem> found) {
        final Map<Object, Integer> index = new HashMap<>();
        for (FindObjectItem item : found) {
            index.putIfAbsent(item.orderKey, index.size());
        }
        return new IndexSortKey(this, index);
    }

    @NotNull
    Comparator<FindObjectItem> createNameOrder() {
        return new TextSortKey(this);
    }

    /**
     * Opens the chosen result: a ref in its repository, a commit in its log.
     */
    void open(@NotNull FindObjectItem item) {
        if (item.ref != null) {
            owner.openWorkTreeItem(item.ref, item.repository);
        }
    }
}
