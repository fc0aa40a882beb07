/*
 * Receives a single boolean result through one callback method.
 */
package norterex;

public interface BooleanCallback {
	void onResult(boolean result);
}
