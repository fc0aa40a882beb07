package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tool bar items that the models of a repository tab's operations add to its branches view.
 * They are asked each time the tool bar is rebuilt, and only while a repository is selected.
 */
public final class BranchesToolItems implements ItemVisitor {

    @NotNull
    private final Operations operations;
    @NotNull
    private final Shell shell;
    @NotNull
    private final Supplier<ModelNode> selection;

    public BranchesToolItems(@NotNull Operations operations, @NotNull Shell shell, @NotNull Supplier<ModelNode> selection) {
        this.operations = operations;
        this.shell = shell;
        this.selection = selection;
    }

    /** The repository whose branches the view shows, null while none or several are selected. */
    @Nullable
    public ModelNode getSelectedNode() {
        return selection.get();
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    @Override
    public void build(@NotNull TargetAcceptor acceptor) {
        if (shell.isDisposed() || getSelectedNode() == null) {
            return;
        }
        for (Object model : operations.getModels()) {
            if (model instanceof ItemVisitor) {
                ((ItemVisitor) model).build(acceptor);
            }
        }
    }
}
