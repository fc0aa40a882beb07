package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

public class FetchedCommits{

	private final List commits = new ArrayList();

	@Override
	public String toString() {
		// An empty list prints a placeholder instead of an empty string.
		if (getCommits().size() == 0) return "<no commits>";
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < commits.size(); i++) {
			// Every element must be a RevCommit; names are joined with ", ".
			RevCommit commit = (RevCommit) commits.get(i);
			builder.append(commit.getName());
			if (i != commits.size() - 1) builder.append(", ");
		}
		return builder.toString();
	}

	/**
	 * Returns all commits of this list.
	 *
	 * @return a list of commits
	 */
	@NotNull
	public List getCommits() {
		// Returns the backing list itself, so changes made through it change this object.
		return commits;
	}

	/**
	 * Adds a commit to the list
	 *
	 * @param commit to be added
	 */
	public void add(@NotNull RevCommit commit) {
		commits.add(commit);
	}

}
