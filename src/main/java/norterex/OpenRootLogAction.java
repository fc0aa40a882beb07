/*
 * Offers an action that opens the outermost directory above the selected repository's working tree
 * that holds a .git entry, using the system's default handler. The acceptance checks and the run
 * each take the selection's root node and search upward from its parent, so the action is
 * acceptable only when that search finds a directory.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Open Root: shows the working tree of the topmost repository that contains the repository, e.g. the superproject of a submodule.
 */
public final class OpenRootLogAction extends AbstractCommitAction {
    private final Object viewRegistry;

    public OpenRootLogAction(@NotNull LogWindowSelectionModel commit, @NotNull Object viewRegistry) {
        super(commit);
        this.viewRegistry = viewRegistry;
        setText("Open Root Repository");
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
        if (root == null) {
            return;
        }
        final Path top = findTopRepository(root.getPath());
        if (top != null) {
            Program.launch(top.toString());
        }
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        final FileNode root = commit.getRootNode(false);
        return root != null && findTopRepository(root.getPath()) != null;
    }

    /**
     * The outermost working tree above the given one; null when there is none.
     */
    @Nullable
    private static Path findTopRepository(@NotNull Path workTree) {
        Path top = null;
        // Every ancestor is checked and each hit overwrites top, so the outermost one wins: for a
        // work tree /a/b/c with .git in /a and /a/b, the result is /a.
        for (Path dir = workTree.getParent(); dir != null; dir = dir.getParent()) {
            if (Files.exists(dir.resolve(".git"))) {
                top = dir;
            }
        }
        return top;
    }
}
