/*
 * Action whose execution runs the given ContextCommand with the DialogParent stored at
 * construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ContextMenuAction extends ActionBase {
    private final ContextCommand context;
    private final DialogParent model;

    public ContextMenuAction(@NotNull ContextCommand context, @NotNull DialogParent model) {
        this.context = context;
        this.model = model;
    }

    @Override
    protected void execute() {
        context.run(model);
    }
}
