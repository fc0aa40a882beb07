/*
 * Single-method callback invoked per entry with its name, file mode and object id plus the
 * repository and checkout context.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.Repository;

interface EntryCheckoutCallback {
	void checkoutEntry(String name, FileMode mode, GitObjectId objectId, Repository repo, WorkingTreeOptions2 options, AccessChecker checker, EntryFilter filter);
}
