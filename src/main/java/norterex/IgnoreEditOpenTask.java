/*
 * Open task attached to the ignore edit dialog. It takes the path selected in the dialog and runs
 * a RevealTask for it on the factory's background runner, with callbacks that read and update the
 * factory's config cache.
 */
package norterex;

import java.nio.file.Path;

class IgnoreEditOpenTask extends Task {
  final IgnoreEditDialog dialog;
  final IgnoreEditTaskFactory factory;

  IgnoreEditOpenTask(IgnoreEditTaskFactory factory, IgnoreEditDialog dialog) {
    super();
    this.factory = factory;
    this.dialog = dialog;
  }

  @Override
  protected void run() {
    Path path = dialog.getSelectedPath();
    RevealTask rt = new RevealTask(path, factory.settings, () -> factory.cache.get(factory.repository.getRoot()),
                                   () -> factory.cache.configChanged(factory.repository.getPath()));
    factory.taskRunner.execute(rt);
  }
}
