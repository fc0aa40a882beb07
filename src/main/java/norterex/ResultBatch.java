/*
 * Read-only batch of results: a list of ResultGroup items, a list of further loose items, a flag
 * saying more results exist, the TagGroupConfig used, and a map from GitRef to CommitId. allItems
 * flattens the groups' items and appends the loose ones. containsAllItems uses it to test one
 * batch's items against another's.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResultBatch {
    /**
     * Shared empty batch with no items, the more flag off, and the empty config.
     */
    public static final ResultBatch EMPTY = new ResultBatch(Collections.emptyList(), Collections.emptyList(), false, TagGroupConfig.empty, Collections.emptyMap());

    private final List items;
    private final List moreItems;
    private final boolean hasMore;
    private final TagGroupConfig scope;
    private final Map entries;

    public static List allItems(ResultBatch batch) {
        return (List) Stream.concat(
                ((Stream<ResultGroup>) batch.items.stream())
                        .map(group -> group.getItems())
                        .flatMap(Collection::stream),
                batch.moreItems.stream()
        ).collect(Collectors.toList());
    }

    public static boolean containsAllItems(ResultBatch base, ResultBatch certain) {
        // Equality-based subset test that ignores order and duplicates, so a certain batch with no
        // items is always contained.
        return allItems(base).containsAll(allItems(certain));
    }

    ResultBatch(List items, List moreItems, boolean hasMore, TagGroupConfig scope, Map entries) {
        // The lists are wrapped as unmodifiable views, so they can't be changed through this
        // batch, but changes made to the passed lists still show.
        this.items = Collections.unmodifiableList(items);
        this.moreItems = Collections.unmodifiableList(moreItems);
        this.hasMore = hasMore;
        this.scope = scope;
        this.entries = entries;
    }

    @Override
    public String toString() {
        // For example, two groups with more available print as "[g1, g2]!MORE".
        return items + (hasMore ? "!MORE" : "");
    }

    @NotNull
    public List getItems() {
        List result = this.items;
        if (result == null) {
            throwNullError(0);
        }

        return result;
    }

    @NotNull
    public List getMoreItems() {
        List result = this.moreItems;
        if (result == null) {
            throwNullError(1);
        }

        return result;
    }

    public boolean isMoreAvailable() {
        return this.hasMore;
    }

    public TagGroupConfig getScope() {
        return this.scope;
    }

    public int getItemCount() {
        // Counts the groups in items only, not the items inside them or the loose ones.
        return this.items.size();
    }

    @Nullable
    public CommitId findEntry(@NotNull GitRef name) {
        if (name == null) {
            throwNullError(2);
        }

        return (CommitId) this.entries.get(name);
    }

    /**
     * Index 2 builds its single argument, then falls through to the throw. Indexes 0 and 1 report
     * a null return as IllegalStateException, with no arguments.
     */
    private static void throwNullError(int index) {
        String format;
        switch(index) {
            case 2:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
            default:
                format = "@NotNull method must not return null";
        }

        Object[] args = new Object[index != 2 ? 0 : 1];
        switch(index) {
            case 2:
                args[0] = "0";
            default:
                String message = String.format(format, args);
                RuntimeException error;
                switch(index) {
                    case 2:
                        error = new IllegalArgumentException(message);
                        break;
                    default:
                        error = new IllegalStateException(message);
                }

                throw error;
        }
    }
}
