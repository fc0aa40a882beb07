/*
 * One cell of a SpriteSheet, drawn from its pixel offset in the sheet image; sheet.columns and
 * sheet.rows hold the cell width and height.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class SpriteCell
  implements EventHandler
{
  final int offsetX;
  final int offsetY;
  final SpriteSheet sheet;

  SpriteCell(SpriteSheet sheet, int x, int y)
  {
    this.sheet = sheet;
    this.offsetX = x;
    this.offsetY = y;
  }

  @Override
  public void draw(int x, int y, int height, @NotNull Event e)
  {
    // center the cell vertically within the given height
    int dstYOffset = (height - (this.sheet.rows + (height - this.sheet.rows) / 2));
    e.gc.drawImage(this.sheet.image, this.offsetX, this.offsetY, this.sheet.columns, this.sheet.rows, 
      x, y + dstYOffset, this.sheet.columns, this.sheet.rows);
  }

  @Override
  public int getWidth() {
    return this.sheet.columns;
  }

  @Override
  public int getHeight() {
    return this.sheet.rows;
  }
}
