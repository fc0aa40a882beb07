// Stand-in for the changed JGit copy's comparison helper, which the served JGit lacks: a null-safe equality test.
package org.eclipse.jgit.util;

import java.util.Objects;

public final class CompareUtils {

    private CompareUtils() {
    }

    /** Whether both values are null or equal. */
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
