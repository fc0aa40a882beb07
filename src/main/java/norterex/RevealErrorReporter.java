/*
 * File revealer for the ignore editor whose addition is failure reporting. When revealing a path
 * throws IOException, it shows a dialog with the exception's message under the dialog parent it
 * was given.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import com.miratra.common.io.FileRevealer;

class RevealErrorReporter extends FileRevealer {
  final DialogParent context;
  final IgnoreEditTaskFactory factory;

  RevealErrorReporter(IgnoreEditTaskFactory factory, DialogParent context) {
    this.factory = factory;
    this.context = context;
  }

  @Override
  protected void onRevealFailed(IOException ex, Path path) {
    Dialogs.show(
      "sgIgnoreEditRevealFileFailed",
      Icons.get(),
      "Could not reveal the selected Git ignore file.",
      "Reason: " + ex.getMessage(),
      false,
      context
    );
  }
}
