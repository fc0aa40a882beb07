/*
 * Orders map entries by their String keys: when PathUtils.isPrefixPath finds one key a prefix path
 * of the other, that alone fixes the order; otherwise the keys compare lexically.
 */
package norterex;

import java.util.Comparator;
import java.util.Map;

class EntryKeyComparator implements Comparator {
    final SvnUpdateEditor owner;

    EntryKeyComparator(SvnUpdateEditor owner2) {
        owner = owner2;
    }


    public int compareEntries(Map.Entry e1, Map.Entry e2) {
        String f1 = (String) e1.getKey();
        String f2 = (String) e2.getKey();
        // Both prefix checks run before compareTo so that nesting between keys overrides lexical
        // order.
        if (PathUtils.isPrefixPath(f1, f2, true)) {
            return 1;
        }
        if (PathUtils.isPrefixPath(f2, f1, true)) {
            return -1;
        }
        return f1.compareTo(f2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareEntries((Map.Entry) o1, (Map.Entry) o2);
    }
}
