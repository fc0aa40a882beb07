/*
 * Lets each find-object item render itself, whatever its selection state, and never reports
 * cancellation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefItemHandler implements ItemProcessor<FindObjectItem> {

  final FindObjectAction parent;

  RefItemHandler(FindObjectAction parent) {
    this.parent = parent;
  }

  @Override
  public void process(@NotNull FindObjectItem item, boolean selected, @NotNull Renderer renderer) {
    item.render(renderer);
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

}
