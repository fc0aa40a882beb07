/*
 * Forwards the solver panel's refresh event to the base-changes view so its window reloads; open,
 * close and error events are ignored.
 */
package norterex;

class ConflictSolverListener implements ConflictEvents {
    final ConflictBaseView baseChanges;
    final AbstractFileCompare owner;

    ConflictSolverListener(final AbstractFileCompare owner, final ConflictBaseView baseChanges) {
        super();
        this.owner = owner;
        this.baseChanges = baseChanges;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void refresh() {
        this.baseChanges.refresh();
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onError() {
    }
}
