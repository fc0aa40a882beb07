/*
 * Detail row naming the SVN repository held in a branch's ref state, as RefState.getObjectId
 * returns it; nothing is written when either the ref state or that value is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SvnRepositoryRow implements BranchDetailRow {

    private final GitBranchNode branch;

    SvnRepositoryRow(@NotNull GitBranchNode branch) {
        this.branch = branch;
    }

    @Override
    public void appendText(@NotNull Renderer text) {
        RefState statusInfo = branch.getStatusInfo();
        if (statusInfo == null) {
            return;
        }
        RemoteName repository = statusInfo.getObjectId();
        if (repository != null) {
            DetailLabels.appendLabel("SVN Repository", text);
            text.append(repository.toString());
        }
    }

}
