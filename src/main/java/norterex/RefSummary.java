/*
 * Summarizes repository refs and remote groups. The constructor precomputes the refs that are not
 * hidden, the refs whose isActive is false, and a client config for each git ref. Getters return
 * read-only views of these sets. collectAllRefs expands each remote group into its repositories
 * inside grouping.runRead.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefSummary {
  /**
   * Shared instance with no refs, remotes or hidden refs.
   */
  public static final RefSummary EMPTY =
      new RefSummary(Collections.emptySet(), Collections.emptySet(), Collections.emptySet());
  private final Set refs;
  private final Set unhiddenRefs;
  private final Set visibleRefs;
  private final Set remotes;
  private final Set hiddenRefs;
  private final Set refNames;

  public RefSummary(@NotNull Set refs, @NotNull Set remotes, @NotNull Set hiddenRefs) {
    this.refs = refs;
    this.remotes = remotes;
    this.hiddenRefs = hiddenRefs;
    // Refs minus hidden refs; a hidden ref that is not among the refs changes nothing.
    this.unhiddenRefs = new HashSet(refs);
    this.unhiddenRefs.removeAll(hiddenRefs);
    // Collects the refs whose isActive returns false.
    this.visibleRefs = new HashSet();

    for (StoredRepository name : (Set<StoredRepository>) refs) {
      if (!name.isActive()) {
        this.visibleRefs.add(name);
      }
    }

    this.refNames = new HashSet();

    for (StoredRepository name : (Set<StoredRepository>) refs) {
      if (name.isGit()) {
        // Only git refs contribute, each as a config built from the ref's path.
        this.refNames.add(new ClientConfig(name.getPath()));
      }
    }

  }

  @Nullable
  public final StoredRepository getFirstRef() {
    // The first ref in the set's iteration order, or null when there are none.
    return (StoredRepository) CollectionUtils.firstOrNull((Iterable) this.refs);
  }

  public final Set getRefs() {
    // A view over the set passed to the constructor, not a copy, so later changes the caller makes
    // to that set show through.
    return Collections.unmodifiableSet(this.refs);
  }

  public int getRefCount() {
    return this.refs.size();
  }

  @NotNull
  public Set getVisibleRefs() {
    return Collections.unmodifiableSet(this.visibleRefs);
  }

  public int getVisibleRefCount() {
    return this.visibleRefs.size();
  }

  public int getUnhiddenRefCount() {
    return this.unhiddenRefs.size();
  }

  @Nullable
  public final RepositoryGroup getFirstRemote() {
    return (RepositoryGroup) CollectionUtils.firstOrNull((Iterable) this.remotes);
  }

  @NotNull
  public final Set getRemotes() {
    return Collections.unmodifiableSet(this.remotes);
  }

  public int getRemoteCount() {
    return this.remotes.size();
  }

  @NotNull
  public Set getRefNames() {
    return Collections.unmodifiableSet(this.refNames);
  }

  public boolean hasHiddenRefs() {
    // True as soon as any ref is also in the hidden set.
    for (StoredRepository ref : (Set<StoredRepository>) this.refs) {
      if (this.hiddenRefs.contains(ref)) {
        return true;
      }
    }

    return false;
  }

  @NotNull
  public Set collectAllRefs(@NotNull RepositoryGrouping grouping) {
    // Starts from the refs and adds every remote's repositories; the returned set is new and the
    // caller may change it.
    final HashSet result = new HashSet(this.refs);
    grouping.runRead(() -> {
      for (RepositoryGroup group : (Set<RepositoryGroup>) this.remotes) {
        result.addAll(grouping.getRepositoriesOf(group));
      }
    });
    return result;
  }

  @NotNull
  public Set collectVisibleRefs(@NotNull RepositoryGrouping grouping) {
    Set refs = this.collectAllRefs(grouping);
    // Keeps only the collected entries that also appear in hiddenRefs.
    refs.retainAll(this.hiddenRefs);
    return refs;
  }

  @NotNull
  public RepositoryNode getPrimaryRef() {
    Object ref = this.getFirstRef();
    // With no refs, falls back to the first remote and asserts that one exists.
    if (ref == null) {
      ref = (RepositoryNode) Assertions.notNull(this.getFirstRemote());
    }

    return (RepositoryNode) ref;
  }

  public boolean isVisibleRef(StoredRepository tag) {
    // True only for a ref in refs whose isActive was false at construction.
    return this.refs.contains(tag) && this.visibleRefs.contains(tag);
  }
}
