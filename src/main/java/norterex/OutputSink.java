/*
 * Source of a command's Output and of its result session; NONE is the no-op NullOutput.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface OutputSink {
  OutputSink NONE = new NullOutput();

  Output getSink();

  @Nullable
  Result openSession(@Nullable String command, @Nullable OperationFailedException cause);
}
