/*
 * Supplies the caller's list, unchanged, as the existing refs that the inherited name checks
 * compare against.
 */
package norterex;

import java.util.Collection;
import java.util.List;

class ExistingBranchNameChecker extends BranchNameChecker {

    final List branches;

    ExistingBranchNameChecker(List branches) {
        this.branches = branches;
    }

    @Override
    protected Collection getExistingBranches() {
        return this.branches;
    }
}
