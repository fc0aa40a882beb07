package norterex;

/**
 * The environment handed on to the browsers built for each repository.
 */
public interface Ev {
}
