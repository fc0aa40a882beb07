/*
 * Holds a name, an optional target commit, a position and a length, all set once by the
 * constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable named entry with an optional commit.
 */
final class NamedEntry {

    protected NamedEntry(@NotNull String name, @Nullable CommitId target, int position, int length) {
        this.name = name;
        this.target = target;
        this.position = position;
        this.length = length;
    }

    final String name;
    /**
     * Null when the entry has no commit.
     */
    final CommitId target;
    final int length;
    final int position;

}
