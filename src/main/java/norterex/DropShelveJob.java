/*
 * Task run from the drop confirmation dialog that queues a DropShelveOperation on the operation
 * host of the action's target, built from the stored graph and shelf names.
 */
package norterex;

import java.util.List;

class DropShelveJob extends Task {

    @Override
    protected void run() {
        action.target.getOperationHost().scheduleOperation(new DropShelveOperation(shelf, shelves),
                new TaskName("Drop Shelve"));
    }

    DropShelveJob(DropShelveAction dropAction, RepositoryGraph graph, List shelveNames) {
        action = dropAction;
        shelf = graph;
        shelves = shelveNames;
    }

    final DropShelveAction action;
    final RepositoryGraph shelf;
    final List shelves;

}
