package norterex;

/**
 * The plugins available to the repository context.
 */
public interface Plugins {
}
