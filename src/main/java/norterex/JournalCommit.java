package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JournalCommit extends GraphItem implements RevisionItem, TableItem {

  public abstract boolean isEditable ();

  public abstract @Nullable String getModifyBlockReason ();

  /**
   * The message of the commit, first, and its subject, second.
   */
  public abstract @NotNull ControlPair<String, String> getMessage ();

  /**
   * The commit's place in the journal's list.
   */
  public abstract @NotNull JournalNode getNode ();

  /**
   * Calls initialize from the constructor, so it runs before subclass fields are set.
   */
  protected JournalCommit (@Nullable CommitId id) {
    super(id);

    initialize();
  }
}
