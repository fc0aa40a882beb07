/*
 * Wraps two git maintenance commands, reflog expiry and gc. Each runs with the caller's listener
 * and a progress parser built from the given display options, and the two methods do not depend on
 * each other.
 */
package norterex;

import com.miratra.git.core.executable.GitExecutable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GarbageCollection extends RepositoryGitCommand {

	public GarbageCollection(@NotNull RootedRepository repository, @NotNull GitExecutable executable) {
		super(repository, executable);
	}

	public void expireReflog(@NotNull CommandListener listener, ProgressDisplay options) throws OperationFailedException {
	    final List args= new ArrayList();
	    args.add("expire");
	    // Expiring at "now" with --all drops every entry in all reflogs, not only the old ones.
	    args.add("--expire=now");
	    args.add("--all");
		run("reflog", args, listener, new CombinedProgressParser(options, "Removing duplicate objects: "));
	}

	public void runGc(boolean prune, boolean aggressive, @NotNull CommandListener listener, ProgressDisplay options) throws OperationFailedException {
	    final List args= new ArrayList();
	    // With neither flag set, gc runs with its default pruning and packing behaviour.
	    if ( prune ) {
	        args.add("--prune=now");
	    }
	    if ( aggressive ) {
	    	args.add("--aggressive");
	    }
		run("gc", args, listener, new CombinedProgressParser(options, "Removing duplicate objects: "));
	}

}
