/*
 * Answers file queries at a revision. exists compares the context's file log result with FOUND,
 * and writeContent runs 'cat -r' for one path, streaming the output through CatStreamHandler into
 * the given stream.
 */
package norterex;

import java.io.OutputStream;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RevisionFiles extends BaseGitCommand {

	public RevisionFiles(final @NotNull LocalHgRepository context) {
		super(context);
	}

	public boolean exists(final @NotNull RepoPath path, final @NotNull CommitId rev) {
		return getContext().getFileLog(path, rev) == FileLog.FOUND;
	}

	public void writeContent(final @NotNull RepoPath path, final @NotNull CommitId revision, final @NotNull OutputStream out) {
		getContext().getSession().execute("cat", Arrays.asList("-r", revision.asString(), path.getNativePath()), new CatStreamHandler(this, out));
	}

}
