/*
 * Passes each string unchanged to the renderer's write method.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StringSinkAdapter implements StringSink
{
  @Override
  public void accept(@NotNull String s, @NotNull Renderer renderer)
  {
    renderer.write(s);
  }
}
