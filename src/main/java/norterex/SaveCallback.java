/*
 * Receives a boolean telling whether a save succeeded.
 */
package norterex;

public interface SaveCallback {
    public void onResult(boolean success);
}
