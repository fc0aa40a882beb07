/*
 * Receives each tree change and is polled for cancellation during a walk.
 */
package norterex;

public interface TreeChangeListener extends CancellableMonitor
{
    void onChange(TreeChange change) throws OperationFailedException;
}
