package norterex;

/**
 * The repository window's queue of operations on its repository tree; it is also the window's
 * operation host.
 */
public interface FileTree extends WindowOperationHost, OperationQueue {
}
