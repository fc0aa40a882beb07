/*
 * Yields ever longer prefixes of a path, cut at each '/' within a range; when the range is
 * inclusive, the prefix up to the range end comes last.
 */
package norterex;

import java.util.Iterator;

class PathSegmentIterator implements Iterator {
    final PathRange path;
    private int start;
    private int end;

    PathSegmentIterator(PathRange range) {
        this.path = range;
        this.start = this.path.start;
        this.end = this.path.start;
    }

    @Override
    public boolean hasNext() {
        return this.start < this.path.end || this.path.inclusive && this.start == this.path.end;
    }

    /**
     * Example: path a/b/c with range 0..5 and inclusive set yields "", "a", "a/b", then "a/b/c";
     * without inclusive, the last one is not produced.
     */
    public String nextSegment() {
        String segment = this.path.path.substring(0, this.start);
        ++this.end;

        while(this.end < this.path.end && this.path.path.charAt(this.end) != '/') {
            ++this.end;
        }

        this.start = this.end;
        return segment;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
        return this.nextSegment();
    }
}
