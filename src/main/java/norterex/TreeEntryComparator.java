/*
 * Orders tree entries by path, with null first and non-file entries compared as if their path
 * ended in a slash.
 */
package norterex;

import java.util.Comparator;

class TreeEntryComparator implements Comparator {

    public int compareEntries(GitTreeEntry ta, GitTreeEntry tb) {
        // The same reference, including two nulls, compares equal; a single null sorts first.
        if (ta == tb)
            return 0;

        if (ta == null)
            return -1;

        if (tb == null)
            return 1;

        EntryType pna = ta.getFileMode();
        EntryType pnb = tb.getFileMode();
        // non-file entries sort as if their path ended with a slash
        String aValue = pna.isFile() ? ta.getPath() : ta.getPath() + "/";
        String bValue = pnb.isFile() ? tb.getPath() : tb.getPath() + "/";
        // Example: the directory "a" becomes "a/", and "a.txt" sorts before it because '.' is
        // below '/'; compared as plain paths, "a" would come first.
        return aValue.compareTo(bValue);
    }

    @Override
    public int compare(Object a, Object b) {
        // Arguments that are not GitTreeEntry instances fail the cast with ClassCastException.
        return compareEntries((GitTreeEntry) a, (GitTreeEntry) b);
    }
}
