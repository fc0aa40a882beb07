package norterex;

/**
 * Resolves the patches the background work of repository roots applies.
 */
public interface PatchResolver {
}
