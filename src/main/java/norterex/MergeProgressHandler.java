/*
 * Output handler for merge runs: when the base handler gives no error text, it reports exit code 1
 * as a merge conflict and any other code as no error.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class MergeProgressHandler
		extends GitOutputHandler
{
	final GitMergeCommand merge;

	MergeProgressHandler(GitMergeCommand context, CommandListener listener, OutputCallback callback)
	{
		super(listener, callback);
		merge = context;
	}

	@Override
	@Nullable
	public String getErrorMessage(int exitCode)
	{
		final String line = super.getErrorMessage(exitCode);
		if (line != null)
			return line;

		if (exitCode == 1)
			return "Merging failed with conflicts.";

		return null;
	}
}
