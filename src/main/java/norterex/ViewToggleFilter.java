package norterex;

import java.util.List;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * A check action of a repository window's View menu that shows or hides one kind of row of the
 * window's file list. While it is unchecked, the rows pass through {@link #filter}, which keeps
 * the rows that stay shown; checking it shows all rows again.
 */
public abstract class ViewToggleFilter extends ActionBase {

    @NotNull
    private final ActionContext context;
    @NotNull
    private final ListModel model;
    private final UnaryOperator<List> rowFilter = this::filter;

    protected ViewToggleFilter(@NotNull ActionContext context, @NotNull ListModel model) {
        this.context = context;
        this.model = model;
        setCheckable(true);
        setChecked(false);
        model.addRowFilter(rowFilter);
    }

    /**
     * The rows that stay shown while the action is unchecked, in the given order.
     */
    protected abstract List filter(List result);

    @NotNull
    protected final ActionContext getContext() {
        return context;
    }

    @Override
    protected void execute() {
        final boolean show = !isChecked();
        setChecked(show);
        if (show) {
            model.removeRowFilter(rowFilter);
        } else {
            model.addRowFilter(rowFilter);
        }
    }
}
