package norterex;

import org.jetbrains.annotations.Nullable;

public abstract class JournalCommit extends GraphItem implements RevisionItem {

  public abstract boolean isEditable ();

  public abstract @Nullable String getModifyBlockReason ();

  /**
   * Calls initialize from the constructor, so it runs before subclass fields are set.
   */
  protected JournalCommit (@Nullable CommitId id) {
    super(id);

    initialize();
  }
}
