package norterex;

/**
 * Provides where the background work of repository roots reports its progress.
 */
public interface ProgressProvider {
}
