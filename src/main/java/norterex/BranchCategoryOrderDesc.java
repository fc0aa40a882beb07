/*
 * Declares the string property "branch.categoryOrder", which sets the order of the Branches view
 * categories. Its description lists the thirteen category keys, each of which must appear exactly
 * once in a comma-separated list, and the class adds nothing to StringProperty.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class BranchCategoryOrderDesc extends @QPropDescS(key = "branch.categoryOrder", desc = "Use this option to change the order of the branch categories of the *Branches* view. The order "
        + "is specified using a comma-separated list of following category keys where every category key must occur exactly once in the list:"
        + "\n\n"
        + "`commits, plugins, flowFeatures, flowHotfixes, flowReleases, flowSupports, localBranches, remotes, tags, stashes, metaRefs, otherRefs, lostHeads`") StringProperty {
}
