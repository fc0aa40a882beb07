/*
 * Runs git read-tree to load a commit's tree into the index.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReadTreeCommand extends RepositoryGitCommand {
	public ReadTreeCommand(@NotNull RootedRepository repository, @NotNull GitExecutableHolder gitExecutableHolder) {
		super(repository, gitExecutableHolder);
	}

	/**
	 * With a path, --prefix reads the tree under that directory of the index; the commit id always
	 * comes last.
	 */
	public void readTree(@NotNull CommitId oid, @Nullable RepoPath path, @NotNull CommandListener listener) throws OperationFailedException {
		List<String> arguments = new ArrayList<>();
		if (path != null) {
			arguments.add("--prefix=" + path.getNativePath());
		}

		arguments.add(oid.getName());
		this.execute("read-tree", arguments, listener);
	}
}
