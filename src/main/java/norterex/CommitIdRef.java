package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * {@link ActionItem} that references a commit by its id.
 */
public class CommitIdRef implements ActionItem {

  /**
   * Never null; equality, hash code, name and URI all derive from it.
   */
  private final CommitId commit;

  /**
   * Create instance for given commit id. The created object is immutable.
   *
   * @param commit commit id
   */
  public static ActionItem of(@NotNull CommitId commit) {
    if (commit == null) {
      throwNullError(0);
    }
    // Both the factory and the constructor check commit; either check throws
    // IllegalArgumentException.
    return new CommitIdRef(commit);
  }

  /**
   * Private sole constructor, see {@link #of}
   */
  private CommitIdRef(@NotNull CommitId commit) {
    if (commit == null) {
      throwNullError(1);
    }
    this.commit = commit;
  }

  @Override
  public String getShortName() {
    return CommitIdFormat.shorten(commit);
  }

  @Override
  public String getUri() {
    return "commit://" + commit.getHash();
  }

  @Override
  public final String toString() {
    return getUri();
  }

  @Override
  public final int hashCode() {
    return commit.hashCode();
  }

  @Override
  public final boolean equals(Object o) {
    // The exact-class check keeps instances of other ActionItem classes unequal even when they
    // wrap the same commit.
    if(o == null || o.getClass() != getClass()) {
      return false;
    }
    CommitIdRef other = (CommitIdRef) o;
    return Objects.equals(this.commit, other.commit);
  }

  private static void throwNullError(int code) {
    String msg = "Argument %s for @NotNull parameter must not be null";
    Object[] param = new Object[1];
    switch (code) {
      default:
        param[0] = "0";
        break;
    }
    String formatted = String.format(msg, param);
    throw new IllegalArgumentException(formatted);
  }
}
