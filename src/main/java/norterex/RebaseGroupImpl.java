/*
 * One group of a planned rebase: one or more commits, a list of commands attached to them, and an
 * edit flag. The static factories cover the single-commit cases and the case of several commits.
 * The constructor copies the list of commits but keeps the list of commands as given.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RebaseGroupImpl
  implements RebaseGroup
{
  private final List<CommitId> items;
  private final List execs;
  private final boolean edit;
  
  public static RebaseGroupImpl ofCommit(@NotNull CommitId commit)
  {
    return new RebaseGroupImpl(Collections.singletonList(commit), Collections.emptyList(), false);
  }
  
  public static RebaseGroupImpl ofCommitExecs(@NotNull CommitId commit, @NotNull List list)
  {
    return new RebaseGroupImpl(Collections.singletonList(commit), list, false);
  }
  
  public static RebaseGroupImpl ofCommitEdit(@NotNull CommitId commit, boolean edit)
  {
    return new RebaseGroupImpl(Collections.singletonList(commit), Collections.emptyList(), edit);
  }
  
  public static RebaseGroupImpl ofCommits(@NotNull List<CommitId> commits, @NotNull List execs)
  {
    return new RebaseGroupImpl(commits, execs, false);
  }
  
  public RebaseGroupImpl(@NotNull List<CommitId> items, @NotNull List commands, boolean edit)
  {
    super();
    // A group needs at least one commit, so an empty list fails this check.
    Assertions.check(items.size() >= 1);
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
    // Callers get a read-only view of the copied list, so they cannot change the group's commits
    // through it.
    return Collections.unmodifiableList(this.items);
  }
  
  @Override
  @NotNull
  public List getCommands() {
    // Unlike getCommits, this returns the list passed to the constructor itself, with no copy and
    // no wrapper.
    return this.execs;
  }
  
  @Override
  public boolean isEdit() {
    return this.edit;
  }
}
