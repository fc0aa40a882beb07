/*
 * Immutable pair of a file mode and an object id, built by index lookups only when both values are
 * present.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BlobRef {

  private final GitFileMode blob;
  private final CommitId id;

  public BlobRef(@NotNull GitFileMode blob, @NotNull CommitId id) {

    this.blob = blob;
    this.id = id;
  }

  public GitFileMode getBlob() {
    return this.blob;
  }

  public CommitId getId() {
    return this.id;
  }

}
