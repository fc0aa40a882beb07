package norterex;

import java.util.Comparator;

/**
 * Orders found bug ids by their position in the text; of two spans starting at the same place the
 * longer one comes first, so the linker keeps it and skips the overlapping shorter one.
 */
final class BugIdComparator implements Comparator<BugIdMatch> {
    final BugIdLinker linker;

    BugIdComparator(BugIdLinker linker) {
        this.linker = linker;
    }

    @Override
    public int compare(BugIdMatch pair1, BugIdMatch pair2) {
        BugIdSpan span1 = pair1.second;
        BugIdSpan span2 = pair2.second;
        int result = Integer.compare(span1.getStart(), span2.getStart());
        if (result != 0) {
            return result;
        }
        result = Integer.compare(span2.getEnd(), span1.getEnd());
        if (result != 0) {
            return result;
        }
        result = span1.getBugId().compareTo(span2.getBugId());
        if (result != 0) {
            return result;
        }
        // Equal spans of two link definitions are both kept.
        return pair1.first.getName().compareTo(pair2.first.getName());
    }
}
