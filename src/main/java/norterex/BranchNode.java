/*
 * Represents a named branch as a row in the branch tree. The constructor tallies the branch's
 * heads into open and closed counts. paint draws the name, bold when an upstream is set, then the
 * change count and a bracketed summary built from those counts and the inactive state.
 * collectRenderers adds a StateRenderer, which RefNode.paintOverlay uses to write the closed and
 * inactive state under the row.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchNode extends RefNode {

  /**
   * Package-private so StateRenderer can read the branch's closed and inactive states directly.
   */
  @NotNull
  final BranchInfo branch;

  private final boolean active;
  private final int heads;
  private final int closed;

  @Nullable
  private final CommitId upstream;

  /**
   * Only stored and returned by getPosition; nothing in this class reads it.
   */
  @Nullable
  private final Integer position;

  public BranchNode(@NotNull BranchInfo branch, boolean active, @Nullable final CommitId upstream,
      @Nullable Integer position, @Nullable LogEntry head) {
    // The head entry supplies the timestamp in RefNode, which is 0 when head is null.
    super(branch.getRef(), head);

    // count open and closed heads of this branch
    int heads = 0;
    int closed = 0;
    // Each closed entry counts as closed, every other one as an open head, so heads
    // plus closed equals the entry count.
    for (BranchHead info : (List<BranchHead>) branch.getHeads()) {
      if (info.isClosed()) {
        ++closed;
      } else {
        ++heads;
      }
    }

    // heads and closed are fixed here, so paint shows the counts from construction time even if
    // the branch's head list changes later.
    this.branch = branch;
    this.active = active;
    this.heads = heads;
    this.closed = closed;
    this.upstream = upstream;
    this.position = position;
  }

  @Override
  public String getLabel() {
    // The NUL separates the kind from the name, so a branch named default gives "branch\0default".
    StringBuilder builder = new StringBuilder();
    builder.append("branch");
    builder.append('\0');
    builder.append(branch.getRef().getName());
    return builder.toString();
  }

  @Override
  public boolean isLocal() {
    return upstream != null;
  }

  @Nullable
  @Override
  public EventHandler getHandler(@NotNull CompositeEventHandler w) {
    if (upstream != null) {
      w.setFirstEnabled(true);
    } else if (active) {
      w.setSecondEnabled(true);
    }
    return w.getActive();
  }

  @Override
  public void paint(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
    super.paint(context, renderer, lastChangedProvider);
    writeCount(branch.getCount(), renderer);
    renderer.setStyle(ThemeColors.info);

    // Example: 3 open heads, 1 closed head and inactive gives " (3 heads, 1 closed, inactive)". 1
    // open head and no closed heads gives no bracket unless the branch is inactive, which gives "
    // (inactive)".
    boolean pars = heads > 1 || closed > 0;
    boolean inactive = false;
    // Inactive only shows when the branch is not closed and the inactive state is exactly TRUE; a
    // null state is not shown here.
    if (!branch.isClosed()) {
      Boolean state = branch.getInactiveState();
      if (Boolean.TRUE.equals(state)) {
        pars = true;
        inactive = true;
      }
    }

    if (pars) {
      renderer.append(" (");
    }

    // last records whether a part has been written, so a ", " is added only between parts.
    boolean last = false;
    // Uses the same test as pars above, so the head count appears whenever the counts alone open
    // the bracket. With 1 open head and 2 closed heads this gives "1 heads, 2 closed".
    if (heads > 1 || closed > 0) {
      renderer.append(heads + " heads");
      last = true;
    }

    if (closed > 0) {
      if (last) {
        renderer.append(", ");
      }

      renderer.append(closed + " closed");
      last = true;
    }

    if (inactive) {
      if (last) {
        renderer.append(", ");
      }

      renderer.append("inactive");
    }

    if (pars) {
      renderer.append(")");
    }
  }

  @Override
  protected void collectRenderers(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider, List list) {
    // StateRenderer casts its node to BranchNode, so it is added here and not in RemoteBranchNode.
    list.add(new StateRenderer());
  }

  @NotNull
  public BranchInfo getBranch() {
    return branch;
  }

  @Nullable
  public CommitId getUpstream() {
    return upstream;
  }

  @Nullable
  public Integer getPosition() {
    return position;
  }

}
