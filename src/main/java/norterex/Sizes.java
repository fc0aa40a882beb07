package norterex;

/**
 * Helpers for computing layout sizes.
 */
public final class Sizes {

    private Sizes() {
    }

    /**
     * The largest of the given values; 0 for none.
     */
    public static int max(int... values) {
        int result = values.length > 0 ? values[0] : 0;
        for (int value : values) {
            result = Math.max(result, value);
        }
        return result;
    }
}
