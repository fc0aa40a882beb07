package norterex;

/**
 * Object id and mode recorded in the index for one merge stage.
 */
public interface ResolvedEntry {

	CommitId getIndexId();

	FileMode2 getIndexMode();
}
