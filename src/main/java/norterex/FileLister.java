/*
 * Lists repository files by running git ls-files, with unmergedOnly adding --unmerged and
 * listOtherFiles selecting untracked files that are not excluded by the standard ignore rules.
 * Each call collects the output into a new list through a handler.
 */
package norterex;

import com.miratra.git.core.executable.GitExecutable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FileLister extends RepositoryGitCommand {

	public FileLister(@NotNull RootedRepository repository, @NotNull GitExecutable executable) {
		super(repository, executable);
	}

	public List listUnmergedFiles(boolean unmergedOnly) throws OperationFailedException {
		final List args= new ArrayList();
		if ( unmergedOnly ) {
			args.add("--unmerged");
		}
		// The handler receives this list, and it is returned after run finishes. It holds whatever
		// the handler added and is empty if nothing was added.
		ArrayList result= new ArrayList();
		run("ls-files", args, new RefListHandler(this, result));
		return result;
	}

	public List listOtherFiles() throws OperationFailedException {
		final List args= new ArrayList();
		args.add("--others");
		args.add("--exclude-standard");
		ArrayList result= new ArrayList();
		run("ls-files", args, new RefListHandlerCopy(this, result));
		return result;
	}

}
