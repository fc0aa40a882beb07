/*
 * A callback for anything that can refresh all it shows.
 */
package norterex;

public interface Refreshable {
    void refreshAll();
}
