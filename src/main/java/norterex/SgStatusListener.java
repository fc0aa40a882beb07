/*
 * Callback that receives repository file status data and changes to single repository file
 * entries.
 */
package norterex;

public interface SgStatusListener {
  void onStatus(RepositoryFileStatus data);

  void onChange(RepositoryFile entry);
}
