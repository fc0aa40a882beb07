/*
 * Keeps the dialog parent passed at construction and returns it from getOwner, while handling a
 * commit action does nothing for any repository or selected commit, including a null commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultActionHandler implements CommitActionHandler {
    private final DialogParent owner;

    protected DefaultActionHandler(DialogParent owner) {
        this.owner = owner;
    }

    @Override
    public void handle(@NotNull RootedRepository p_repositoryPath, @Nullable CommitId p_selectedItem) {
        // p_repositoryPath cannot be null
    }

    @Override
    public DialogParent getOwner() {
        return owner;
    }
}
