package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Which changes a files view shows: working tree, index (staged) or both mixed.
 */
public enum Kind {
    wt,
    index,
    mixed;

    /**
     * The working tree and the mixed view both show working tree changes.
     */
    public static boolean isWorkingTree(@Nullable Kind kind) {
        return kind == wt || kind == mixed;
    }
}
