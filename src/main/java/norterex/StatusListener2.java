package norterex;

/**
 * Receives per-file results while a status command runs.
 */
public interface StatusListener2 {
  void onStatus(RepositoryFileStatus data);

  void onChange(RepositoryFile entry);
}
