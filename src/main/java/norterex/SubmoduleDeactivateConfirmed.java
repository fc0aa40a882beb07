/*
 * Confirmation callback that runs the deactivate task for the one chosen submodule on the view's
 * file tree.
 */
package norterex;

import java.util.Collections;

class SubmoduleDeactivateConfirmed extends Task {

    final SubmoduleInfo submodule;
    final SubmoduleDeactivateAction parentAction;

    SubmoduleDeactivateConfirmed(SubmoduleDeactivateAction parentAction, SubmoduleInfo submodule) {
        this.parentAction = parentAction;
        this.submodule = submodule;
    }

    @Override
    protected void confirm() {
        TaskName name = new TaskName("Deactivate Submodule");
        // Wraps the single submodule in a one-element list, since the task iterates a collection.
        parentAction.view.getFileTree().run(new SubmoduleDeactivateTask(Collections.singletonList(this.submodule)), name);
    }
}
