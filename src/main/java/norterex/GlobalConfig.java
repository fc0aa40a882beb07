package norterex;

/**
 * The global Git configuration a repository view reads.
 */
public interface GlobalConfig {
}
