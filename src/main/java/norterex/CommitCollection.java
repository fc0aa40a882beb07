/*
 * Holds a copied list of selected commit pairs. It exposes that list read-only, reports its size
 * and emptiness, and flattens the pairs into a data source collection with one or two sources per
 * pair.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CommitCollection {

    public static final CommitCollection EMPTY = new CommitCollection(Collections.emptyList());

    private final List items;

    protected CommitCollection(Collection items) {
        // Copies the given items, so later changes to the caller's collection do not alter this
        // selection.
        this.items = new ArrayList(items);
    }

    @Override
    public String toString() {
        return "file count: " + items.size();
    }

    public List getSelectedItems() {
        return Collections.unmodifiableList(items);
    }

    public boolean isSelectionEmpty() {
        return items.isEmpty();
    }

    public int getSelectedCount() {
        return items.size();
    }

    public DataSourceCollection getSelectedFiles() {
        DataSourceCollection result = new DataSourceCollection();
        for (Object f : items) {
            // Every item must be a CommitPair, or this cast throws ClassCastException; a pair
            // without a second source contributes one entry, otherwise two.
            CommitPair pair = (CommitPair) f;
            result.addAll(pair.asList());
        }
        return result;
    }
}
