package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable item describing the revelation of a commit, optionally together with a ref.
 */
public abstract class RevealTarget {
  /**
   * Never null, checked in the constructor. No equals or hashCode is defined, so sets compare
   * targets by identity.
   */
  protected final CommitId commit;

  /**
   * OPTIONAL: the reference that points to the commit.
   */
  final ActionItem ref;

  protected RevealTarget(@NotNull CommitId commit, @Nullable ActionItem ref) {
    if (commit == null) {
      throwNullError(0);
    }
    this.commit = commit;
    this.ref = ref;
  }

  @Override
  public String toString() {
    // Prints the commit, with the ref appended in parentheses only when present.
    return commit + (ref != null ? " (" + ref + ")" : "");
  }

  private static void throwNullError(int code) {
    // Both constructor checks use this and always report argument 0, commit.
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
