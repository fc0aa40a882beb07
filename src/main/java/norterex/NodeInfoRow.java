/*
 * Adds a branch's commit line: a label, then the shortened hash as a link whose URL carries the
 * full hash.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Detail row with the commit a branch points to.
 */
final class NodeInfoRow implements BranchDetailRow {

    private final GitBranchNode branch;

    NodeInfoRow(@NotNull GitBranchNode branch) {
        this.branch = branch;
    }

    @Override
    public void appendText(@NotNull Renderer renderer) {
        final CommitId commitId = branch.getRefHolder().getCommitId();
        renderer.ensureLineBreaks(1);
        DetailLabels.appendLabel("Commit", renderer);
        // Only the shown text is shortened, so following the link yields the complete hash.
        renderer.appendLink(CommitIdFormat.shorten(commitId.getHash()), "norterex://copyCommit?" + commitId.getHash());
    }
}
