/*
 * Single-method callback that receives everything needed to check out one commit id into a working
 * directory.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.lib.Repository;

interface CheckoutCallback {
	void checkoutTo(Repository repo, WorkingTreeOptions2 options, AccessChecker checker, File workdir, EntryFilter filter, GitObjectId commitId);
}
