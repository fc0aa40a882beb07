package norterex;

/**
 * The parts that make up a repository window's view.
 */
public interface ViewComponents {
}
