package norterex;

/**
 * Holder of the low-level properties of a repository context.
 */
public interface PropertiesHolder {
}
