/*
 * Provides the default file revision handler, whose handle method discards all of its arguments
 * and does nothing.
 */
package norterex;

class NoOpFileRevisionHandler implements FileRevisionHandler {
	@Override
	public void handle(RemoteName remote,
					   Branch branch,
					   CommitId commit,
					   long revisionNumber,
					   boolean absoluteRoot,
					   BranchBinding binding,
					   long fileRevision,
					   boolean executable,
					   boolean symlink) {
	}
}
