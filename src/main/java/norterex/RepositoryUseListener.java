/*
 * Callback that takes ModelRepositoryKey entries through handle and a separate complete signal.
 */
package norterex;

public interface RepositoryUseListener {

	public void handle(ModelRepositoryKey entry);

	public void complete();
}
