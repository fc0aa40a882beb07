/*
 * Offers an action that hands the selected repository's working-tree path to the system's default
 * handler through SWT Program.launch. The acceptance checks and the run each fetch the selection's
 * root node with getRootNode(false). A null root makes the action unacceptable, and the run checks
 * for it again and then does nothing.
 */
package norterex;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

/**
 * Open Working Tree: shows the working tree of the repository in the file manager of the system.
 */
public final class OpenWorkingTreeAction extends AbstractCommitAction {
    private final Object viewRegistry;

    public OpenWorkingTreeAction(@NotNull LogWindowSelectionModel commit, @NotNull Object viewRegistry) {
        super(commit);
        this.viewRegistry = viewRegistry;
        setText("Open Working Tree");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
        final FileNode root = commit.getRootNode(false);
        if (root != null) {
            Program.launch(root.getPath().toString());
        }
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        return commit.getRootNode(false) != null;
    }
}
