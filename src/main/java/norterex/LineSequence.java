/*
 * Holds the line arrays of the two sides of a comparison as given; the getters return those same
 * arrays, so changes made through them show in this object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of the two sides of a comparison.
 */
public final class LineSequence {

    @NotNull
    private final String[] first;
    @NotNull
    private final String[] second;

    public LineSequence(@NotNull String[] first, @NotNull String[] second) {
        this.first = first;
        this.second = second;
    }

    @NotNull
    public String[] getFirst() {
        return first;
    }

    @NotNull
    public String[] getSecond() {
        return second;
    }

    public int getFirstSize() {
        return first.length;
    }

    public int getSecondSize() {
        return second.length;
    }
}
