package norterex;

/**
 * How the background work of repository roots applies patches.
 */
public interface PatchStrategy {
}
