/*
 * Supplies the list given at construction as the existing branches for the inherited checks; the
 * request passed alongside it is stored as well.
 */
package norterex;

import java.util.Collection;
import java.util.List;

class NewBranchNameChecker extends BranchNameChecker {

    final List branches;
    final BookmarkRequest name;

    NewBranchNameChecker(List branches, BookmarkRequest name) {
        this.branches = branches;
        this.name = name;
    }

    @Override
    protected Collection getExistingBranches() {
        return this.branches;
    }
}
