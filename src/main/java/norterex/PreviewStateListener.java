/*
 * A callback whose single method receives a boolean value when it changes.
 */
package norterex;

public interface PreviewStateListener {
   void onChanged(boolean value);
}
