/*
 * Receives IndexEntry nodes one at a time through process.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface IndexEntryVisitor {

  void process(@NotNull IndexEntry entry);
}
