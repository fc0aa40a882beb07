/*
 * Error handler for git mv. It passes the "fatal: not under version control" line to onOutputLine,
 * with the "fatal: " prefix removed, instead of to onError; every other error line goes to the
 * base handler unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MoveErrorHandler
		extends GitOutputHandler
{
	final MoveCommand moveCommand;

	MoveErrorHandler(MoveCommand context, CommandListener listener, OutputCallback callback, boolean stripGitPrefix)
	{
		super(listener, callback, stripGitPrefix);
		moveCommand = context;
	}

	@Override
	public void onError(@NotNull final String error)
	{
		if (error.startsWith("fatal: not under version control, source="))
		{
			super.onOutputLine(error.substring("fatal: ".length()));
		}
		else
		{
			super.onError(error);
		}
	}
}
