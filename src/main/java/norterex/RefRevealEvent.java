/*
 * Reveal target that also carries a flag saying whether to keep the existing selection;
 * GraphCanvas ORs this flag into its preserve result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefRevealEvent extends RevealTarget {
    private final boolean preserveSelection;

    public RefRevealEvent(@NotNull CommitId commitId, @Nullable ActionItem action, boolean preserveSelection) {
        super(commitId, action);
        this.preserveSelection = preserveSelection;
    }

    public boolean getPreserveSelection() {
        return this.preserveSelection;
    }
}
