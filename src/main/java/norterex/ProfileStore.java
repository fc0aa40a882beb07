package norterex;

/**
 * Stores the commit profiles.
 */
public interface ProfileStore {
}
