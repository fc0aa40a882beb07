/*
 * Immutable insets for the four sides of a rectangle.
 */
package norterex;

public final class Padding
{
  public static final Padding ZERO = new Padding(0, 0, 0, 0);
  public final int left;
  public final int top;
  public final int right;
  public final int bottom;

  /**
   * Uses x for both left and right and y for both top and bottom; Padding(4, 2) gives 4,2,4,2.
   */
  public Padding(int x, int y)
  {
    this(x, y, x, y);
  }

  public Padding(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }
}
