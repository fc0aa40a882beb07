/*
 * Wraps the About dialog as an action. The factory builds it and sets its title and description
 * texts, and performing it asks the shared controller to show the dialog over the given parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class AboutAction extends ActionBase {

  private final AboutDialogController controller;
  private final DialogParent aboutProvider;

  public static ActionBase create(AboutDialogController controller, DialogParent aboutProvider) {
    ActionBase action = new AboutAction(controller, aboutProvider);
    action.setTitle(AboutTexts.getAboutTitle());
    action.setDescription(AboutTexts.getAboutDescription());
    return action;
  }

  public AboutAction(
      @NotNull AboutDialogController controller,
      @NotNull DialogParent aboutProvider) {
    this.controller = controller;
    this.aboutProvider = aboutProvider;
  }

  @Override
  protected void perform() {
    controller.show(aboutProvider);
  }
}
