package norterex;

/**
 * The hooks registered for a repository.
 */
public interface HookRegistry {
}
