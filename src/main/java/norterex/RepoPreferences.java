package norterex;

/**
 * The preferences of an open repository that its operations (sync, clone) run with.
 */
public interface RepoPreferences {
}
