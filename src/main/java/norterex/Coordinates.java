/*
 * Holds a current position plus a saved copy. setPosition writes both, so they match until the
 * public fields are changed one by one.
 */
package norterex;

public class Coordinates {
    public int x;
    public int y;

    public int savedX;
    public int savedY;

    public void setPosition(int x, int y) {
        this.x = x;
        this.savedX = x;
        this.y = y;
        this.savedY = y;
    }
}
