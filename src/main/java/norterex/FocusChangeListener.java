/*
 * Callback that FocusGroupTracker calls on every listener each time its current focus group
 * changes.
 */
package norterex;

public interface FocusChangeListener {

    void focusedComponentChanged();
}
