package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pair of blob mode and object id; both are required.
 */
public class BlobRef {

  private final FileMode2 blob;
  private final CommitId id;

  public BlobRef(@NotNull FileMode2 blob, @NotNull CommitId id) {

    this.blob = blob;
    this.id = id;
  }

  public FileMode2 getBlob() {
    return this.blob;
  }

  public CommitId getId() {
    return this.id;
  }

}
