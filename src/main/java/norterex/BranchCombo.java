/*
 * Combo box whose items are remote branches, labelled as owner/branch or owner/repository/branch
 * depending on a shared flag that the pull request editor sets before filling it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class BranchCombo extends ComboBase {
    final BooleanFlag includeRemote;

    final PullRequestEditor editor;

    BranchCombo(PullRequestEditor editor, String origin, Composite parent, BooleanFlag includeRemote) {
        super(origin, parent);

        this.editor = editor;
        this.includeRemote = includeRemote;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    protected String formatBranch(@NotNull RemoteBranch remoteBranch) {
        RemoteRepo repository = remoteBranch.getRepository();
        // The flag is read on each call, e.g. owner a, repository r, branch main gives a/r/main
        // when set and a/main otherwise.
        return repository.getOwner() + "/" + (includeRemote.get() ? repository.getName() + "/" : "") + remoteBranch.getBranch().getNameWithoutRemote();
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    @Override
    protected String getLabel(@NotNull Object item) {
        return formatBranch((RemoteBranch) item);
    }
}
