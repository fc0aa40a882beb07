package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree node for a branch head under a remote, labelled remote@branch.
 */
public final class RemoteBranchNode extends RefNode {

  @NotNull
  private final BookmarkRequest remote;

  @NotNull
  private final RemoteBranchInfo branch;

  private final boolean tracking;

  public RemoteBranchNode(@NotNull BookmarkRequest remote, @NotNull RemoteBranchInfo branch,
      boolean tracking, @Nullable LogEntry head) {
    super(new CommitIdView(branch.a()), head);
    this.remote = remote;
    this.branch = branch;
    this.tracking = tracking;
  }

  @Override
  public String b() {
    StringBuilder builder = new StringBuilder();
    builder.append("branch");
    builder.append('\0');
    builder.append(remote.d());
    builder.append('\0');
    builder.append(branch.a_2());
    return builder.toString();
  }

  @Override
  public boolean a_2() {
    // Tracking heads are drawn with the highlight that RefNode applies when a_2() is true.
    return tracking;
  }

  @NotNull
  @Override
  protected String c() {
    String result = remote.d() + "@" + branch.a_2();
    return result;
  }

  @Override
  public void a(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
    super.a(context, renderer, lastChangedProvider);
    writeCount(branch.b_2(), renderer);
  }

  @Override
  protected void a(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider, List list) {
  }

  @NotNull
  public BookmarkRequest getRemote() {
    return remote;
  }

  @NotNull
  public RemoteBranchInfo getBranch() {
    return branch;
  }
}
