/*
 * Base for branch-panel actions that also need a repository view. The constructor rejects a null
 * argument with an IllegalArgumentException and stores the repository, which subclasses read
 * through getRepository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractBranchPanelAction extends BranchPanelModelBase {
    protected final RepoView repository;

    protected AbstractBranchPanelAction(@NotNull BranchPanelModel branchModel, @NotNull RepoView repository) {
        super(branchModel);
        if (branchModel == null) {
            AbstractBranchPanelAction.failNotNull(0);
        }
        if (repository == null) {
            AbstractBranchPanelAction.failNotNull(1);
        }
        this.repository = repository;
    }

    protected final RepoView getRepository() {
        return this.repository;
    }

    /**
     * The index names the null argument in the message: 1 is the repository, any other value
     * reports "0", the branch model.
     */
    private static void failNotNull(int n) {
        Object[] objectArray = new Object[1];
        switch (n) {
            default: {
                objectArray[0] = "0";
                break;
            }
            case 1: {
                objectArray[0] = "1";
            }
        }
        String string = String.format("Argument %s for @NotNull parameter must not be null", objectArray);
        throw new IllegalArgumentException(string);
    }
}
