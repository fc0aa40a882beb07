/*
 * Extends the file-backed state so that a commit also counts as done when the repository view has
 * metadata for it.
 */
package norterex;

public class RepositoryRebaseState extends FileRebaseState {
    public RepositoryRebaseState(GitSvnRepository gitRepository) {
        super(gitRepository);
    }

    @Override
    public boolean isDone(GitObjectId commit) {
        if (super.isDone(commit)) {
            return true;
        } else if (this.repository == null) {
            return false;
        } else {
            if (this.repository.getRepositoryView().findMetadata(commit) == null) {
                return false;
            } else {
                // The hit is cached, so later checks for this commit are answered from the
                // in-memory set.
                this.doneCommits.add(commit);
                return true;
            }
        }
    }
}
