package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action that stands in for a base action when its view has the focus: runs the base action,
 * and tells by its sort priority whether it applies to the focused view (positive) or not.
 */
public abstract class ViewOrderBase extends ActionBase {
    @NotNull
    protected final ActionBase baseAction;

    protected ViewOrderBase(@NotNull ActionBase baseAction) {
        super();
        this.baseAction = baseAction;
    }

    public abstract int getSortPriority();

    protected void execute() {
        baseAction.execute();
    }
}
