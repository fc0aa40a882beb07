package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository node selected in the working tree view.
 */
public interface ScanNode {

    /**
     * The root the node stands for.
     */
    @NotNull
    DataSource getRoot();

    @NotNull
    FileNode getRepository();
}
