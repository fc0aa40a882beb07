/*
 * A single head of a branch, labelled with the remote's name and the head's shortened commit id.
 * Its revision is built from the head's commit id, so the key comes from that commit. Tracking
 * heads are drawn bold through RefNode.paint, and the head's count follows the label. No overlay
 * renderers are added, so paintOverlay writes nothing for these rows.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteBranchNode extends RefNode {

  @NotNull
  private final BookmarkRequest remote;

  @NotNull
  private final BranchHead branch;

  private final boolean tracking;

  public RemoteBranchNode(@NotNull BookmarkRequest remote, @NotNull BranchHead branch,
      boolean tracking, @Nullable LogEntry head) {
    // The revision wraps this head's commit id, so getKey and the short name come from that commit
    // rather than from the branch name.
    super(new CommitIdView(branch.getCommitId()), head);
    this.remote = remote;
    this.branch = branch;
    this.tracking = tracking;
  }

  @Override
  public String getLabel() {
    // Adds the shortened commit id after a second NUL, so two heads of the same branch get
    // different labels.
    StringBuilder builder = new StringBuilder();
    builder.append("branch");
    builder.append('\0');
    builder.append(remote.getName());
    builder.append('\0');
    builder.append(CommitIdFormat.shorten(branch.getCommitId()));
    return builder.toString();
  }

  @Override
  public boolean isLocal() {
    // Tracking heads are drawn with the highlight that RefNode applies when isLocal() is true.
    return tracking;
  }

  @NotNull
  @Override
  protected String getLabelText() {
    // A remote named default with a head at a commit that shortens to abc123 shows
    // "default@abc123".
    return remote.getName() + "@" + CommitIdFormat.shorten(branch.getCommitId());
  }

  @Override
  public void paint(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
    super.paint(context, renderer, lastChangedProvider);
    writeCount(branch.getCount(), renderer);
  }

  @Override
  protected void collectRenderers(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider, List list) {
  }

  @NotNull
  public BookmarkRequest getRemote() {
    return remote;
  }

  @NotNull
  public BranchHead getBranch() {
    return branch;
  }
}
