/*
 * Closable progress display whose close declares no checked exception, for use in
 * try-with-resources.
 */
package norterex;

public interface ScopeHandle extends AutoCloseable, ProgressDisplay {
	void close ();
}
