package norterex;

/**
 * Knows the providers that events can be looked up from.
 */
public interface ProviderRegistry {
}
