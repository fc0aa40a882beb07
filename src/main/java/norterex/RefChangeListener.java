/*
 * Declares an Observable listener whose onRefChanged callback receives a GraphModel.
 */
package norterex;

public interface RefChangeListener extends Observable {
  void onRefChanged(GraphModel ref);
}
