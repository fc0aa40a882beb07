/*
 * Creates a StringSink for a client configuration, which may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SinkFactory
{
  @NotNull StringSink create(@Nullable ClientConfig config);
}
