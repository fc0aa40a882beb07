package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a blame view stands: the revision of the file shown and the selected lines.
 */
public final class BlameState {

    private final BlameRevision revision;
    @Nullable
    private final LineSelection selection;

    public BlameState(@NotNull BlameRevision revision, @Nullable LineSelection selection) {
        this.revision = revision;
        this.selection = selection;
    }

    @NotNull
    public BlameRevision getRevision() {
        return revision;
    }

    @Nullable
    public LineSelection getSelection() {
        return selection;
    }
}
