/*
 * No-op sink that hands out Output.NONE and never opens a session, returning null instead.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class NullOutput implements OutputSink {
  @Override
  public Output getSink() {
    return Output.NONE;
  }

  @Override
  @Nullable
  public Result openSession(String command, OperationFailedException cause) {
    return null;
  }
}
