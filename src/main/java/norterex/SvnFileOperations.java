/*
 * Declares per-file operations on local files: adding, deleting and moving them, setting symlink
 * and executable state, and applying, replacing or reverting changes against commit targets.
 * Several of these can fail with PushFailure.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SvnFileOperations extends AccessChecker {
	/**
	 * Restates the inherited AccessChecker check with its parameters.
	 */
	@Override
	boolean isAllowed(GitSvnRepository ctx, String commitMessage, String author, boolean deleteOnly);

	void addFile(File f);

	void replaceFileRevision(File f, CommitTarget remote, GitObjectId revKey, GitObjectId changeKey) throws PushFailure;

	void applyFileChange(File f, @NotNull CommitTarget change, boolean add);

	void deleteFile(File f);

	void applyFileChanges(File f, List changes) throws PushFailure;

	void revertFileChange(File f, CommitTarget change, boolean store);

	void moveFile(File src, File dst, Collection excluded);

	void setFileState(File f, boolean symlinked, boolean executable);
}
