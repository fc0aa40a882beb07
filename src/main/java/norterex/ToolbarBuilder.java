package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the content of a window's tool bar: the items are filled in from the window's actions.
 * The window's configured tool bar replaces it as soon as the window applies its menu set.
 */
final class ToolbarBuilder {

    private ToolbarBuilder() {
    }

    /**
     * The tool bar starts with the action the window registered under the tool bar's own command,
     * none if it registered none.
     */
    @NotNull
    static ItemVisitor create(@NotNull Action id, @NotNull ResultSink actions, @NotNull Shell shell) {
        return acceptor -> {
            if (!shell.isDisposed()) {
                acceptor.addItem(actions.get(id));
            }
        };
    }
}
