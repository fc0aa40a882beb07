/*
 * Splits an image into an equal grid and hands out the cells as drawables. The rows and columns
 * fields store the pixel height and width of one cell, not the counts.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

public final class SpriteSheet
{
  final Image image;
  final int rows;
  final int columns;

  public SpriteSheet(int rows, int columns, @NotNull Image image)
  {
    Assertions.assertTrue(rows > 0);
    Assertions.assertTrue(columns > 0);

    Rectangle bounds = image.getBounds();
    // The image must divide evenly; a 64x32 image with 2 rows and 4 columns gives 16x16 cells.
    Assertions.assertTrue(bounds.height % rows == 0);
    Assertions.assertTrue(bounds.width % columns == 0);

    this.image = image;
    this.rows = (bounds.height / rows);
    this.columns = (bounds.width / columns);
  }

  /**
   * Converts grid indices to pixel offsets without range checks; in the 64x32 example getCell(1,
   * 3) starts at x 48, y 16.
   */
  public EventHandler getCell(int row, int column) {
    int x = column * this.columns;
    int y = row * this.rows;
    return new SpriteCell(this, x, y);
  }
}
