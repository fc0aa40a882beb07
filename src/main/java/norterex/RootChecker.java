/*
 * Contract for deciding whether a given directory object is a repository root.
 */
package norterex;

public interface RootChecker {
  boolean isRoot(Object directory);
}
