/*
 * Calling the empty init only forces this class and DefaultsBase to initialize.
 */
package norterex;

public final class HgDefaults extends DefaultsBase {
    public static void init() {
    }
}
