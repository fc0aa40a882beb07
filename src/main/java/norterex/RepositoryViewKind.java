/*
 * Names the two view kinds whose usage counts StoredRepository tracks separately.
 */
package norterex;

public enum RepositoryViewKind {
  main, log
}
