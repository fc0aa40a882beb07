package norterex;

/**
 * The repository whose commits a history view lists; compare jobs run in its directory.
 */
public interface CommitRepository extends GitContext {
}
