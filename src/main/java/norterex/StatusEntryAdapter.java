/*
 * Presents FileAttributes through the FileStat interface, passing each query on to the wrapped
 * attributes. A FileEntry is first turned into attributes. Content cannot be read through this
 * adapter, because the content source it returns throws on every call.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class StatusEntryAdapter implements FileStat {
  @NotNull
  private final FileAttributes entry;

  public StatusEntryAdapter(@NotNull FileAttributes entry) {
    this.entry = entry;
  }

  public StatusEntryAdapter(@NotNull FileEntry entry) {
    this(entry.toAttributes());
  }

  @Override
  public FileType getType() {
    return entry.getType();
  }

  @Override
  public boolean isExecutable() {
    return entry.isExecutable();
  }

  @Override
  public long getSize() {
    return entry.getSize();
  }

  @Override
  public long getLastModified() {
    return entry.getLastModified();
  }

  @Override
  public long getCreationTime() {
    return entry.getCreationTime();
  }

  @Override
  public String getAbsolutePath() {
    return String.valueOf(Assertions.notNull(entry.getPath()).toFile());
  }

  @Override
  public String getName() {
    return entry.getName();
  }

  @Override
  public boolean isFile() {
    // Checks the file system on each call instead of using the stored type, so the answer can
    // differ from getType.
    return Assertions.notNull(entry.getPath()).toFile().isFile();
  }

  @Override
  public ContentSource getContentSource() {
    return new UnsupportedReader(this);
  }
}
