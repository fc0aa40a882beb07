/*
 * Value type for a half-open span of offsets, compared by its two bounds and usable as a hash key.
 */
package norterex;

/**
 * A range of text offsets, from start (inclusive) to end (exclusive).
 */
public final class TextRange {
    private final int start;
    private final int end;

    public TextRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Builds a range from a length: of(3, 4) is [3, 7).
     */
    public static TextRange of(int start, int length) {
        return new TextRange(start, start + length);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getLength() {
        return end - start;
    }

    public boolean contains(int offset) {
        // The end is exclusive, so [3, 7) contains 3 through 6 and an empty range contains no
        // offset.
        return start <= offset && offset < end;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TextRange && ((TextRange) obj).start == start && ((TextRange) obj).end == end;
    }

    @Override
    public int hashCode() {
        // Uses both bounds, so ranges that are equal always hash alike.
        return start * 31 + end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
