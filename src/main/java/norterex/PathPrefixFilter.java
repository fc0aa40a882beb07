/*
 * Matches commits whose id string starts with a fixed prefix. Two filters are equal only when
 * their runtime classes are the same and their prefixes are equal. As a result, different
 * subclasses with the same prefix stay distinct, while the hash depends on the prefix alone.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Convenience implementation of a commit filter.
 */
public abstract class PathPrefixFilter implements CommitFilter {
  private final String _prefix;

  protected PathPrefixFilter(@NotNull String prefix) {
    _prefix = prefix;
  }

  @Override
  public boolean matchesCommit(@NotNull CommitId commit) {
    // The comparison is a plain, case-sensitive startsWith on the id string.
    return commit.getId().startsWith(_prefix);
  }

  @Override
  public String toString() {
    return _prefix;
  }

  @Override
  public int hashCode() {
    return _prefix.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if ((o == null) || (o.getClass() != getClass())) return false;
    
    return Objects.equals(_prefix, ((PathPrefixFilter)o)._prefix);
  }

  @NotNull
  public String getPrefix() {
    return _prefix;
  }
}
