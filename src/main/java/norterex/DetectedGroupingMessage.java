/*
 * Reminder shown after a tag grouping pattern was detected and configured. It renders text naming
 * the pattern and the settings path, followed by three actions. 'close' only clears the reminder
 * state. 'config' also registers the grouping editor runner with the stored registrar so the
 * patterns can be adjusted. Any other name, including the never-again action, goes to the base
 * class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DetectedGroupingMessage extends ReminderAction {
  final String pattern;
  final String settingsPath;
  final ConfigRegistrar registrar;

  DetectedGroupingMessage(String settingsMessage, String pairedId, String shortInfo, Icon icon, NoticePlace callback, boolean popupOnAppear, NodeListener listener,
                                 String pattern, String settingsPath, ConfigRegistrar registrar) {
    super(settingsMessage, pairedId, shortInfo, icon, callback, popupOnAppear, listener);
    this.pattern = pattern;
    this.settingsPath = settingsPath;
    this.registrar = registrar;
  }

  @Override
  public void execute(@NotNull Renderer renderer) {
    renderer.write("A significant amount of tags matching the " + pattern + " have been detected for this repository and the " +
            LogGraphFeature.displayName() + " feature in the Log Graph has been configured for this pattern now.");
    renderer.newlines(2);
    renderer.write("The configuration can be adjusted using ");
    renderer.appendHighlighted(settingsPath);
    renderer.write(".");
    renderer.newlines(2);
    // The action names 'close' and 'config' must match the strings tested in performAction.
    addAction("Use as Detected", "close", renderer);
    addSeparator(renderer);
    addAction("Adjust Configuration", "config", renderer);
    addSeparator(renderer);
    addNeverAgainAction(renderer);
  }

  @Override
  public void performAction(@NotNull String name) {
    if ("close".equals(name)) {
      clearState();
    }
    else if ("config".equals(name)) {
      clearState();
      TagGroupingEditor.register(registrar, "Tags, branches and other refs matched by this configuration will be displayed in the Navigation graph.");
    }
    else {
      super.performAction(name);
    }
  }
}
