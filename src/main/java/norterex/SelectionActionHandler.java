package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the selection of a log: enabled while {@link #canHandle} accepts the selection,
 * and handing it to {@link #handleAny} when run. Subclasses call {@link #init()} once their fields
 * are set.
 */
public abstract class SelectionActionHandler extends ActionBase {

    @NotNull
    protected final LogWindowSelectionModel selection;

    protected SelectionActionHandler(@NotNull LogWindowSelectionModel selection) {
        this.selection = selection;
    }

    protected abstract boolean canHandle(@NotNull GenericNode selection);

    protected abstract void handleAny(@NotNull Object selection);

    /**
     * Reads the first state from the selection and follows its changes.
     */
    protected final void init() {
        selection.addListener(this::updateState);
        updateState();
    }

    public final void updateState() {
        setEnabled(canHandle(selection));
    }

    @Override
    protected void execute() {
        if (canHandle(selection)) {
            handleAny(selection);
        }
    }
}
