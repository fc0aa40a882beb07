/*
 * Holds the merge session, the merge tool request and the dialog parent that a merge view's diffs
 * are made for. The private constructor leaves create as the only way to build one, and the
 * getters return the three values unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the diffs a merge view shows for a merge request.
 */
public final class MergeDiffFactory {
    @NotNull
    private final MergeSession session;
    @NotNull
    private final MergeToolRequest request;
    private final DialogParent parent;

    @NotNull
    public static MergeDiffFactory create(@NotNull MergeSession session, @NotNull MergeToolRequest request, DialogParent parent) {
        return new MergeDiffFactory(session, request, parent);
    }

    private MergeDiffFactory(@NotNull MergeSession session, @NotNull MergeToolRequest request, DialogParent parent) {
        this.session = session;
        this.request = request;
        this.parent = parent;
    }

    @NotNull
    public MergeSession getSession() {
        return session;
    }

    @NotNull
    public MergeToolRequest getRequest() {
        return request;
    }

    public DialogParent getParent() {
        return parent;
    }
}
