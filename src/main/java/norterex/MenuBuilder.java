/*
 * Fills an action set with checkout and merge, then a separator, then branch close; the passed
 * items are not consulted and refresh does nothing.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MenuBuilder extends Updater {

  final MainWindow owner;

  MenuBuilder(MainWindow owner) {
    this.owner = owner;
  }

  @Override
  public void update(@Nullable List items, @NotNull ActionSet set) {
    set.add(CommandIds.checkout);
    set.add(CommandIds.merge);
    set.addSeparator();
    set.add(CommandIds.branchClose);
  }

  @Override
  public void refresh() {
  }
}
