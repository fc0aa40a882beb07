/*
 * Content source for entries whose content cannot be read: every method throws WrappedException,
 * so callers must not ask it for content or filter info.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class UnsupportedReader implements ContentSource {
  final StatusEntryAdapter adapter;

  UnsupportedReader(StatusEntryAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public ContentReader createReader(@Nullable JdkLogger logger) {
    throw new WrappedException();
  }

  @Override
  public TriState getEolMode() {
    throw new WrappedException();
  }

  @Override
  public boolean isFiltered() {
    throw new WrappedException();
  }
}
