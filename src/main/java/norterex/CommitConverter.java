/*
 * Declares one conversion from a commit pair to an event handler, with neither side null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitConverter {

    @NotNull
    EventHandler convert(@NotNull CommitPair commitPair);
}
