/*
 * Command that writes numbered "Loop count" lines to its output until its cancel flag is set, then
 * returns null. The flag is the same one the owning task hands to the command descriptor, so
 * cancelling the command from outside ends the loop.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EndlessLoopWork implements Command {
  final CancelFlag cancelToken;
  final EndlessCommandTask owner;

  EndlessLoopWork(EndlessCommandTask owner, CancelFlag cancelToken) {
    this.owner = owner;
    this.cancelToken = cancelToken;
  }

  @Override
  @NotNull public Set getCommandNames() {
    // The command is reported under a single name, the temporary directory.
    Set set = Collections.singleton(TempDirectory.getTempDir());
    if (set == null) throwNotNull(0);
    return set;
  }

  @Override
  @Nullable public Result execute(@NotNull Object target, @NotNull Output output, @NotNull OperationChangeListener listener,
      @NotNull ProgressDisplay context, @NotNull ProgressMonitor monitor) {
    if (target == null) throwNotNull(1);
    if (output == null) throwNotNull(2);
    if (listener == null) throwNotNull(3);
    if (context == null) throwNotNull(4);
    if (monitor == null) throwNotNull(5);
    int i = 0;
    // The flag is polled before each line, and nothing else ends the loop.
    while (!cancelToken.isCancelled()) {
      output.writeLine("Loop count " + i);
      // Pauses 10 ms on every thousandth pass, starting with the first: i = 0, 1000, 2000 and so
      // on.
      if (i % 1000 == 0) ThreadUtil.sleepSeconds(0.01);
      i++;
    }
    return null;
  }

  /**
   * Index 0 stands for getCommandNames' null return and gives IllegalStateException. Indexes 1 to
   * 5 are the five execute arguments and name argument i - 1, so index 3 names argument 2, the
   * listener.
   */
  private static void throwNotNull(int i) {
    String s;
    switch (i) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        s = "Argument %s for @NotNull parameter must not be null";
        break;
      default:
        s = "@NotNull method must not return null";
        break;
    }
    Object[] args;
    switch (i) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        args = new Object[1];
        break;
      default:
        args = new Object[0];
        break;
    }
    switch (i) {
      case 1:
        args[0] = "0";
        break;
      case 2:
        args[0] = "1";
        break;
      case 3:
        args[0] = "2";
        break;
      case 4:
        args[0] = "3";
        break;
      case 5:
        args[0] = "4";
        break;
    }
    String s1 = String.format(s, args);
    RuntimeException exception;
    switch (i) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        exception = new IllegalArgumentException(s1);
        break;
      default:
        exception = new IllegalStateException(s1);
        break;
    }
    throw exception;
  }
}
