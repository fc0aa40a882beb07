/*
 * Exposes the object id and file mode of one index entry.
 */
package norterex;

public interface ResolvedEntry {

	CommitId getIndexId();

	GitFileMode getIndexMode();
}
