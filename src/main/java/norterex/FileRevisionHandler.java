package norterex;

/**
 * Called for each file revision that is mapped to a commit on a remote branch.
 */
public interface FileRevisionHandler {
	FileRevisionHandler DEFAULT = new NoOpFileRevisionHandler();

	void handle(RemoteName remote,
				BranchName branch,
				CommitId commit,
				long revisionNumber,
				boolean absoluteRoot,
				RemoteBinding binding,
				long fileRevision,
				boolean executable,
				boolean symlink);
}
