package norterex;

/**
 * Checks of conditions that must hold; see {@link Assertions}.
 */
public final class Assert {

    private Assert() {
    }

    public static void assertTrue(boolean condition) {
        Assertions.assertTrue(condition);
    }

    public static void isTrue(boolean condition) {
        Assertions.isTrue(condition);
    }
}
