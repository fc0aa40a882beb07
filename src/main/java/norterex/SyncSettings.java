/*
 * Supplies the sync order, the auto-commit choice and the repository preferences that the sync job
 * uses.
 */
package norterex;

public interface SyncSettings {
  boolean isAutoCommit();

  boolean isPushFirst();

  void setPushFirst(boolean pushFirst);

  RepoPreferences getPreferences();
}
