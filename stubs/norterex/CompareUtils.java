// Kept out of the signed JGit packages, where an unsigned class fails to load. Stand-in for the changed JGit copy's comparison helper, which the served JGit lacks: a null-safe equality test.
package norterex;

import java.util.Objects;

public final class CompareUtils {

    private CompareUtils() {
    }

    /** Whether both values are null or equal. */
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
