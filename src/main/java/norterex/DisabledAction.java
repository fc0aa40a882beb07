/*
 * A drop-menu entry that is listed but can never run: it reports itself visible and disabled, and
 * executing it does nothing, so a reason can be shown in place of an operation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DisabledAction implements CommitDropAction {

  private final String title;
  private final String detail;

  public DisabledAction(@NotNull String title, @NotNull String detail) {
    this.title = title;
    this.detail = detail;
  }

  @NotNull
  @Override
  public final String getTitle() {
    return title;
  }

  @NotNull
  @Override
  public String getDescription() {

    return "";
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public boolean isVisible() {
    return true;
  }

  @Override
  public final void execute() {

    // Is disabled
  }
}
