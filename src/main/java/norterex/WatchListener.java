/*
 * LockedDeleteTask calls reload, and PathWatcher calls onChanged.
 */
package norterex;

public interface WatchListener {

  void reload() throws VcsException;

  void onChanged();
}
