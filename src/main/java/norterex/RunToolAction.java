/*
 * Task that runs the external tool for two chosen commits. It builds a ToolRunner from the
 * PairDiffTask's rule and its owner's file tree, resources and dialog parent. It then configures
 * the runner with the dialog's From and To refs, the options directory and the origin URL, and
 * executes it.
 */
package norterex;

import java.util.Collections;

class RunToolAction extends Task {

  final SelectTwoCommitsDialog dialog;
  final PairDiffTask context;

  RunToolAction(PairDiffTask context, SelectTwoCommitsDialog dialog) {
    this.context = context;
    this.dialog = dialog;
  }

  @Override
  protected void run() {
    ToolRunner runner = ToolRunner.create(context.rule,
      context.owner.options.getFileTree(),
      context.owner.resources,
      context.owner.options.getDialogParent());
    runner.configure(null,
      null,
      Collections.emptyList(),
      this.dialog.getFromRef(),
      this.dialog.getToRef(),
      context.options.getDirectory(),
      RemoteUrlFinder.findOriginUrl(context.options));
    runner.execute();
  }

}
