package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A repository tree selection that also knows the repository node it was made in.
 */
public interface BranchStatusHolder extends ActionSelection {
    @Nullable
    default FileNode getSelectedNode() {
        return getFileNode();
    }
}
