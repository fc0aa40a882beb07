/*
 * Callback with one hook, updateGraph, taking no arguments and returning nothing.
 */
package norterex;

public interface GraphUpdateListener {

    void updateGraph();
}
