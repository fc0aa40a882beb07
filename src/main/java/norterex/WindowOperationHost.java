package norterex;

/**
 * The operation host of a repository window.
 */
public interface WindowOperationHost extends OperationHost {
}
