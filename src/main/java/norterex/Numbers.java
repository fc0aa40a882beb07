package norterex;

/**
 * Small integer helpers.
 */
public final class Numbers {

    private Numbers() {
    }

    /**
     * -1, 0 or 1 after the sign of the value.
     */
    public static int sign(int value) {
        return Integer.signum(value);
    }
}
