package norterex;

/**
 * Repository model that views read their data from.
 */
public interface ModelSource {
}
