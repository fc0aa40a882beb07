/*
 * Declares a callback that receives one file's revision, executable and symlink flags together
 * with the remote, branch, commit and revision they belong to.
 */
package norterex;

public interface FileRevisionHandler {
	FileRevisionHandler DEFAULT = new NoOpFileRevisionHandler();

	void handle(RemoteName remote,
				Branch branch,
				CommitId commit,
				long revisionNumber,
				boolean absoluteRoot,
				BranchBinding binding,
				long fileRevision,
				boolean executable,
				boolean symlink);
}
