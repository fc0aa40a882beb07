package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A rebase group: one or more commits together with the exec commands and edit flag that go with
 * them.
 */
public class RebaseStep2
  implements RebaseGroup
{
  private final List<CommitId> items;
  private final List execs;
  private final boolean edit;
  
  public static RebaseStep2 ofCommit(@NotNull CommitId commit)
  {
    return new RebaseStep2(Collections.singletonList(commit), Collections.emptyList(), false);
  }
  
  public static RebaseStep2 ofCommitExecs(@NotNull CommitId commit, @NotNull List list)
  {
    return new RebaseStep2(Collections.singletonList(commit), list, false);
  }
  
  public static RebaseStep2 ofCommitEdit(@NotNull CommitId commit, boolean edit)
  {
    return new RebaseStep2(Collections.singletonList(commit), Collections.emptyList(), edit);
  }
  
  public static RebaseStep2 ofCommits(@NotNull List<CommitId> commits, @NotNull List execs)
  {
    return new RebaseStep2(commits, execs, false);
  }
  
  public RebaseStep2(@NotNull List<CommitId> items, @NotNull List commands, boolean edit)
  {
    super();
    // An empty commit list is rejected; every factory passes at least one commit.
    Assertions.check(items.size() >= 1);
    // The commit list is copied, but the command list is kept as passed, so later changes by the
    // caller show through getCommands.
    this.items = new ArrayList<>(items);
    this.execs = commands;
    this.edit = edit;
  }
  
  @Override
  public String toString()
  {
    return this.items + "(execs=" + this.execs.size() + ";edit=" + this.edit + ")";
  }
  
  @Override
  @NotNull
  public List<CommitId> getCommits()
  {
    return Collections.unmodifiableList(this.items);
  }
  
  @Override
  @NotNull
  public List getCommands() {
    return this.execs;
  }
  
  @Override
  public boolean isEdit() {
    return this.edit;
  }
}
