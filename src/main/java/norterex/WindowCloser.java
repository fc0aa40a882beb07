/*
 * Closes a window or exits, depending on the boolean passed.
 */
package norterex;

public interface WindowCloser {
    void closeOrExit(boolean flag);
}
