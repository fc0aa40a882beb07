package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Connects a blame view with the blame context it works for: the view keeps the context, the
 * hooks of the repository, the filter of its lines and the dialog parent as parts, where its
 * actions look them up.
 */
final class BlameSupport {

    static final String CONTEXT = "blame.context";
    static final String HOOKS = "blame.hooks";
    static final String FILTER = "blame.filter";
    static final String DIALOG_PARENT = "blame.dialogParent";

    private BlameSupport() {
    }

    static void install(@NotNull BlameContext context, @NotNull HooksModel hooks, @NotNull BlameViewBase view, @NotNull TreeFilterSource filter,
                        @NotNull DialogParent parent) {
        view.put(CONTEXT, context);
        view.put(HOOKS, hooks);
        view.put(FILTER, filter);
        view.put(DIALOG_PARENT, parent);
    }
}
