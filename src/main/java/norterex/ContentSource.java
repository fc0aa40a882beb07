/*
 * Supplies a file's content reader, together with the file's EOL mode and whether a clean filter
 * applies to it.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface ContentSource {
  @Nullable // when the file does not exist
  ContentReader createReader(@Nullable JdkLogger logger) throws IOException, OperationFailedException;

  TriState getEolMode() throws IOException, OperationFailedException;
  boolean isFiltered() throws IOException, OperationFailedException;
}
