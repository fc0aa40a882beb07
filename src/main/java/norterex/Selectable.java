/*
 * Single-method callback that receives a selected flag; FocusGroupTracker calls it when focus
 * groups change.
 */
package norterex;

public interface Selectable {
    void setSelected(boolean selected);
}
