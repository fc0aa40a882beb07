package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref shown at a commit, together with the ref its group started from; the label shows both as
 * the starting-ref format asks.
 */
public class StartingRefItem {

    @NotNull
    final String label;
    @NotNull
    final GitRef ref;
    @Nullable
    final GitRef startingRef;
    /**
     * Whether the ref points at the commit it is shown at.
     */
    final boolean present;
    /**
     * The signature state of a tag, null for other refs.
     */
    @Nullable
    final TagSignature signature;

    public StartingRefItem(@NotNull String label, @NotNull GitRef ref, @Nullable GitRef startingRef, boolean present,
                           @Nullable TagSignature signature) {
        this.label = label;
        this.ref = ref;
        this.startingRef = startingRef;
        this.present = present;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return label;
    }
}
