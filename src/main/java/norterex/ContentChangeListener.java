/*
 * Called by the log view, with no arguments, whenever its content changes.
 */
package norterex;

public interface ContentChangeListener {
   void contentChanged();
}
