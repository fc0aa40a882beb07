package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the selection of a window, e.g. the commit selected in a log window. Its enabled
 * state follows isAcceptable for the selection, and running it processes the selection when
 * isMatching allows.
 */
public abstract class AbstractCommitAction extends ActionBase {
    @NotNull
    private final RepositoryModel selection;

    protected AbstractCommitAction(@NotNull RepositoryModel selection) {
        this.selection = selection;
        selection.addListener(this::updateState);
    }

    protected abstract boolean isAcceptable(@NotNull GenericNode selection);

    /**
     * Whether running the action processes the selection: by default when it has a match.
     */
    protected boolean isMatching(@NotNull Object selection) {
        return countMatches(selection) > 0;
    }

    /**
     * How many entries of the selection the action works on; by default one while the selection
     * is acceptable.
     */
    protected int countMatches(@NotNull Object selection) {
        return isAcceptable((GenericNode) selection) ? 1 : 0;
    }

    protected abstract void processEntry(@NotNull Object selection);

    @NotNull
    protected final RepositoryModel getSelection() {
        return selection;
    }

    public final void updateState() {
        setEnabled(isAcceptable(selection));
    }

    @Override
    protected void execute() {
        if (isMatching(selection)) {
            processEntry(selection);
        }
    }
}
