/*
 * Ref visitor that writes the tracking branch name of the ref matching targetRef's name into slot
 * 0 of a shared holder, or null when that ref has none. It stops when gate reports it is
 * permitted.
 */
package norterex;

class BranchRefCollector implements RefVisitor {
    final RefEntry targetRef;
    final String[] branchNameHolder;
    final RefTreeHandler gate;

    BranchRefCollector(RefTreeHandler gate, RefEntry targetRef, String[] nameHolder) {
        this.gate = gate;
        this.targetRef = targetRef;
        this.branchNameHolder = nameHolder;
    }

    @Override
    public boolean isDone() {
        return gate.isPermitted();
    }

    @Override
    public void visitRef(RefEntry ref) {
        if (ref.getName().equals(targetRef.getName())) {
            TrackingBranch trackingBranch = ref.getTrackingBranch();
            branchNameHolder[0] = trackingBranch != null ? trackingBranch.getName() : null;
        }
    }
}
