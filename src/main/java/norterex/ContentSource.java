package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface ContentSource {
  @Nullable // when the file does not exist
  ContentReader createReader(@Nullable JdkLogger logger) throws IOException, GitException2;

  /**
   * Null means no explicit setting; the hasher then falls back to its own convertEol flag.
   */
  TriState getEolMode() throws IOException, GitException2;
  boolean isFiltered() throws IOException, GitException2;
}
