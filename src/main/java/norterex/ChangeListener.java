/*
 * Receives each reported change as a ChangeInfo, on top of the CancellableMonitor contract.
 */
package norterex;

public interface ChangeListener extends CancellableMonitor {

  void onChange(ChangeInfo changeInfo);
}
