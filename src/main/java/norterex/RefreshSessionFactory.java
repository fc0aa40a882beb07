/*
 * Supplies the shared context and opens a refresh session for a set of files.
 */
package norterex;

import java.util.Set;

public interface RefreshSessionFactory {
  SetDescriptor getContext();

  RefreshSession openSession(Set filesToRefresh);
}
