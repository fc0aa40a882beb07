/*
 * Results of comparing two values that may have no order between them, each carrying a sign usable
 * as a comparator result.
 */
package norterex;

public enum PartialOrder {
    EQUAL(0),
    LESS(-1),
    GREATER(+1),
    /**
     * INCOMPARABLE carries Integer.MAX_VALUE rather than a real sign, so callers check for it
     * before using getSign.
     */
    INCOMPARABLE(Integer.MAX_VALUE) ;

    private final int sign;

    private PartialOrder(int sign) {
        this.sign = sign;
    }

    /**
     * Maps any int difference to EQUAL, LESS or GREATER. Example: fromSign(-3) gives LESS.
     */
    public static PartialOrder fromSign(int value) {
        if (value == 0)
            return PartialOrder.EQUAL;
        if (value < 0)
            return PartialOrder.LESS;
        if (value > 0)
            return PartialOrder.GREATER;
        return PartialOrder.INCOMPARABLE;
    }

    public int getSign() {
        return sign;
    }
}
