/*
 * Confirmation callback that runs the deinit task for the chosen submodule on the view's file
 * tree, under the deinit title.
 */
package norterex;

import java.util.Collections;

class SubmoduleDeinitConfirmed extends Task {

    final SubmoduleInfo submodule;
    final SubmoduleDeinitAction parentAction;

    SubmoduleDeinitConfirmed(SubmoduleDeinitAction parentAction, SubmoduleInfo submodule) {
        this.parentAction = parentAction;
        this.submodule = submodule;
    }

    @Override
    protected void confirm() {
        TaskName name = new TaskName(SubmoduleTexts.getDeinitSubmoduleName());
        // Uses a one-element list because the task processes a collection of paths.
        parentAction.view.getFileTree().run(new SubmoduleDeinitTask(Collections.singletonList(this.submodule)), name);
    }
}
