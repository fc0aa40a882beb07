/*
 * Adapts an SWT Image to EventHandler; it draws the whole image at its natural size with its top
 * left at x,y and ignores the row height.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageDrawable
  implements EventHandler
{
  private final Image image;

  @Nullable
  public static EventHandler of(@Nullable Image image)
  {
    return image != null ? new ImageDrawable(image) : null;
  }

  public ImageDrawable(@NotNull Image image) {
    this.image = image;
  }

  @Override
  public void draw(int x, int y, int height, @NotNull Event e) {
    e.gc.drawImage(this.image, x, y);
  }

  @Override
  public int getWidth() {
    return this.image.getBounds().width;
  }

  @Override
  public int getHeight() {
    return this.image.getBounds().height;
  }
}
