/*
 * Exposes a busy flag together with the DataSource it belongs to.
 */
package norterex;

public interface BusyModelHolder {

    boolean isBusy();

    DataSource getModel();
}
