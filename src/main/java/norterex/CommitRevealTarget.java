/*
 * Targets a commit, with an optional ref, for revealing; getCommit hands back the commit the
 * superclass keeps and turns a null there into an exception built by throwNullError.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitRevealTarget extends RevealTarget {
  public CommitRevealTarget(@NotNull CommitId commit, @Nullable ActionItem ref) {
    super(commit, ref);
  }

  @NotNull
  public CommitId getCommit() {
    CommitId commit = this.commit;
    // A null commit ends in an IllegalStateException, since code 1 picks the return-value message
    // with no format arguments.
    if (commit == null) {
      throwNullError(1);
    }
    return commit;
  }

  private static void throwNullError(int code) {
    String msg;
    switch (code) {
      case 1:
        msg = "@NotNull method must not return null";
        break;
      default:
        msg = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    Object[] param;
    switch (code) {
      case 1:
        param = new Object[0];
        break;
      default:
        param = new Object[1];
        break;
    }
    // Any other code fills "0" into the parameter message and throws IllegalArgumentException
    // instead.
    switch (code) {
      case 1:
        break;
      default:
        param[0] = "0";
        break;
    }
    String formatted = String.format(msg, param);
    RuntimeException ex;
    switch (code) {
      case 1:
        ex = new IllegalStateException(formatted);
        break;
      default:
        ex = new IllegalArgumentException(formatted);
        break;
    }
    throw ex;
  }
}
