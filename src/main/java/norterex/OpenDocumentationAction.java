/*
 * Opens the documentation page for the running version in the system browser. If the browser
 * cannot be opened, it shows an error dialog containing the address so the user can open it by
 * hand.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class OpenDocumentationAction extends ActionBase {

  private final DialogParent owner;

  public OpenDocumentationAction (@NotNull DialogParent owner) {
    this.owner = owner;
  }

  @Override
  protected void open () {
    String url = "http://www.vendor.example/app/docs/" + BetaInfo.getInstance().getVersion() + "/show";
    if (Browser.open(url)) {
      return;
    }

    String msg = "Could not open your browser.";
    String details = "Please open the following URL yourself in the browser: " + url;
    Dialogs.showError("sgOpenDocumentationFailed", getText(), msg, details, false, this.owner);
  }
}
