/*
 * Groups a repository's branches, remote branches, tags, commits and stashes with its graph
 * config, upstream state, tag-group options, status and an optional completion callback, all fixed
 * at construction. Callers read each list through an unmodifiable view or take one combined list
 * of every item. The class only stores and hands back these values and never runs the callback
 * itself.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchSnapshot implements GraphProvider {
  private final RootedRepository repository;
  private final List branches;
  private final List commits;
  private final RepositoryConfig graph;
  private final BranchState upstream;
  private final TagGroupConfig options;
  @NotNull
  private final BranchStatus status;
  private final List remoteBranches;
  private final List tags;
  private final List stashes;
  @Nullable
  private final Runnable onDone;

  /**
   * Only branches and remoteBranches are copied here, so later edits to the caller's lists don't
   * reach this snapshot; commits, tags and stashes are kept by reference, so later changes to
   * those lists show through the getters.
   */
  BranchSnapshot (@NotNull RootedRepository repository, @NotNull List branches, @NotNull List commits,
                  @NotNull List remoteBranches, @NotNull List tags, @NotNull List stashes,
                  @NotNull RepositoryConfig graph, @Nullable BranchState upstream, @NotNull TagGroupConfig options,
                  @NotNull BranchStatus status, @Nullable Runnable onDone) {
    this.repository = repository;
    this.commits = commits;
    this.tags = tags;
    this.stashes = stashes;
    this.graph = graph;
    this.upstream = upstream;
    this.branches = new ArrayList(branches);
    this.remoteBranches = new ArrayList(remoteBranches);
    this.options = options;
    this.status = status;
    this.onDone = onDone;
  }

  @Override
  @NotNull 
  public final RepositoryConfig getGraph () {
    return this.graph;
  }

  @Override
  @NotNull 
  public final RootedRepository getRepository () {
    return this.repository;
  }

  public final List getBranches () {
    // The view wraps the internal list, so reads work but any add or remove throws
    // UnsupportedOperationException.
    return Collections.unmodifiableList(this.branches);
  }

  public final List getCommits () {
    return Collections.unmodifiableList(this.commits);
  }

  public final List getRemoteBranches () {
    return Collections.unmodifiableList(this.remoteBranches);
  }

  public final List getTags () {
    return Collections.unmodifiableList(this.tags);
  }

  public final List getStashes () {
    return Collections.unmodifiableList(this.stashes);
  }

  /**
   * All items of the snapshot: branches, remote branches, tags, commits and stashes.
   */
  public final List getEntries () {
    // A new list is built on every call, so two calls return distinct lists and items that appear
    // in more than one group are kept twice.
    List entries = new ArrayList(this.branches);
    entries.addAll(this.remoteBranches);
    entries.addAll(this.tags);
    entries.addAll(this.commits);
    entries.addAll(this.stashes);
    return Collections.unmodifiableList(entries);
  }

  @Nullable 
  public final BranchState getUpstream () {
    return this.upstream;
  }

  public final TagGroupConfig getOptions () {
    return this.options;
  }

  @NotNull 
  public final BranchStatus getStatus () {
    return this.status;
  }

  @Nullable 
  public final Runnable getOnDone () {
    return this.onDone;
  }
}
